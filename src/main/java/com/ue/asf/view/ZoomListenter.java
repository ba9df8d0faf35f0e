/*
 * Abstract touch listener that turns raw MotionEvents into four callbacks: down, move, up and
 * zoom. It keeps the pointer count, the last touch point and the previous finger spacing between
 * events. Those fields decide whether an ACTION_MOVE is a one-finger drag or a pinch. A drag
 * passes the offset since the previous event to move. A pinch passes the ratio of the current
 * spacing to the previous spacing to zoom. onTouch returns true unless zoom returns false during a
 * pinch.
 */
package com.ue.asf.view;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class ZoomListenter implements View.OnTouchListener {
	/**
	 * Holds the ratio from the latest pinch event only, not a running total: spacing 100 then 120
	 * gives 1.2, and a later 120 then 120 gives 1.0.
	 */
	protected float scale = 1;// 缩放的比例

	/**
	 * x and y hold the offset of the latest one-finger move, not an accumulated position.
	 */
	protected float x;// 移动的x坐标
	protected float y;// 移动的y坐标

	/**
	 * Selects the ACTION_MOVE branch: 1 means drag, 2 or more means pinch.
	 */
	private int pointerCount = 0;
	private PointF lastPoint = new PointF();
	/**
	 * Set when a second finger lands and advanced on every pinch move, so each ratio is measured
	 * against the previous event.
	 */
	private float previousSpacing;

	/**
	 * 按住宿屏幕时的处理
	 */
	public abstract boolean down(float x, float y);

	/**
	 * 移动时的处理
	 */
	public abstract boolean move(float x, float y);

	/**
	 * 松开宿屏幕时的处理
	 */
	public abstract boolean up(float x, float y);

	/**
	 * 缩放时的处理
	 */
	public abstract boolean zoom(float x, float y, float scale);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Seeding lastPoint here makes the first move offset start from the touch-down point;
			// the return value of down is ignored.
			lastPoint.set(event.getX(), event.getY());
			down(event.getX(), event.getY());
			pointerCount = 1;
			logEvent("ACTION_DOWN_" + pointerCount, event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// 当触屏开始，手指又接触屏幕时触发
			previousSpacing = spacing(event);
			// spacing reads pointer indices 0 and 1, which both exist once a second finger is
			// down.
			pointerCount++;
			logEvent("ACTION_POINTER_DOWN_" + pointerCount, event);
			break;
		case MotionEvent.ACTION_MOVE:
			logEvent("ACTION_MOVE_" + pointerCount, event);

			if (pointerCount == 1) {
				// Example: last point (100,200) and event at (110,195) call move(10,-5).
				x = event.getX() - lastPoint.x;
				y = event.getY() - lastPoint.y;
				lastPoint.set(event.getX(), event.getY());
				move(x, y);
			} else if (pointerCount >= 2) {
				// 缩放
				float currentspacing = spacing(event);
				// Example: spacing going from 100 to 150 gives scale 1.5; zoom always receives 0,0
				// as its coordinates.
				scale = currentspacing / previousSpacing;
				previousSpacing = currentspacing;
				result = zoom(0, 0, scale);
			}
			break;
		case MotionEvent.ACTION_UP:
			// There is no break, so ACTION_UP falls through into the next case, whose else branch
			// sets pointerCount to 0 whatever up returns.
			if (!up(event.getX(), event.getY())) {// 返回是否处理过该事件
				pointerCount = 0;
			}
			logEvent("ACTION_UP_" + pointerCount, event);
		case MotionEvent.ACTION_POINTER_UP:
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
				// 抬起一个手指，剩余的手指继续处理
				pointerCount = event.getPointerCount() - 1;
				// Picks the finger that stays (index 1 if index 0 lifted, else 0) so the next drag
				// offset starts from it instead of jumping.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastPoint.set(event.getX(index), event.getY(index));
			} else {
				pointerCount = 0;
			}
			logEvent("ACTION_POINTER_UP_" + pointerCount, event);
			break;
		}
		return result;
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

	/**
	 * Euclidean distance; for example (0,0) and (3,4) give 5.
	 */
	public static double spacing(double x1, double y1, double x2, double y2) {
		double x = Math.abs(x2 - x1);
		double y = Math.abs(y2 - y1);
		return Math.sqrt(x * x + y * y);
	}

	private static Map<Integer, String> actionNames = new HashMap<Integer, String>();
	static {
		actionNames.put(255, "ACTION_MASK");
		actionNames.put(0, "ACTION_DOWN");
		actionNames.put(1, "ACTION_UP");
		actionNames.put(2, "ACTION_MOVE");
		actionNames.put(3, "ACTION_CANCEL");
		actionNames.put(4, "ACTION_OUTSIDE");
		actionNames.put(5, "ACTION_POINTER_DOWN");
		actionNames.put(6, "ACTION_POINTER_UP");

		actionNames.put(65280, "ACTION_POINTER_INDEX_MASK");
		actionNames.put(8, "ACTION_POINTER_INDEX_SHIFT");

		actionNames.put(5, "ACTION_POINTER_1_DOWN");
		actionNames.put(261, "ACTION_POINTER_2_DOWN");
		actionNames.put(517, "ACTION_POINTER_3_DOWN");
		actionNames.put(6, "ACTION_POINTER_1_UP");
		actionNames.put(262, "ACTION_POINTER_2_UP");
		actionNames.put(518, "ACTION_POINTER_3_UP");

		actionNames.put(65280, "ACTION_POINTER_ID_MASK");
		actionNames.put(8, "ACTION_POINTER_ID_SHIFT");

		actionNames.put(1, "EDGE_TOP");
		actionNames.put(2, "EDGE_BOTTOM");
		actionNames.put(4, "EDGE_LEFT");
		actionNames.put(8, "EDGE_RIGHT");
	}

	/**
	 * Logs the event name and the first pointer's coordinates at info level under the tag
	 * MotionEvent.
	 */
	private static void logEvent(String name, MotionEvent event) {
		Log.i("MotionEvent",
				String.format("%s:%f-%f", name, event.getX(), event.getY()));
	}
}
