package com.ue.jsyc;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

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

	/**
	 * Robolectric's own TabActivity, TabHost and TabSpec shadows keep tabs in a list and start no
	 * tab content; these leave the framework's code to run, as on a phone: TabActivity sets its
	 * TabHost up with its LocalActivityManager, whose embedded activities' windows show as the tabs.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
