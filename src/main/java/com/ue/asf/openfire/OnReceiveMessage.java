package com.ue.asf.openfire;

import xsf.net.chat.Message;

/**
 * What OpenfireClient hands on: a chat message from another user, or a notice (what, arg1, arg2).
 */
public interface OnReceiveMessage {

	void onReceived(Message message);

	void onNotify(int what, int arg1, int arg2);
}
