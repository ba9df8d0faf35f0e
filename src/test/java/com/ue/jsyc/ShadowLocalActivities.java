package com.ue.jsyc;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's part for tests and runs (not app code): an ActivityGroup's LocalActivityManager asks
 * whether an activity it embeds is an SDK-sandbox one, which Robolectric's package manager cannot
 * answer on SDK 35; on a phone the plug-ins' own screens are not.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowLocalActivities {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
