/*
 * Forwards show (1) and remove (2) requests to a BaseActivity's sendInThread. Contexts that are
 * not a BaseActivity, or whose activity is finishing, are skipped.
 */
package com.ue.oa.util;

import android.app.Activity;
import android.content.Context;

import com.ue.asf.activity.BaseActivity;

public class SendInThreadUtils {
	
	public static void showSendInThread(Context context) {
		if (context instanceof BaseActivity) {
			if ((isActivityFinishing(context)==false)) {
				((BaseActivity) context).sendInThread(1);
			}
		}
	}
	
	public static void removeSendInThread(Context context) {
		if (context instanceof BaseActivity) {
			if ((isActivityFinishing(context) == false)) {
				((BaseActivity) context).sendInThread(2);
			}
		}
	}
	
	/**
	 * Any context that is not an Activity counts as finishing, so it never gets a call.
	 */
	public static boolean isActivityFinishing(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return activity.isFinishing();
		}
		return true;
	}
	
	
	
}
