package com.ue.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.device.util.Device;
import com.ue.jsyc.ShadowLocalActivities;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.misc.DeviceClient;
import com.ue.oa.module.apn.APNWaitActivity;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNDAO;
import com.ue.oa.module.connection.common.VPNEntity;
import com.ue.oa.module.connection.ui.VPNSettingActivity;
import com.ue.oa.module.connection.ui.VPNWaitActivity;
import com.ue.oa.oa.activity.LockActivity;
import com.ue.oa.util.HttpUtilEx;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.oaserver.OAServer;

/** The entry list and tab screens, the device lock the server's device state commands, the VPN settings and the VPN and APN wait screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The app's device-state poll (Feature.FEATURE_DEVICE_LOCK) would go on polling after its test. */
	@After
	public void stopDevicePoll() {
		DeviceClient client = ReflectionHelpers.getField(app, "deviceClient");
		if (client != null) {
			ReflectionHelpers.<java.util.Timer>getField(client, "timer").cancel();
		}
	}

	/** The tab screen shows the entry list (the bundled feed's entries, one group open at a time) in its tab; its radio buttons switch the tabs. */
	@Test
	@Config(shadows = { ShadowLocalActivities.class, ShadowLocalActivities.Tabs.class, ShadowLocalActivities.Host.class, ShadowLocalActivities.Spec.class })
	public void entryListAndTabSwitch() {
		TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		TabHost host = a.getTabHost();
		assertEquals("news", host.getCurrentTabTag());
		ExpandableListView list = (ExpandableListView) host.getCurrentView().findViewById(R.id.listView);
		assertTrue(list.isShown());
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("待办", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText());
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)) + 1, 0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)) + 1, 0);
		assertTrue(!list.isGroupExpanded(0) && list.isGroupExpanded(1));

		a.findViewById(R.id.radio_item2).performClick();
		assertEquals("topic", host.getCurrentTabTag());
		ExpandableListView topic = (ExpandableListView) host.getCurrentView().findViewById(R.id.listView);
		assertTrue(topic != list && topic.isShown() && !list.isShown());
		assertEquals(3, topic.getExpandableListAdapter().getGroupCount());
	}

	/** State 1 locks the app, 0 unlocks it, 2 wipes the local data and locks saying so. */
	@Test
	public void serverDeviceStateLocksAndUnlocks() throws Exception {
		OAServer server = OAServer.start(0);
		try {
			OAApplication.ROOT_URL = server.getRootUrl();
			ASFApplication.SERVER_BASE_URL = OAApplication.ROOT_URL + Feature.PROJECT_NAME;
			OAApplication.isLocked = false;
			String id = Device.getDeviceId(app);
			setState(id, 1);
			new DeviceClient(app).queryDeviceState();
			Intent[] started = new Intent[1];
			waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(LockActivity.class.getName(), started[0].getComponent().getClassName());
			assertEquals(false, started[0].getBooleanExtra("IS_CLEAR", true));
			LockActivity lock = Robolectric.buildActivity(LockActivity.class, started[0]).setup().get();

			setState(id, 0);
			waitFor(() -> lock.isFinishing());
			assertEquals(false, OAApplication.isLocked);

			setState(id, 2);
			started[0] = null;
			waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
			LockActivity wiped = Robolectric.buildActivity(LockActivity.class, started[0]).setup().get();
			assertEquals(app.getString(R.string.tip_device_locked_cleared),
					((TextView) wiped.findViewById(R.id.lock_tip)).getText().toString());
		} finally {
			server.stop();
			OAApplication.isLocked = false;
		}
	}

	/** VPN settings: a missing password keeps the screen open; saved settings are read back from VPNDAO. */
	@Test
	public void vpnSettingsAreSavedAndReadBack() {
		VPNSettingActivity a = Robolectric.buildActivity(VPNSettingActivity.class).setup().get();
		((CompoundButton) a.findViewById(R.id.vpn_switchToggleButton)).setChecked(true);
		((CompoundButton) a.findViewById(R.id.vpn_check_box)).setChecked(true);
		((EditText) a.findViewById(R.id.vpn_user_name)).setText("vpnuser");
		a.findViewById(R.id.action_edit).performClick();
		assertEquals(app.getString(R.string.vpn_tip_please_input_password), ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		((EditText) a.findViewById(R.id.vpn_password)).setText("vpn123");
		a.findViewById(R.id.action_edit).performClick();
		assertTrue(a.isFinishing());
		VPNEntity saved = new VPNDAO(app).getVpnEntity();
		assertTrue(saved.isVPNEnable() && saved.isSaveSetting());
		assertEquals("vpnuser", saved.getUserName());
		assertEquals("vpn123", saved.getPassword());
		VPNSettingActivity again = Robolectric.buildActivity(VPNSettingActivity.class).setup().get();
		assertEquals("vpnuser", ((EditText) again.findViewById(R.id.vpn_user_name)).getText().toString());
		// the saved settings live on in the app's VPN flags; the tests after start without a VPN
		VPNConstants.VPN_ENABLE = false;
	}

	/**
	 * VPN on, no gateway: the wait screen stays after the failed init; connecting without network
	 * offers 设置VPN or 继续连接 on it, and 继续连接 fails again.
	 */
	@Test
	public void vpnWaitScreenOffersSettingsOrRetryWhenConnectingFails() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		VPNConstants.VPN_ENABLE = true;
		try {
			int[] status = { 0 };
			OAApplication.connectionManager.connection(app, new ConnectionListening() {
				public boolean connection(int s) {
					status[0] = s;
					return true;
				}
			});
			assertEquals(-1, status[0]);
			ActivityController<VPNWaitActivity> c = Robolectric.buildActivity(VPNWaitActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			VPNWaitActivity screen = c.get();
			assertEquals("正在连接VPN", ((TextView) screen.findViewById(R.id.progress_text)).getText().toString());

			shadowOf(cm).setActiveNetworkInfo(null);
			OAApplication.connectionManager.connection(screen, null);
			waitFor(() -> screen.dialog != null);
			AlertDialog first = (AlertDialog) screen.dialog;
			assertEquals("VPN连接失败，请选择操作", shadowOf(first).getMessage().toString());
			first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> screen.dialog != first && screen.dialog.isShowing() && !first.isShowing());
			((AlertDialog) screen.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent[] started = new Intent[1];
			waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(VPNSettingActivity.class.getName(), started[0].getComponent().getClassName());
			c.destroy();
		} finally {
			VPNConstants.VPN_ENABLE = false;
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	/** With the APN feature the splash opens the APN list, then the VPDN wait screen, which closes after 10 s when no VPDN connects. */
	@Test
	public void apnWaitScreenClosesAfterTenSeconds() throws Exception {
		OAServer server = OAServer.start(0);
		String rootUrl = OAApplication.ROOT_URL, baseUrl = ASFApplication.SERVER_BASE_URL;
		Feature.FEATURE_APN_VPDN = true;
		try {
			OAApplication.ROOT_URL = server.getRootUrl();
			ASFApplication.SERVER_BASE_URL = OAApplication.ROOT_URL + Feature.PROJECT_NAME;
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			ShadowActivity.IntentForResult apn = shadowOf(splash).getNextStartedActivityForResult();
			assertEquals(Settings.ACTION_APN_SETTINGS, apn.intent.getAction());
			shadowOf(splash).receiveResult(apn.intent, Activity.RESULT_CANCELED, null);
			ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
			assertEquals(86, next.requestCode);
			APNWaitActivity screen = Robolectric.buildActivity(APNWaitActivity.class, next.intent).setup().get();
			assertEquals("正在连接VPDN", ((TextView) screen.findViewById(R.id.progress_text)).getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
			assertTrue(!screen.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(screen.isFinishing());
		} finally {
			Feature.FEATURE_APN_VPDN = false;
			OAApplication.ROOT_URL = rootUrl;
			ASFApplication.SERVER_BASE_URL = baseUrl;
			server.stop();
		}
	}

	private void setState(String id, int state) {
		HttpUtilEx.getContent(app, "deviceAction=setDeviceState&DEVICE_ID=" + id + "&DEVICE_STATE=" + state, false, null);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}
}
