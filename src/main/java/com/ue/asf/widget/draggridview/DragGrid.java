package com.ue.asf.widget.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A GridView whose items can be reordered: press an item long, then drag it over another place.
 * Its adapter must be a DragAdapter.
 */
public class DragGrid extends GridView
{

	private int dragPosition = INVALID_POSITION;

	private boolean dragging = false;

	private final Runnable startDrag = new Runnable()
	{
		@Override
		public void run()
		{
			if (dragPosition != INVALID_POSITION)
			{
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	};

	public DragGrid(Context context)
	{
		super(context);
	}

	public DragGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				dragPosition = position;
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging)
				{
					if (position != INVALID_POSITION && position != dragPosition)
					{
						((DragAdapter) getAdapter()).exchange(dragPosition, position);
						dragPosition = position;
					}
					return true;
				}
				if (position != dragPosition)
				{
					removeCallbacks(startDrag);
				}
				break;
			default:
				removeCallbacks(startDrag);
				if (dragging)
				{
					dragging = false;
					dragPosition = INVALID_POSITION;
					// The item under the finger gets no click at the end of a drag.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
