package com.ue.asf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * OAApplication's notice of a chat message that comes while the app is in the background: tapping
 * it opens the chat, whose id must still be a long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationUtilsTest {

	@Test
	public void chatNoticeOpensTheChatWithItsIdAndGoesAwayWhenTapped() {
		Application context = RuntimeEnvironment.getApplication();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("CHAT_ID", 8L);
		params.put("CHAT_NAME", "张三");

		NotificationUtils.notify(context, 999999, "来自 张三 的信息", "你好", Activity.class, params);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(999999);
		assertEquals("来自 张三 的信息", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("你好", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("你有新的消息", notification.tickerText);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals(8L, intent.getLongExtra("CHAT_ID", 0));
		assertEquals("张三", intent.getStringExtra("CHAT_NAME"));
	}
}
