/*
 * SurfaceView that handles its own touches, keeping a cumulative pan offset and a cumulative
 * scale. It reports both through the optional OnZoomLisenter's zoom callback. It forwards
 * touch-down to the listener's down, but does not forward finger lifts. With no listener set, it
 * still updates its state and consumes every event.
 */
package com.ue.asf.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * 功能：实现图片的缩放、移动功能
 * 
 */
public class ZoomSurfaceView extends SurfaceView {
	/**
	 * Product of all pinch ratios so far, so zoom always receives the total scale.
	 */
	protected float scale = 1;// 当前缩放倍数

	protected float x;// 图片移动的x坐标
	protected float y;// 图片移动的y坐标

	private int pointerCount = 0;
	private PointF lastPoint = new PointF();
	private float previousSpacing;
	private OnZoomLisenter listener;

	public ZoomSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setOnZoomLisenter(OnZoomLisenter listenter) {
		this.listener = listenter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastPoint.set(event.getX(), event.getY());
			pointerCount = 1;
			if (listener != null) {
				listener.down(event.getX(), event.getY());
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// 当触屏开始，手指又接触屏幕时触发
			previousSpacing = spacing(event);
			pointerCount++;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointerCount == 1) {
				// Offsets accumulate: from (0,0), two drags of +5 px in x leave x at 10.
				x += event.getX() - lastPoint.x;
				y += event.getY() - lastPoint.y;
				lastPoint.set(event.getX(), event.getY());

				if (listener != null) {
					// A drag is also reported through zoom, with the scale unchanged.
					listener.zoom(x, y, scale);
				}
			} else if (pointerCount >= 2) {
				// 放大
				float currentspacing = spacing(event);
				// A 1-pixel dead band: previousSpacing only advances when the spacing changes by
				// more than 1, so slow drift builds up until it crosses it. Example: previous 100,
				// current 100.8 does nothing; 102 multiplies scale by 1.02.
				if (currentspacing > previousSpacing + 1) {
					scale *= currentspacing / previousSpacing;
					previousSpacing = currentspacing;
					if (listener != null) {
						listener.zoom(x, y, scale);
					}
				}

				// 缩小
				if (currentspacing < previousSpacing - 1) {
					scale *= currentspacing / previousSpacing;
					previousSpacing = currentspacing;
					if (listener != null) {
						listener.zoom(x, y, scale);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lift is not forwarded to the listener; only the count is reset.
			pointerCount = 0;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// 当触屏时，手指离开屏幕时触发
			pointerCount--;
			// Keeps the remaining finger's position as the drag origin so panning continues
			// without a jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastPoint.set(event.getX(remaining), event.getY(remaining));
			break;
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 计算两指的距离
	 * 
	 * @param event
	 * @return
	 */
	public static float spacing(MotionEvent event) {
		return (float) spacing(event.getX(0), event.getY(0), event.getX(1),
				event.getY(1));
	}

	public static double spacing(double x1, double y1, double x2, double y2) {
		double x = Math.abs(x2 - x1);
		double y = Math.abs(y2 - y1);
		return Math.sqrt(x * x + y * y);
	}
}
