package com.mitara.appcan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.xform.XFormBuilder;
import com.ue.oa.EzwebClient;
import com.ue.jsyc.PluginRun;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.flow.FlowHelper;
import com.ue.oa.oa.activity.FileActivity;
import com.ue.oa.util.ResourceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

import stubs.oaserver.OAServer;
import xsf.Result;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UexSYCOATest {

	private OAServer server;
	private PluginRun page;
	private EUExBase plugin;
	/** The app's settings the plug-in sets (server, domain, flags), to put back for the tests after. */
	private final Map<Field, Object> settings = new HashMap<Field, Object>();
	private Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void setUp() throws Exception {
		for (Class<?> cls : new Class<?>[] { OAApplication.class, ASFApplication.class, Feature.class, ResourceUtils.class }) {
			for (Field f : cls.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					settings.put(f, f.get(null));
				}
			}
		}
		server = OAServer.start(0);
		page = new PluginRun();
		plugin = page.load("uexSYCOA");
		// the plug-in's config names the server on its usual port; this test's server has another
		OAApplication.JS_SJ_ROOT_URL = server.getRootUrl();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		for (Map.Entry<Field, Object> e : settings.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	/** The JSON of the last callback of the named function. */
	private JSONObject last(String function) throws Exception {
		List<String> callbacks = page.callbacks();
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			String js = callbacks.get(i);
			if (js.contains(function + "(")) {
				String arg = js.substring(js.indexOf(",1,'") + 4, js.lastIndexOf("')"));
				return new JSONObject(arg);
			}
		}
		throw new AssertionError(function + " not called: " + callbacks);
	}

	/** SSO login with the user's token sets the user; the to-do list then has the user's stored to-do rows. */
	@Test
	public void ssoLoginThenToDoList() throws Exception {
		page.call(plugin, "init", "zhangwei", "省局", "sso-zw-2026");
		page.settle(10000);
		assertEquals("1001", last("uexSYCOA.cbInit").getString("userId"));
		assertEquals("1001", ASFApplication.USER_ID);
		page.call(plugin, "getToDoList", "2");
		page.settle(10000);
		JSONObject list = last("uexSYCOA.cbGetToDoList");
		assertEquals(2, list.getJSONArray("rows").length());
		assertEquals(4, list.getInt("total"));
		assertEquals("0", list.getJSONArray("rows").getJSONObject(0).getString("readType"));
	}

	/** A wrong token is refused by the server and the page hears so. */
	@Test
	public void wrongTokenIsRefused() throws Exception {
		page.call(plugin, "init", "zhangwei", "省局", "forged");
		page.settle(10000);
		assertEquals("1", last("uexSYCOA.cbInit").getString("status"));
	}

	/** open names the screen by its operation type; the page hears at once and again when it returns. */
	@Test
	public void openToDoAndBack() throws Exception {
		page.call(plugin, "open", "ToDo");
		page.settle(10000);
		assertEquals("ToDo", last("uexSYCOA.cbOpen").getString("type"));
		Intent started = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
		assertEquals(FileActivity.class.getName(), started.getComponent().getClassName());
		plugin.onActivityResult(10001, Activity.RESULT_OK, null);
		page.settle(1000);
		assertEquals("ToDo", last("uexSYCOA.cbOpen").getString("type"));
		assertEquals("0", last("uexSYCOA.cbOpen").getString("status"));
	}

	/** Each operation type the page names opens its own screen; an unknown name opens none. */
	@Test
	public void operationTypeNames() throws Exception {
		String[][] screens = { { "Draft", "com.ue.oa.oa.activity.DraftActivity" }, { "ToRead", "com.ue.oa.oa.activity.ReviewActivity" },
				{ "Attention", "com.ue.oa.setting.activity.MyFocusActivity" }, { "Note", "com.ue.oa.note.activity.NoteBoxActivity" },
				{ "Monitor", "com.ue.oa.setting.activity.CreatedFileActivity" }, { "Query", "com.ue.oa.setting.activity.IntegratedQueryActivity" },
				{ "Notice", "com.ue.oa.oa.activity.NoticeActivity" }, { "SignMeeting", "com.ue.oa.module.meeting.activity.SignMeetingActivity" } };
		for (String[] screen : screens) {
			page.call(plugin, "open", screen[0]);
			assertEquals(screen[0], screen[1], shadowOf(page.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
		page.call(plugin, "open", "Todo");
		assertEquals(null, shadowOf(page.activity).getNextStartedActivityForResult().intent.getComponent());
	}

	/**
	 * The 省局 domain's sign-on names the flow server, and its forms come from the .NET form
	 * server: a new draft (info_id=0) saved there comes back with the ids its send then uses.
	 */
	@Test
	public void provincialDomainDraftSavedOnTheDotNetFormServerGoesOnToTheNextNode() throws Exception {
		page.call(plugin, "init", "zhangwei", "省局", "sso-zw-2026");
		page.settle(10000);
		assertEquals(server.getRootUrl() + "DsoaMobile/", OAApplication.FLOW_URL);
		assertTrue(Feature.DOT_NET);
		XFormBuilder empty = new XFormBuilder(EzwebClient.getXForm(page.activity, "418017483809", "info_id=0", null));
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("name=\"info_id\" value=\"(\\d+)\"").matcher(empty.build(empty.getTemplate()));
		assertTrue(id.find());
		Result saved = EzwebClient.saveXForm(page.activity, "418017483809", new JSONObject().put("info_id", id.group(1)).put("userId", "1001")
				.put("title", "打印机采购申请").toString(), null);
		assertEquals(id.group(1), saved.getString("info_id"));
		Bundle xform = new Bundle();
		for (String key : new String[] { "info_id", "pid", "pnid" }) {
			assertTrue(key, !saved.getString(key).isEmpty());
			xform.putString(key.toUpperCase(), saved.getString(key));
		}
		assertEquals("财务审核", FlowHelper.getNodes(EzwebClient.getFlowNode(page.activity, xform, null)).getNodes().get(0).getName());
	}
}
