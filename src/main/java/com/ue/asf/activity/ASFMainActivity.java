/*
 * Asks for confirmation before leaving when the back key is pressed, and passes every other key to
 * the superclass.
 */
package com.ue.asf.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ASFMainActivity extends BaseObserverActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The dialog cannot be cancelled by the back key or an outside touch. "确定" calls exit() on
		// this activity, "返回" just closes the dialog, and returning true consumes the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ASFMainActivity fa = this;
			builder.setMessage("你确定要退出吗?").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							fa.exit();
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}
}
