/*
 * Service that posts status-bar notifications which open NotifyActivity when tapped.
 * onStartCommand builds a template Notification with an icon, ticker text and default sound, along
 * with the manager and a PendingIntent, and then starts a MessageThread. The thread sleeps 3 s,
 * calls getServerMessage(), and under the service's lock rebuilds the notification from the
 * template fields and posts it under messageId. Both onStartCommand and the thread's block lock
 * the service, so the thread never reads the template fields while they are being replaced.
 */
package com.ue.oa.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

public class NotifyMessage extends Service {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private Notification messNotification;
	private NotificationManager messNotificationManager;
	PendingIntent messPendingIntent;
	Intent messageIntent;
	MessageThread messageThread;
	private boolean isRunning = true;
	// 通知消息ID
	private int messageId = 1000;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is meant to be started, not bound; binding returns null.
		return null;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		messNotification = new Notification();
		messNotification.icon = utils.getDrawableId(R.drawable.as);
		// 设置状态栏通知信息
		messNotification.tickerText = "\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd";
		// 出现的提示音
		messNotification.defaults = Notification.DEFAULT_SOUND;
		messNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 单击消息通知时启动的Activity
		messageIntent = new Intent(NotifyMessage.this, NotifyActivity.class);
		// Request code 0 with no flags; tapping a posted notification opens NotifyActivity.
		messPendingIntent = PendingIntent.getActivity(NotifyMessage.this, 0,messageIntent, 0);
		messageThread = new MessageThread();
		messageThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
  
	/**   
	 * 获取消息内容
	 */
	public String getServerMessage() {
		return "\ufffd\ufffd\u03e2\ufffd\ufd7d";
	}

	class MessageThread extends Thread {
		/**
		 * This flag belongs to the thread and shadows the service's own isRunning field.
		 */
		private boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				try {
					Thread.sleep(3000);
					String message = getServerMessage();
					synchronized (NotifyMessage.this) {
					// The builder copies the icon, ticker and sound defaults from the current
					// notification, so the values set in onStartCommand carry over into every
					// post.
					if (message != null && !"".equals(message)) {
						// setLatestEventInfo is gone from the SDK: the same fields through a Builder
						messNotification = new Notification.Builder(NotifyMessage.this).setSmallIcon(messNotification.icon)
								.setTicker(messNotification.tickerText).setDefaults(messNotification.defaults)
								.setContentTitle("\ufffd\ufffd\ufffd\ufffd\u03e2")
								.setContentText("\ufffd\ufffd\u03e2\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd")
								.setContentIntent(messPendingIntent).build();
						messNotificationManager.notify(messageId,
								messNotification);
						// Starting from 1000, the ID goes up by one per post, so each post is a
						// separate entry rather than a replacement.
						messageId++;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared at the end of the first pass, so each thread waits 3 s once and posts at
				// most one notification. An interrupted sleep is caught and likewise ends the
				// loop.
				isRunning = false;
			}
		}
	}
}
