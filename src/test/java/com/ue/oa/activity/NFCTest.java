package com.ue.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.TestApp;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/**
 * NFC meeting sign-in: the meeting form hands the meeting's room to the NFC screen; a tag touched
 * to the phone (an NDEF intent) signs the user in at that meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCTest {

	private OAServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		ASFApplication.USER_ID = "1001";
		// a phone with NFC switched on
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theMeetingsTagSignsTheUserIn() throws Exception {
		ActivityController<NFCActivity> nfc = open("301", "9101");
		touch(nfc, new byte[] { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3 });
		assertTrue(nfc.get().isFinishing());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		// signed in: a second tap is refused by the server and the page stays
		nfc = open("301", "9101");
		touch(nfc, new byte[] { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3 });
		assertFalse(nfc.get().isFinishing());
		assertEquals("您已签到", ((TextView) nfc.get().findViewById(R.id.nfc_tip_detail)).getText().toString());
	}

	@Test
	public void anotherRoomsTagIsRefused() throws Exception {
		ActivityController<NFCActivity> nfc = open("301", "9101");
		touch(nfc, new byte[] { 0x04, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6 });
		assertFalse(nfc.get().isFinishing());
		assertEquals("签到地点不是本会议的会场", ((TextView) nfc.get().findViewById(R.id.nfc_tip_detail)).getText().toString());
	}

	/** As the meeting form's NFC button opens it. */
	private ActivityController<NFCActivity> open(String roomId, String tzId) {
		Bundle params = new Bundle();
		params.putString("ROOMID", roomId);
		params.putString("TZID", tzId);
		return Robolectric.buildActivity(NFCActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NFCActivity.class).putExtra("XFORM_PARAMS", params)).setup();
	}

	/** The tag's NDEF intent, delivered to the page showing (its foreground dispatch). */
	private void touch(ActivityController<NFCActivity> nfc, byte[] id) throws Exception {
		ShadowToast.reset();
		Tag tag = null;
		for (Method m : Tag.class.getMethods()) {
			if (m.getName().equals("createMockTag")) {
				Object[] args = { id, new int[] { 6 }, new Bundle[] { new Bundle() }, 0L };
				tag = (Tag) m.invoke(null, java.util.Arrays.copyOf(args, m.getParameterCount()));
			}
		}
		nfc.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		TextView detail = (TextView) nfc.get().findViewById(R.id.nfc_tip_detail);
		for (int i = 0; i < 150 && !nfc.get().isFinishing() && detail.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}
}
