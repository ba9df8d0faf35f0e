// Stand-in for the Ebensz pen SDK (not served by any registry): the pen picker. show() offers a
// few pen colours in a dialog; choosing one reports the pen to the callback.
package com.ebensz.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.ebensz.penpanel.PenPanel;

public class PenPickerView {

	private static final String[] NAMES = { "黑色", "蓝色", "红色", "绿色" };
	private static final int[] COLORS = { Color.BLACK, Color.BLUE, Color.RED, Color.GREEN };

	private Context context;
	private PenPanel.Callback callback;
	private PenPanel.Pen currentPen;

	public PenPickerView(Context context, String packageName) {
		this.context = context;
	}

	public void onAdded(Object parent, PenPanel.Callback callback) {
		this.callback = callback;
	}

	/**
	 * Pen type (unused here), colour index into the picker's colours, and width.
	 */
	public void setCurrentPen(int type, int colorIndex, float width) {
		currentPen = new PenPanel.Pen(COLORS[colorIndex % COLORS.length], width);
		if (callback != null) {
			callback.sendPenChanged(context, currentPen);
		}
	}

	public PenPanel.Pen getCurrentPen() {
		return currentPen;
	}

	public void show(Activity activity, Object anchor) {
		new AlertDialog.Builder(activity).setItems(NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setCurrentPen(0, which, currentPen == null ? 8f : currentPen.getPenWidth());
			}
		}).show();
	}
}
