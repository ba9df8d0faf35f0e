package com.ue.asf.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xsf.net.chat.Message;

/**
 * The in-app broadcast path: RefreshDataService's reminders reach FileReadFragment with the title
 * in "arg3", and chat messages reach the open chat whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BroadcastUtilsTest {

	private final List<Object> received = new ArrayList<Object>();

	private final OnReceiveBroadcastMessage listener = new OnReceiveBroadcastMessage() {
		@Override
		public void onReceived(Message msg) {
			received.add(msg);
		}

		@Override
		public void onReceived(int sender, int msgId, int param, Intent data) {
			received.add(sender + "," + msgId + "," + param + "," + data.getStringExtra("arg3"));
		}
	};

	@Test
	public void noticesAndMessagesReachTheRegisteredListenerUntilItIsUnregistered() {
		Application context = RuntimeEnvironment.getApplication();
		MessageBroadcastReceiver receiver = BroadcastUtils.registerMessageBroadcastReceiver(context, listener);

		BroadcastUtils.sendBroadcast(context, 10000, 3, 0, "待办文件");
		BroadcastUtils.sendBroadcast(context, 10002, 5, 0);
		Message message = new Message();
		message.setFrom(7);
		message.setTo(8);
		message.setContent("你好");
		message.setSendTime(new Date(1000));
		message.setChatId(8);
		BroadcastUtils.sendBroadcast(context, message);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, received.size());
		assertEquals("10000,3,0,待办文件", received.get(0));
		assertEquals("10002,5,0,null", received.get(1));
		Message got = (Message) received.get(2);
		assertEquals("你好", got.getContent());
		assertEquals(7, got.getFrom());
		assertEquals(8, got.getChatId());
		assertEquals(1000, got.getSendTime().getTime());

		BroadcastUtils.unregisterMessageBroadcastReceiver(context, receiver);
		BroadcastUtils.unregisterMessageBroadcastReceiver(context, null);
		BroadcastUtils.sendBroadcast(context, 10000, 1, 0, "待阅文件");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, received.size());
	}
}
