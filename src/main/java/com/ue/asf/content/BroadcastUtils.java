package com.ue.asf.content;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import xsf.net.chat.Message;

/**
 * Passes chat messages and notices (what, arg1, arg2 and an optional text "arg3") inside the app
 * as broadcasts; screens register a MessageBroadcastReceiver to get them.
 */
public class BroadcastUtils {

	public static final String ACTION = "com.ue.asf.content.MESSAGE_BROADCAST";

	public static final String MESSAGE = "message";
	public static final String WHAT = "what";
	public static final String ARG1 = "arg1";
	public static final String ARG2 = "arg2";
	public static final String ARG3 = "arg3";

	public static void sendBroadcast(Context context, Message message) {
		Intent intent = newIntent(context);
		intent.putExtra(MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public static void sendBroadcast(Context context, int what, int arg1, int arg2) {
		sendBroadcast(context, what, arg1, arg2, null);
	}

	public static void sendBroadcast(Context context, int what, int arg1, int arg2, String arg3) {
		Intent intent = newIntent(context);
		intent.putExtra(WHAT, what);
		intent.putExtra(ARG1, arg1);
		intent.putExtra(ARG2, arg2);
		intent.putExtra(ARG3, arg3);
		context.sendBroadcast(intent);
	}

	public static MessageBroadcastReceiver registerMessageBroadcastReceiver(Context context, OnReceiveBroadcastMessage listener) {
		MessageBroadcastReceiver receiver = new MessageBroadcastReceiver(listener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter(ACTION));
		}
		return receiver;
	}

	/**
	 * A receiver that was never registered (null) is ignored.
	 */
	public static void unregisterMessageBroadcastReceiver(Context context, MessageBroadcastReceiver receiver) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * The broadcasts stay inside this app.
	 */
	private static Intent newIntent(Context context) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		return intent;
	}
}
