/*
 * Drives the banner gallery and its dot row. A background thread waits 3 s without touch, then
 * posts a SCROLL message. The handler, on the thread that built the listener, moves the dot,
 * replays a fade-in and selects the next position. Touch events pause the countdown. Selection
 * changes made during a touch are applied to the dots when the finger lifts. stopAutoScroll ends
 * the thread.
 */
package com.ue.oa.widget;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class DaoHangListener implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	Gallery gallery;
	LinearLayout linearLayout;
	/**
	 * Position counter of the auto-scroll thread. It grows by one per scroll and travels to the
	 * handler as arg1.
	 */
	protected int mPosition;
	/**
	 * True from any non-UP event until ACTION_UP. The scroll thread reads it to restart its
	 * countdown.
	 */
	protected boolean mOnTouch;

	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	protected static final int SCROLL = 0;

	/**
	 * Set by onItemSelected so onTouch knows the dots need updating on release.
	 */
	private boolean changed;

	/** Set when the banner leaves the window; the auto-scroll thread then ends. */
	private volatile boolean stopped;
	
	/**
	 * A Handler built with no looper argument belongs to the constructing thread's looper. View
	 * updates therefore run there, not on the scroll thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL:
				changeGalleryTag(msg.arg1);
				alpha.start();
				gallery.setSelection(msg.arg1);
				break;
			default:
				break;
			}
			
		};
		
	};
	
	AlphaAnimation alpha;

	public DaoHangListener(Gallery gallery, LinearLayout linearLayout) {
		super();
		this.gallery = gallery;
		this.linearLayout = linearLayout;
		// Fades from 30% to full opacity over 1000 ms and keeps the end state. The handler
		// restarts it on each scroll.
		alpha = new AlphaAnimation(0.3f, 1.0f);
		alpha.setFillAfter(true);
		alpha.setDuration(1000);
		gallery.setAnimation(alpha);
		startAutoScroll();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_UP){
			if(changed){
				changeGalleryTag(gallery.getSelectedItemPosition());
				changed=false;
			}
			mOnTouch = false;
		}else{
			mOnTouch = true;
		}
		// Returning false lets the gallery still receive the event and scroll.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.exit(0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		changed = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	private void startAutoScroll(){
		new Thread(){

			@Override
			public void run() {
				while(!stopped){
					int i = 0;
					// Counts 30 × 100 ms = 3 s. A touch resets the count, so a scroll fires only
					// after 3 s without contact. Once stopped, the count ends at once.
					while(i < 30 && !stopped){
						i++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(mOnTouch){
							i = 0;
						}
					}
					mPosition ++;
					Message msg = mHandler.obtainMessage(SCROLL, mPosition, 0);
					mHandler.sendMessage(msg);
				}
			}
			
		}.start();
		
	}

	public void stopAutoScroll(){
		stopped = true;
	}

	/**
	 * Resets all dots, then marks index % dot count. With 3 dots, index 7 marks dot 1. There must
	 * be at least one dot, or the modulo throws.
	 */
	public void changeGalleryTag(int index) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			((ImageView) linearLayout.getChildAt(i)).setBackgroundResource(utils.getDrawableId(R.drawable.tag_unselected));
		}
		((ImageView) linearLayout.getChildAt(index % linearLayout.getChildCount())).setBackgroundResource(utils.getDrawableId(R.drawable.tag_selected));
	}
}
