package org.sytavik.wbpalmstar.plugin.uexencrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.ue.jsyc.PluginRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EUExEncryptTest {

	private static final String HEAD = "javascript:if(uexEncrypt.onStatusEncrypt){uexEncrypt.onStatusEncrypt('";

	@Test
	public void encryptsEachValueWithThePublicKey() throws Exception {
		PluginRun page = new PluginRun();
		EUExBase plugin = page.load("uexEncrypt");
		page.call(plugin, "encrypt", "{\"account\":\"zhangsan\",\"password\":\"123456\"}");
		page.settle(5000);

		assertEquals(1, page.callbacks().size());
		String js = page.callbacks().get(0);
		assertTrue(js, js.startsWith(HEAD) && js.endsWith("')}"));
		JSONObject result = new JSONObject(js.substring(HEAD.length(), js.length() - 3));
		assertEquals(2, result.length());
		// one block of the 1024-bit key for each value
		assertEquals(128, Base64.decode(result.getString("account"), Base64.NO_WRAP).length);
		assertEquals(128, Base64.decode(result.getString("password"), Base64.NO_WRAP).length);
	}

	@Test
	public void noParamsAndTextThatIsNotJsonAreErrors() throws Exception {
		PluginRun page = new PluginRun();
		EUExBase plugin = page.load("uexEncrypt");
		page.call(plugin, "encrypt");
		page.call(plugin, "encrypt", "account=zhangsan");
		page.settle(2000);

		assertEquals(2, page.callbacks().size());
		assertEquals("javascript:if(uexWidgetOne.cbError){uexWidgetOne.cbError(0,0,'error params!')}", page.callbacks().get(0));
		assertEquals("javascript:if(uexWidgetOne.cbError){uexWidgetOne.cbError(0,0,'encrypt error!')}", page.callbacks().get(1));
	}
}
