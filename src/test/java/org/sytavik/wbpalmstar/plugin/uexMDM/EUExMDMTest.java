package org.sytavik.wbpalmstar.plugin.uexMDM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ue.jsyc.PluginRun;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

import stubs.mdmserver.MDMServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EUExMDMTest {

	private MDMServer server;
	private PluginRun page;
	private EUExBase plugin;

	@Before
	public void setUp() throws Exception {
		server = new MDMServer(MDMServer.PORT);
		page = new PluginRun();
		plugin = page.load("uexMDM");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String last() {
		List<String> callbacks = page.callbacks();
		return callbacks.isEmpty() ? "" : callbacks.get(callbacks.size() - 1);
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void enterCode(String code) throws Exception {
		editText(dialog().getWindow().getDecorView()).setText(code);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		page.settle(10000);
	}

	/** The server asks this app for a code: a wrong one is refused and asked again, the stored one lets the app run. */
	@Test
	public void verificationCode() throws Exception {
		page.call(plugin, "checkIsNeedVerifyCode");
		page.settle(10000);
		assertTrue(dialog().isShowing());
		enterCode("111111");
		assertEquals(0, page.callbacks().size());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		page.settle(10000);
		enterCode("246810");
		assertTrue(last(), last().contains("uexMDM.cbCheckIsNeedVerifyCode(0,2,'1')"));
	}

	/** Login registers the device; the app is not restricted; the identifier is the IMEI. */
	@Test
	public void loginRestrictAndIdentifier() throws Exception {
		page.call(plugin, "login");
		page.settle(10000);
		assertTrue(last(), last().contains("uexMDM.cbLogin("));
		assertEquals("com.ue.jsyc", server.device(PluginRun.IMEI).get("appId").getAsString());
		page.call(plugin, "restrictMEM");
		page.settle(10000);
		assertTrue(last(), last().contains("uexMDM.cbRestrictMEM(0,2,'0')"));
		page.call(plugin, "getDeviceIdentifier");
		page.settle(10000);
		assertTrue(last(), last().contains("'" + PluginRun.IMEI + "'"));
	}

	/** Contacts backed up to the server come back into an emptied phone book. */
	@Test
	public void backupAndRestoreContacts() throws Exception {
		page.contacts.add("王强", "13800000003");
		page.call(plugin, "login");
		page.settle(10000);
		page.call(plugin, "backupContacts");
		page.settle(10000);
		assertTrue(last(), last().contains("uexMDM.cbBackupContacts(0,2,'1')"));
		page.contacts.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		page.call(plugin, "restoreContacts");
		page.settle(10000);
		assertTrue(last(), last().contains("uexMDM.cbRestoreContacts(0,2,'1')"));
		android.database.Cursor c = page.activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("王强", c.getString(0));
		assertEquals("13800000003", c.getString(1));
	}

	/** A location outside the server's area is reported as crossed. */
	@Test
	public void locationOutsideTheArea() throws Exception {
		Location far = new Location(LocationManager.GPS_PROVIDER);
		far.setLatitude(39.90);
		far.setLongitude(116.40);
		shadowOf((LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
		page.call(plugin, "login");
		page.settle(10000);
		page.call(plugin, "reportLocation");
		page.settle(10000);
		assertTrue(last(), last().contains("uexMDM.cbOnCrossChanged(1,0,'设备已离开允许使用的区域')"));
	}
}
