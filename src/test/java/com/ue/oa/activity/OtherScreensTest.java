package com.ue.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNDAO;
import com.ue.oa.module.connection.common.VPNEntity;
import com.ue.oa.module.connection.ui.VPNSettingActivity;
import com.ue.oa.oa.activity.LockActivity;
import com.ue.oa.util.HttpUtilEx;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/** The entry list and tab screens, the device lock the server's device state commands, and the VPN settings. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The entry list holds the bundled feed's entries, one group open at a time; the tab screen's radio buttons switch its tabs. */
	@Test
	@Config(shadows = ShadowLocalActivities.class)
	public void entryListAndTabSwitch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("待办", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText());
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)) + 1, 0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)) + 1, 0);
		assertTrue(!list.isGroupExpanded(0) && list.isGroupExpanded(1));

		TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		TabHost host = a.getTabHost();
		assertEquals("news", host.getCurrentTabTag());
		a.findViewById(R.id.radio_item2).performClick();
		assertEquals("topic", host.getCurrentTabTag());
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
