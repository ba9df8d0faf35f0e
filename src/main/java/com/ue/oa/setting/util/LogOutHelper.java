/*
 * Signs the user out by opening the login screen, closing the main and current activities, and
 * then notifying the server on a separate thread.
 */
package com.ue.oa.setting.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ue.oa.EzwebClient;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.activity.SLMenuMainActivity;

/**登出辅助类*/
public class LogOutHelper {
	private Context context = null;

	/**
	 * logOut casts this context to Activity, so the helper has to be built with an Activity.
	 */
	public LogOutHelper(Context context){
		this.context = context;
	}
	
	/** 登出客户端 */
	public void logOut(boolean logout){
		Intent intent = new Intent();
		// The caller's logout flag is passed to LoginActivity as the LOGOUT extra.
		intent.putExtra("LOGOUT", logout);
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
		
		SLMenuMainActivity.exitActivity();//退出应用
		((Activity)context).finish();
		
		//注销
		new Thread(new LogoutRunnable()).start();
		
	}
	
	/**注销*/
	class LogoutRunnable implements Runnable{				
		@Override
		public void run() {
			// Runs on its own thread after the screens are closed, so the user does not wait for
			// the server.
			EzwebClient.logout(context);
		}		
	}
}
