/*
 * Adapter over a fixed array of ImageViews that flips a random one every 5 s. A helper thread
 * wakes every 5 s and messages the handler. The handler picks an image and runs the first half of
 * a 3D turn. When that ends, SwapViews runs the second half. The thread holds the adapter only
 * weakly and stops once it is collected.
 */
package com.ue.oa.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Random;

public class GridViewAdapter extends BaseAdapter {

	private ImageView[] images;
	private ImageView rotateImgView;
	/**
	 * Drawn per flip in applyRotation and reused by SwapViews, so both halves of one flip get the
	 * same value.
	 */
	int rotateType;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A fresh random pick each time, so the same image can flip twice in a row.
			rotateImgView = images[new Random().nextInt(images.length)];
			applyRotation(rotateImgView, 0, 90);
		}
	};

	public GridViewAdapter(ImageView[] image) {
		this.images = image;
		startFlipThread(new WeakReference<GridViewAdapter>(this));
	}

	/**
	 * Static, so the anonymous Thread has no enclosing adapter reference; it holds only the weak
	 * one.
	 */
	private static void startFlipThread(final WeakReference<GridViewAdapter> adapterRef) {
		new Thread() {
			@Override
			public void run() {
				while (true) {
					// wait needs the monitor of this thread object. Nothing notifies it, so
					// wait(5000) acts as a 5 s timer, and the loop ends once the adapter is collected.
					synchronized (this) {
						try {
							this.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						GridViewAdapter adapter = adapterRef.get();
						if (adapter == null) {
							return;
						}
						adapter.handler.sendEmptyMessage(0);
						// Dropping the local strong reference before the next wait keeps the
						// adapter collectable during it.
						adapter = null;
					}
				}
			}
		}.start();
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the same instance for a position each time; convertView is ignored.
		ImageView image = images[position];
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setDrawingCacheEnabled(true);
		return image;
	}

	private void applyRotation(View view, float start, float end) {
		// Pivot at the view's centre. Before layout, width and height are 0, so the pivot falls at
		// the top-left corner.
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;

		rotateType = new Random().nextInt(2);

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 350.0f, true, rotateType);
		rotation.setDuration(4000);
		// AccelerateInterpolator(50) maps t to t^100. At 0.9 of the 4000 ms, progress is only
		// about 0.00003, so the turn happens almost entirely at the very end.
		rotation.setInterpolator(new AccelerateInterpolator(50.0f));
		rotation.setAnimationListener(new DisplayNextView(view));
		view.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {

		private final View view;

		private DisplayNextView(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting starts the second half on a later pass of the message loop, not inside the
			// end callback.
			view.post(new SwapViews(view));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {

		View view;

		public SwapViews(View view) {
			this.view = view;
		}

		public void run() {
			final float centerX = view.getWidth() / 2.0f;
			final float centerY = view.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Runs 270 to 360 over 1000 ms with the same rotateType and keeps the final state.
			// This follows the first half, which ended at 90.
			rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 350.0f, false, rotateType);
			rotation.setDuration(1000);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(rotation);
		}
	}

}
