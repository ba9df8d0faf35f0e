package com.ue.oa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ue.asf.openfire.OpenfireClient;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * OAApplication's start reads its settings through PropertyUtil: short and full class names,
 * typed fields, trimmed values, and an unknown key that stops the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertyUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final boolean chat = Feature.FEATURE_CHAT;
	private final int port = OpenfireClient.PORT;
	private final String weather = EzwebClient.WEATHER_URL;

	@After
	public void restore() {
		Feature.FEATURE_CHAT = chat;
		OpenfireClient.PORT = port;
		EzwebClient.WEATHER_URL = weather;
	}

	private File write(String text) throws IOException {
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void setsTypedFieldsByShortAndFullClassName() throws IOException {
		String summary = PropertyUtil.initProperties(RuntimeEnvironment.getApplication(), write(
				"Feature.FEATURE_CHAT=false\n"
						+ "com.ue.asf.openfire.OpenfireClient.PORT=5223\n"
						+ "EzwebClient.WEATHER_URL= http://127.0.0.1:1/w \n"
						+ "nodot=1\n"));
		assertFalse(Feature.FEATURE_CHAT);
		assertEquals(5223, OpenfireClient.PORT);
		assertEquals("http://127.0.0.1:1/w", EzwebClient.WEATHER_URL);
		assertTrue(summary, summary.contains("Feature.FEATURE_CHAT = false"));
	}

	@Test
	public void unknownKeyStopsTheLoad() throws IOException {
		try {
			PropertyUtil.initProperties(RuntimeEnvironment.getApplication(), write("Feature.NO_SUCH_FEATURE=1\n"));
			fail("an unknown key must stop the start");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Feature.NO_SUCH_FEATURE = "));
		}
	}
}
