package com.ue.oa.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ue.oa.calendar.adapter.WheelAdapter;

/**
 * A wheel picker: shows the current item of its adapter, with its label, between the items before
 * and after it; dragging up or down turns the wheel one item per row height.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 3;

	private WheelAdapter adapter;
	private String label = "";
	private int currentItem;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Sets the item shown; an index outside the adapter's items is kept within them. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	private float rowHeight() {
		return getTextSizePx() * 2;
	}

	private float getTextSizePx() {
		return 18 * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (rowHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		paint.setTextSize(getTextSizePx());
		paint.setTextAlign(Paint.Align.CENTER);
		float row = rowHeight();
		for (int i = -1; i <= 1; i++) {
			String item = adapter.getItem(currentItem + i);
			if (item != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(i == 0 ? item + label : item, getWidth() / 2f, row * (i + 1) + row * 0.65f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int steps = (int) ((downY - event.getY()) / rowHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				downY -= steps * rowHeight();
			}
		}
		return true;
	}
}
