// Stand-in for the Sangfor SSL VPN SDK (not served by any registry): logout and quit of a VPN
// session (there is none here, so both only return).
package com.sangfor.ssl.easyapp;

public class SangforNbAuth {

	private static SangforNbAuth instance = new SangforNbAuth();

	public static SangforNbAuth getInstance() {
		return instance;
	}

	public void vpnLogout() {
	}

	public void vpnQuit() {
	}
}
