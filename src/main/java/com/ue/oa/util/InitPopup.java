/*
 * Shows a given view in a PopupWindow that closes on a touch inside or outside it, and toggles
 * open or closed either centred over the activity or below an anchor view.
 */
package com.ue.oa.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class InitPopup extends PopupWindow {

	private Activity activity;
	private View popupView;

	public InitPopup(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Applies loadWindow's focus and touch setup as soon as the window is built.
	 */
	public InitPopup(Activity activity, View view, int width, int height) {
		super(view, width, height);
		this.activity = activity;
		this.popupView = view;
		loadWindow();
	}

	/**
	 * Sets a transparent background and makes the window focusable and touchable outside its
	 * bounds. An ACTION_OUTSIDE touch closes it, and a touch reaching the content view's own
	 * listener closes it and consumes the event.
	 */
	public View loadWindow() {
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					closePopup();
					return true;
				}
				return false;
			}
		});
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopup();
				return true;
			}
		});
		return this.popupView;
	}

	/**
	 * Toggles: a popup that is showing is dismissed; otherwise it is shown centred on the
	 * activity's decor view.
	 */
	public void showPopup() {
		if (isShowing()) {
			dismiss();
		} else {
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Same toggle, anchored below view with offsets x and y.
	 */
	public void showDropDown(View view, int x, int y) {
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(view, x, y);
		}
	}

	public void closePopup() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * 
	 * @param onItemClickListener
	 * @param adapter
	 *            适配器
	 * @param listViewId
	 *            ListView的资源或Id
	 */
	public void initListView(AdapterView.OnItemClickListener onItemClickListener,
			ListAdapter adapter, int listViewId) {
		// The list is looked up inside the popup's content view, so listViewId must belong to that
		// layout.
		ListView listView = (ListView) (popupView.findViewById(listViewId));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}
}
