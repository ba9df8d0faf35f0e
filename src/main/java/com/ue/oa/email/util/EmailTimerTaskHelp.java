/*
 * Holds one app-wide Timer that runs EmailTimerTask immediately and then every
 * Configuration.TIME_EMAIL_SERVICE_REFRESH milliseconds.
 */
package com.ue.oa.email.util;

import android.content.Context;

import com.ue.oa.config.Configuration;

import java.util.Timer;

public class EmailTimerTaskHelp {
	public static EmailTimerTask task;
	public static Timer timer;
	
	public static void startEmailTask(Context context){
		
		// Any earlier timer is cancelled and a new one is created, because a cancelled Timer
		// cannot schedule again; this keeps a single repeating job.
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		task = new EmailTimerTask(context);
		System.out.println("TimerTask");
		timer.schedule(task, 0,
				Configuration.TIME_EMAIL_SERVICE_REFRESH);
		
	}
	
	public static void closeEmailTask(){
		if(timer!=null){
			timer.cancel();
		}
	}
}
