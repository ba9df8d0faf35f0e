/*
 * Timer job that, on each run, asks EmailUtils to start the email service and passes true as its
 * flag.
 */
package com.ue.oa.email.util;

import android.content.Context;

import java.util.TimerTask;

public class EmailTimerTask extends TimerTask {
	private Context context;
	
	public EmailTimerTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		EmailUtils.startEmailService(context,true);
	}
}
