// Stand-in for the Sangfor SSL VPN SDK (not served by any registry): holds the context the
// USB-key login uses.
package com.sangfor.ssl.easyapp;

import android.content.Context;

public class ContextProxy {

	private static ContextProxy instance = new ContextProxy();

	private Context mContext;

	public static ContextProxy getInstance() {
		return instance;
	}

	public void setmContext(Context context) {
		this.mContext = context;
	}
}
