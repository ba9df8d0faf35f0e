package com.ue.asf.content;

import android.content.Intent;

import xsf.net.chat.Message;

/**
 * Listener of the app's message broadcasts (see BroadcastUtils): a chat message, or a notice made
 * of what, arg1 and arg2, whose Intent also holds the optional "arg3" text.
 */
public interface OnReceiveBroadcastMessage {

	void onReceived(Message msg);

	void onReceived(int sender, int msgId, int param, Intent data);
}
