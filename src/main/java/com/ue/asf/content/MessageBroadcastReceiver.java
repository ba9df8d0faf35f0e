package com.ue.asf.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xsf.net.chat.Message;

/**
 * Hands the broadcasts sent by BroadcastUtils on to its listener: a broadcast holding a chat
 * message goes to onReceived(Message), any other to onReceived(what, arg1, arg2, intent).
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

	private OnReceiveBroadcastMessage listener;

	public MessageBroadcastReceiver(OnReceiveBroadcastMessage listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(BroadcastUtils.MESSAGE)) {
			listener.onReceived((Message) intent.getExtras().get(BroadcastUtils.MESSAGE));
		} else {
			listener.onReceived(intent.getIntExtra(BroadcastUtils.WHAT, 0), intent.getIntExtra(BroadcastUtils.ARG1, 0),
					intent.getIntExtra(BroadcastUtils.ARG2, 0), intent);
		}
	}
}
