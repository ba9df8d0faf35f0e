package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ue.jsyc.PluginRun;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.QueryUserCertDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.WidgetStartUpVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

import stubs.emmserver.EMMServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EUExEMMTest {

	private static EMMServer server;
	private PluginRun page;
	private EUExEMM plugin;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EMMServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A new page with uexEMM, as the engine opens it (the plug-in keeps its first instance and queue per process). */
	@Before
	public void setUp() throws Exception {
		Field first = EMMAgent.class.getDeclaredField("mEMM");
		first.setAccessible(true);
		first.set(EMMAgent.getInstance(), null);
		Field init = EUExEMM.class.getDeclaredField("isEMMInit");
		init.setAccessible(true);
		init.set(null, false);
		RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
				.putString("emmHost", server.getHost()).commit();
		page = new PluginRun();
		plugin = (EUExEMM) page.load("uexEMM");
		plugin.setEMMHost(new String[] { "{\"EMMHost\":\"" + server.getHost() + "\"}" });
	}

	/** Calls the method and waits for the callback named cb; returns its data. */
	private String call(String method, String cb, String... args) throws Exception {
		int before = page.callbacks().size();
		page.call(plugin, method, args);
		return await(cb, before);
	}

	private String await(String cb, int from) throws Exception {
		for (int i = 0; i < 50; i++) {
			List<String> all = page.callbacks();
			for (int j = from; j < all.size(); j++) {
				if (all.get(j).contains("{uexEMM." + cb)) {
					String s = all.get(j);
					return s.substring(s.indexOf(",'") + 2, s.lastIndexOf("')}"));
				}
			}
			page.settle(300);
		}
		throw new AssertionError("no " + cb + " in " + page.callbacks());
	}

	private void startAs(String tenant) throws Exception {
		page.call(plugin, "widgetStartReport", "{\"tenantAccount\":\"" + tenant + "\"}");
		call("initEMM", "cbInitEMM");
	}

	@Test
	public void callbacksBeforeInitAreQueuedAndReplayedByInitEMM() throws Exception {
		Thread.sleep(1500);
		page.settle(500);
		assertFalse(page.callbacks().toString().contains("onAppFirstStart"));
		call("initEMM", "cbInitEMM");
		await("onAppFirstStart", 0);
		assertTrue(page.callbacks().indexOf("javascript:if(uexEMM.cbInitEMM){uexEMM.cbInitEMM(0,0,'{\"status\":\"ok\"}')}") >= 0);
	}

	@Test
	public void startReportSavesTheTenantsPolicies() throws Exception {
		startAs("jsyc");
		assertEquals("{\"status\":\"ok\"}", await("onStartReportComplete(1", 0));
		assertEquals("uexCamera,uexAudio", call("getDisablePlugins", "cbGetDisablePlugins"));
		assertEquals("settings,debug", call("getDisableWindows", "cbGetDisableWindows"));
		assertEquals("{\"theme\":\"blue\",\"pageSize\":\"20\"}", call("updateParams", "cbUpdateParams"));
		assertEquals("jsyc", call("getTenantAccount", "cbGetTenantAccount"));
		PluginRun next = new PluginRun();
		next.load("uexEMM");
		assertTrue((next.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Test
	public void closedAppShowsTheExitDialogWithTheServersHint() throws Exception {
		startAs("closed");
		await("onStartReportComplete(1", 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals("本应用已被管理员停用，详见 ", message.getText().toString());
		assertEquals("退出", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void newVersionHoldsTheReportUntilTheUserAnswers() throws Exception {
		startAs("newver");
		for (int i = 0; i < 30 && !"以后再说".equals(negative()); i++) {
			page.settle(300);
		}
		assertFalse(page.callbacks().toString().contains("onStartReportComplete(1"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await("onStartReportComplete(1", 0);
	}

	private static String negative() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? String.valueOf(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText()) : "";
	}

	@Test
	public void loginChecksThePasswordAndKeepsTheAccessToken() throws Exception {
		startAs("jsyc");
		assertEquals("{\"status\":\"fail\",\"info\":\"用户名或密码错误\"}",
				call("login", "cbLogin", "{\"loginName\":\"zhangwei\",\"password\":\"wrong\"}"));
		JSONObject ok = new JSONObject(call("login", "cbLogin", "{\"loginName\":\"zhangwei\",\"password\":\"123456\"}"));
		assertEquals("ok", ok.getString("status"));
		String token = ok.getJSONObject("info").getString("accessToken");
		assertEquals(token, call("getAccessToken", "cbGetAccessToken"));
		assertEquals("{\"status\":\"ok\",\"info\":\"已退出\"}", call("logout", "cbLogout"));
	}

	@Test
	public void caLoginFetchesTheUsersCertificateByCheckCodeFirst() throws Exception {
		startAs("jsyc");
		int before = page.callbacks().size();
		page.call(plugin, "login", "{\"loginName\":\"zhangwei\",\"password\":\"123456\"}",
				"{\"isCertificate\":true,\"certPwd\":\"p\",\"caurl\":\"" + server.getHost() + "\"}");
		for (int i = 0; i < 30 && !(ShadowDialog.getLatestDialog() instanceof QueryUserCertDialog); i++) {
			page.settle(300);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_code"))).setText("246810");
		dialog.findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_btn")).performClick();
		assertEquals("ok", new JSONObject(await("cbLogin", before)).getString("status"));
		String cert = EMMUtils.getCertPathByLoginName(RuntimeEnvironment.getApplication(), "zhangwei");
		assertEquals("MIIBcert-of-zhangwei", new String(Files.readAllBytes(new File(cert).toPath()), "UTF-8"));
	}

	@Test
	public void loginBeforeAnyTenantAsksForTheFirstStart() throws Exception {
		call("initEMM", "cbInitEMM");
		int before = page.callbacks().size();
		page.call(plugin, "login", "{\"loginName\":\"zhangwei\",\"password\":\"123456\"}");
		await("onAppFirstStart", before);
	}

	@Test
	public void bindingTiesTheDeviceToTheUserUntilReleased() throws Exception {
		startAs("jsyc");
		assertEquals("ok", new JSONObject(call("bindUserRelation", "cbBindUserRelation",
				"{\"loginName\":\"zhangwei\",\"password\":\"123456\"}")).getString("status"));
		assertEquals("ok", new JSONObject(call("boundOtherInfo", "cbBoundOtherInfo", "{\"otherApp\":\"oa\"}")).getString("status"));
		assertEquals("{\"status\":\"ok\",\"info\":{\"loginName\":\"zhangwei\"}}", call("releaseUserRelation", "cbReleaseUserRelation", "{}"));
		assertEquals("{\"status\":\"fail\",\"info\":\"设备未绑定用户\"}", call("boundOtherInfo", "cbBoundOtherInfo", "{\"otherApp\":\"oa\"}"));
		assertEquals("ok", new JSONObject(call("validateBindCode", "cbValidateBindCode", "{\"bindCode\":\"8765\"}")).getString("status"));
	}

	@Test
	public void gridLoginGivesAJwtTheGridAccepts() throws Exception {
		startAs("jsyc");
		assertEquals(server.getHost(), new JSONObject(call("getGridList", "cbGetGridList")).getJSONArray("info").getJSONObject(0).getString("host"));
		JSONObject info = new JSONObject(call("login", "cbLogin",
				"{\"loginName\":\"lina\",\"password\":\"654321\",\"jwtKey\":\"grid-east\"}", "1")).getJSONObject("info");
		String jwt = "{\"jwtToken\":\"" + info.getString("jwtToken") + "\",\"userId\":\"" + info.getString("userId") + "\",\"jwtkey\":\"grid-east\"}";
		assertEquals("ok", new JSONObject(call("valitionJwtToken", "cbValitionJwtToken", jwt)).getString("status"));
		assertEquals("fail", new JSONObject(call("valitionJwtToken", "cbValitionJwtToken", jwt.replace("u100", "u900"))).getString("status"));
	}

	@Test
	public void localDataAndHost() throws Exception {
		call("initEMM", "cbInitEMM");
		JSONObject widget = new JSONObject(call("getWidgetInfo", "cbGetWidgetInfo"));
		assertEquals("com.ue.jsyc", widget.getString("appId"));
		assertEquals("jsyc-emm-appkey", widget.getString("appKey"));
		assertEquals(32, call("getSoftToken", "cbGetSoftToken").length());
		plugin.setEMMHost(new String[] { "{\"EMMHost\":\"http://127.0.0.1:1/emm\"}" });
		assertEquals("http://127.0.0.1:1/emm", call("getEMMHost", "cbGetEMMHost"));
		assertEquals("{\"status\":\"fail\",\"info\":\"网络连接失败，请检查网络\"}", call("getGridList", "cbGetGridList"));
	}

	@Test
	public void encryptedFileDecryptsToTheOriginalBytes() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File plain = new File(dir, "report.txt");
		byte[] bytes = "季度报表 Q3: 42".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(plain);
		out.write(bytes);
		out.close();
		assertEquals(plain.getAbsolutePath(), call("fileEncrypt", "cbFileEncrypt", plain.getAbsolutePath()));
		assertFalse(Arrays.equals(bytes, Files.readAllBytes(plain.toPath())));
		File copy = new File(dir, "copy.txt");
		assertEquals(copy.getAbsolutePath(), call("fileDecrypt", "cbFileDecrypt", plain.getAbsolutePath(), copy.getAbsolutePath()));
		assertTrue(Arrays.equals(bytes, Files.readAllBytes(copy.toPath())));
		assertEquals("", call("fileDecrypt", "cbFileDecrypt", copy.getAbsolutePath(), plain.getAbsolutePath() + ".2"));
	}

	@Test
	public void analyticsEventsAnswerOnErrorAndTheLogIsWritten() throws Exception {
		assertEquals("{\"errorCode\":1,\"errorInfo\":\"not emm3.0 plugin, without method setEvent!\"}", call("setEvent", "onError", "login"));
		LogUtils.logDebugO("marker line");
		File log = LogUtils.outputLogcatInfo(RuntimeEnvironment.getApplication());
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("marker line"));
	}

	@Test
	public void v4AnswersTurnIntoStatusAndInfo() throws Exception {
		assertEquals("{\"status\":\"ok\",\"info\":{\"a\":1}}", EMMDataMgr.changeToV3Result("{\"ret\":0,\"data\":{\"a\":1},\"msg\":\"\"}"));
		assertEquals("{\"status\":\"ok\",\"info\":[1,2]}", EMMDataMgr.changeToV3Result("{\"ret\":0,\"data\":[1,2]}"));
		assertEquals("{\"status\":\"fail\",\"info\":\"no\"}", EMMDataMgr.changeToV3Result("{\"ret\":3,\"data\":{},\"msg\":\"no\"}"));
		assertEquals("fail", new JSONObject(EMMDataMgr.changeToV3Result("<html>busy</html>")).getString("status"));
		WidgetStartUpVO refused = EMMDataMgr.changeToWidgetStartUpInfo("{\"ret\":-3,\"msg\":\"stopped\"}");
		assertEquals(-3, refused.getErrorCode());
		assertEquals("stopped", refused.getResult());
		assertEquals(-1, EMMDataMgr.changeToWidgetStartUpInfo("").getErrorCode());
	}

	@Test
	public void startReportWithoutNeedConfirmTakesItFromForceUpdate() throws Exception {
		EMMStartReportResVO forced = EMMDataMgr.parseStartReportJsonResult("{\"status\":\"ok\",\"forceUpdate\":\"true\"}");
		assertEquals("false", forced.needConfirm);
		assertTrue(forced.enableScreenShot);
		EMMStartReportResVO asked = EMMDataMgr.parseStartReportJsonResult("{\"forceUpdate\":\"false\",\"needConfirm\":\"false\",\"enableScreenshot\":false}");
		assertEquals("false", asked.needConfirm);
		assertFalse(asked.enableScreenShot);
	}
}
