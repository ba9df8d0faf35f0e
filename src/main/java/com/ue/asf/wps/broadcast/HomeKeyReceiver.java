/*
 * Receives a broadcast and does nothing, because onReceive has an empty body.
 */
package com.ue.asf.wps.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收WPS的Home键广播, 目前不做处理
 */
public class HomeKeyReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent data)
	{
	}
}
