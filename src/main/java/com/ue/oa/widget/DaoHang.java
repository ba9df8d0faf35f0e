/*
 * Shows a fixed array of ImageViews as an endless strip. The adapter reports Integer.MAX_VALUE
 * items and maps each position onto images[position % length], and the gallery opens near the
 * middle so it can scroll far either way. DaoHangLayout creates it, and DaoHangListener moves it.
 */
package com.ue.oa.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DaoHang extends Gallery {
	
	DaoHangAdapter adapter;

	private int mPosition;

	public DaoHang(Context context, ImageView[] images) {
		super(context);
		this.setFadingEdgeLength(0);
		this.setSpacing(0);
		adapter = new DaoHangAdapter(images);
		this.setAdapter(adapter);
		
		// Starts at half of MAX_VALUE, raised to the next multiple of images.length so the first
		// item shown is images[0]. For example, 1073741823 stays as it is with 3 images and
		// becomes 1073741824 with 4. images must not be empty, or the modulo throws
		// ArithmeticException.
		mPosition = adapter.getCount() / 2;
		while(mPosition % images.length != 0){
			mPosition++;
		}
		this.setSelection(mPosition, false);
	}

	/**
	 * Returning false means a fling starts no momentum scroll; the strip moves only as far as the
	 * finger drags it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	class DaoHangAdapter extends BaseAdapter {
		
		
		private ImageView[] images;

		public DaoHangAdapter(ImageView[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			// The huge count is what makes the strip appear endless; positions never run out in
			// practice.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return images[position % images.length];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The same ImageView instances are returned for every position that maps to them, unless
			// that instance is already shown, in which case a copy is returned; convertView is ignored.
			ImageView image = images[position % images.length];
			if (image.getParent() != null) {
				Drawable d = image.getDrawable();
				ImageView copy = new ImageView(parent.getContext());
				copy.setImageDrawable(d != null && d.getConstantState() != null ? d.getConstantState().newDrawable() : d);
				image = copy;
			}
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setLayoutParams(new Gallery.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			return image;
		}
	}
}
