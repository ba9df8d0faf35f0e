package org.sytavik.wbpalmstar.plugin.uexIMJStrack;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ue.jsyc.PluginRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EUEXIJMStrackTest {

	@Test
	public void applicationHooksStartAndStopTheAntiHookSdk() throws Exception {
		PluginRun page = new PluginRun();
		page.load("uexIMJStrack");
		assertEquals("protection started for com.ue.jsyc", ShadowLog.getLogsForTag("IjmStart").get(0).msg);

		page.controller.pause().stop().destroy();
		assertEquals("protection stopped for com.ue.jsyc", ShadowLog.getLogsForTag("IjmStart").get(1).msg);
	}
}
