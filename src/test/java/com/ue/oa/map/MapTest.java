package com.ue.oa.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.ue.jsyc.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The map: the user's location (as the config asset places this machine) and its address, sent
 * back to the caller; a location handed in is shown with its address, or a message when it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void showsTheUsersLocationWithItsAddressAndSendsIt() throws Exception {
		Activity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		idle();
		map.findViewById(R.id.send).performClick();
		JSONObject location = new JSONObject(shadowOf(map).getResultIntent().getStringExtra("LOCATION")).getJSONArray("rows").getJSONObject(0);
		assertEquals("江苏省南京市玄武区北京东路41号", location.getString("location"));
		assertEquals(32.04154, location.getDouble("latitude"), 1e-6);
		assertEquals(118.78401, location.getDouble("longitude"), 1e-6);
	}

	@Test
	public void aLocationHandedInIsShownWithoutSending() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString(MapHelp.MAP_DATA, "{\"rows\":[{\"location\":\"上海\",\"latitude\":\"31.23\",\"longitude\":\"121.47\"}]}");
		Activity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra(MapHelp.MAP_BUNDLE, bundle)).setup().get();
		idle();
		assertEquals(View.GONE, map.findViewById(R.id.send).getVisibility());
		// the geocoder knows only this machine's surroundings
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
	}

	private void idle() throws Exception {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
