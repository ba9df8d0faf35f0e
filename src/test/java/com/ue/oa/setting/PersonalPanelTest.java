package com.ue.oa.setting;

import static com.ue.oa.TestApp.texts;
import static com.ue.oa.TestApp.idle;
import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.content.DialogInterface;
import android.webkit.JsResult;
import com.sun.net.httpserver.HttpServer;
import com.ue.asf.activity.UpdateActivity;
import java.net.InetSocketAddress;
import org.robolectric.shadows.ShadowAlertDialog;
import com.ue.oa.TestApp;
import com.ue.oa.user.activity.ForgetPasswordActivity;
import com.ue.oa.user.activity.TempWebActivity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.GridView;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.oa.activity.CropImageActivity;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.activity.SelectedItemActivity;
import com.ue.oa.activity.SyncActivity;
import com.ue.oa.setting.activity.AboutActivity;
import com.ue.oa.setting.activity.SettingActivity;
import com.ue.oa.setting.activity.UserDataActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.module.list.ui.DataListActivity;
import com.ue.oa.setting.activity.ChangeDataActivity;
import com.ue.oa.setting.activity.ChangePasswordActivity;
import com.ue.oa.setting.activity.ChangePhoneActivity;
import com.ue.oa.setting.activity.CreatedFileActivity;
import com.ue.oa.setting.activity.DelayActivity;
import com.ue.oa.setting.activity.DelegationActivity;
import com.ue.oa.setting.activity.DocumentActivity;
import com.ue.oa.setting.activity.DraftFileActivity;
import com.ue.oa.setting.activity.FileRecycleActivity;
import com.ue.oa.setting.activity.ForgetPwdActivity;
import com.ue.oa.setting.activity.ForgetPwdFinishActivity;
import com.ue.oa.setting.activity.HistoryActivity;
import com.ue.oa.setting.activity.IntegratedQueryActivity;
import com.ue.oa.setting.activity.MessageAlertActivity;
import com.ue.oa.setting.activity.MyFocusActivity;
import com.ue.oa.setting.activity.TrackActivity;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.util.ValidateImageView;
import com.ue.oa.xform.XFormActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import stubs.oaserver.OAServer;

/**
 * The personal panel's screens against the stand-in OA server, logged in as 张伟 (1001): the file
 * lists, profile, password and phone, alerts, delegation and the forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPanelTest {

	private OAServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "1001";
		UserData user = new UserData();
		user.setUserId("1001");
		user.setName("张伟");
		user.setSignature("办公室主任");
		((OAApplication) app).setUserData(user);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void fileListsShowTheUsersFilesAndOpenTheForm() throws Exception {
		Activity created = Robolectric.buildActivity(CreatedFileActivity.class).setup().get();
		assertRows(List.of("关于2027年度部门预算编制的请示", "办公室打印机耗材采购申请"), created, "itemsContent");
		((EditText) created.findViewById(R.id.search)).setText("采购");
		assertRows(List.of("办公室打印机耗材采购申请"), created, "itemsContent");
		created.findViewById(R.id.itemLinearLayout).performClick();
		Intent form = shadowOf(app).getNextStartedActivity();
		assertEquals(XFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("7008", form.getBundleExtra("XFORM_PARAMS") != null ? form.getBundleExtra("XFORM_PARAMS").getString("INFO_ID") : form.getStringExtra("INFO_ID"));

		Object[][] lists = {
				{ DraftFileActivity.class, List.of("关于开展办公用房清查的通知") },
				{ DelayActivity.class, List.of("关于2027年春节值班安排的请示") },
				{ FileRecycleActivity.class, List.of("关于2027年度部门预算编制的请示") },
				{ TrackActivity.class, List.of("关于2027年度部门预算编制的请示") },
				{ HistoryActivity.class, List.of("关于2027年度部门预算编制的请示", "办公室打印机耗材采购申请") },
				{ MyFocusActivity.class, List.of("信息中心办公设备采购申请", "财务处关于年终报账安排的函") },
				{ IntegratedQueryActivity.class, List.of("关于2027年度部门预算编制的请示", "办公室打印机耗材采购申请") },
				{ DataListActivity.class, List.of("关于2027年度部门预算编制的请示", "办公室打印机耗材采购申请") } };
		for (Object[] list : lists) {
			Activity a = Robolectric.buildActivity(((Class<?>) list[0]).asSubclass(Activity.class)).setup().get();
			assertRows((List<String>) list[1], a, "itemsContent");
		}
	}

	@Test
	public void helpDocumentIsDownloadedAndOpened() throws Exception {
		Activity docs = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		assertRows(List.of("移动办公使用手册", "公文处理常见问题"), docs, "title");
		ListView list = (ListView) docs.findViewById(R.id.listView);
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.content).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String text = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8");
		assertTrue(text, text.startsWith("移动办公使用手册"));
	}

	/** Pages count from 0: page 1 of size 1 is the second row. */
	@Test
	public void listsPageThroughTheStoredRows() throws Exception {
		JSONArray second = EzwebClient.getCreatedFiles(app, null, null, 1, 1);
		assertEquals(1, second.length());
		assertEquals("办公室打印机耗材采购申请", second.getJSONObject(0).getString("itemsContent"));
		assertEquals(0, EzwebClient.getCreatedFiles(app, null, null, 2, 1).length());
	}

	/** The created-files page (SelectedItemActivity's default) empties when its last file was deleted meanwhile. */
	@Test
	public void createdFilesPageEmptiesWhenItsLastFileIsGone() throws Exception {
		ActivityController<SelectedItemActivity> c = Robolectric.buildActivity(SelectedItemActivity.class).setup();
		assertRows(List.of("关于2027年度部门预算编制的请示"), c.get(), "itemsContent");
		assertTrue(EzwebClient.deleteXForm(app, "7006").getResult());
		c.pause().resume();
		waitUntil(() -> c.get().findViewById(R.id.blank_page).getVisibility() == View.VISIBLE);
		assertEquals(List.of(), rows(c.get(), "itemsContent"));
	}

	@Test
	public void profileFieldIsSavedOnTheServer() throws Exception {
		Intent intent = new Intent(app, ChangeDataActivity.class).putExtra("titlebar", "个性签名").putExtra("title", "个性签名")
				.putExtra("item", "signature").putExtra("hint", "");
		Activity change = Robolectric.buildActivity(ChangeDataActivity.class, intent).setup().get();
		((EditText) change.findViewById(R.id.dataEditText)).setText("服务基层");
		change.findViewById(R.id.action_sure).performClick();
		waitUntil(() -> change.isFinishing());
		assertEquals("服务基层", OAServer_user("1001").get("signature").getAsString());
		assertEquals("服务基层", ((OAApplication) app).getUserData().getSignature());
	}

	@Test
	public void changePasswordRefusesAWrongOldOneAndTheNewOneLogsIn() throws Exception {
		Activity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(a, R.id.oldPasswordEditText, "000000");
		type(a, R.id.newPasswordEditText, "abcdef12");
		type(a, R.id.repeatPasswordEditText, "abcdef12");
		a.findViewById(R.id.finish).performClick();
		waitUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", OAServer_user("1001").get("password").getAsString());

		type(a, R.id.oldPasswordEditText, "123456");
		a.findViewById(R.id.finish).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals(1, EzwebClient.login(app, "zhangwei", "abcdef12").getInt("rcode"));
		assertEquals(0, EzwebClient.login(app, "zhangwei", "123456").getInt("rcode"));
	}

	/** New passwords: 8 to 17 characters, typed twice alike; nothing reaches the server otherwise. */
	@Test
	public void passwordRules() throws Exception {
		Activity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(a, R.id.oldPasswordEditText, "123456");
		type(a, R.id.newPasswordEditText, "abc1234");
		type(a, R.id.repeatPasswordEditText, "abc1234");
		a.findViewById(R.id.finish).performClick();
		assertEquals("密码要求8~17位之间", ShadowToast.getTextOfLatestToast());
		type(a, R.id.repeatPasswordEditText, "abc12345");
		a.findViewById(R.id.finish).performClick();
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.newPasswordEditText, "abcdefghijklmnopqrstu");
		assertEquals(17, ((EditText) a.findViewById(R.id.newPasswordEditText)).getText().length());
		idle(5);
		assertEquals("123456", OAServer_user("1001").get("password").getAsString());
	}

	@Test
	public void changePhoneNeedsTheStoredSmsCode() throws Exception {
		Activity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		type(a, R.id.passwordEditText, "123456");
		type(a, R.id.phoneEditText, "13900000009");
		a.findViewById(R.id.phoneCodeButton).performClick();
		idle(20);
		type(a, R.id.phoneCodeEditText, "999999");
		a.findViewById(R.id.finish).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

		type(a, R.id.phoneCodeEditText, "112233");
		a.findViewById(R.id.finish).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals("13900000009", OAServer_user("1001").get("mobile").getAsString());
	}

	@Test
	public void messageAlertSwitchIsStored() throws Exception {
		Activity a = Robolectric.buildActivity(MessageAlertActivity.class).setup().get();
		CompoundButton vibrate = (CompoundButton) a.findViewById(R.id.shakeSwitchToggle);
		boolean was = vibrate.isChecked();
		vibrate.performClick();
		waitUntil(() -> OAServer_user("1001").getAsJsonObject("remind").get("vibrate").getAsBoolean() == !was);
		waitUntil(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void delegationShowsAndSavesTheStoredAgent() throws Exception {
		Activity a = Robolectric.buildActivity(DelegationActivity.class).setup().get();
		waitUntil(() -> "李娜".contentEquals(((TextView) a.findViewById(R.id.agentName)).getText()));
		assertEquals("2026-12-20", ((TextView) a.findViewById(R.id.startTimeDataTextView)).getText().toString());
		((TextView) a.findViewById(R.id.endTimeDataTextView)).setText("2027-01-05");
		a.findViewById(R.id.action_edit).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals("2027-01-05", EzwebClient.getDelegate(app, null, 0, 0).getJSONObject(0).getString("end"));
	}

	/** The end must come after the start, on the phone; the server refuses an end before the start. */
	@Test
	public void delegationDates() throws Exception {
		Activity a = Robolectric.buildActivity(DelegationActivity.class).setup().get();
		waitUntil(() -> "李娜".contentEquals(((TextView) a.findViewById(R.id.agentName)).getText()));
		((TextView) a.findViewById(R.id.endTimeDataTextView)).setText("2026-12-20");
		a.findViewById(R.id.action_edit).performClick();
		assertEquals("结束时间不合理！", ShadowToast.getTextOfLatestToast());
		assertFalse(EzwebClient.setDelegate(app, "true", "1002", "2002", "2027-01-02", "2027-01-01", "false").getResult());
		assertFalse(EzwebClient.setDelegate(app, "true", "1001", "2001", "2027-01-01", "2027-01-02", "false").getResult());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Activity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(a, R.id.userNameEditText, "zhangwei");
		type(a, R.id.phoneEditText, "13800000001");
		type(a, R.id.codeEditText, ((ValidateImageView) a.findViewById(R.id.codeNumButton)).getCode());
		a.findViewById(R.id.codeButton).performClick();
		idle(20);
		type(a, R.id.phoneCodeView, "111111");
		a.findViewById(R.id.nextButton).performClick();
		assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());

		type(a, R.id.phoneCodeView, "246810");
		a.findViewById(R.id.nextButton).performClick();
		Intent finish = nextStarted();
		assertEquals(ForgetPwdFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals("1001", finish.getStringExtra("USER_ID"));

		Activity f = Robolectric.buildActivity(ForgetPwdFinishActivity.class, finish).setup().get();
		type(f, R.id.newPasswordEditText, "newpass8");
		type(f, R.id.repeatPasswordEditText, "newpass8");
		f.findViewById(R.id.finish).performClick();
		waitUntil(() -> f.isFinishing());
		assertEquals(1, EzwebClient.login(app, "zhangwei", "newpass8").getInt("rcode"));
	}

	/** The server checks the user's name against the phone before any reset. */
	@Test
	public void authenticationNeedsTheUsersOwnPhone() throws Exception {
		assertFalse(EzwebClient.authenticateUser(app, "zhangwei", "13800000002", 0, 0).getResult());
		assertTrue(EzwebClient.authenticateUser(app, "lina", "13800000002", 0, 0).getResult());
	}

	@Test
	public void newPhotoIsUploadedAndServed() throws Exception {
		Activity data = Robolectric.buildActivity(UserDataActivity.class).setup().get();
		File picture = new File(app.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the picked picture goes to the cropper, as UserDataActivity.crop does after the gallery
		Intent crop = new Intent(app, CropImageActivity.class).putExtra("PATH", picture.getPath());
		data.startActivityForResult(crop, 2);
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.crop_ok).performClick();
		Intent cropped = shadowOf(cropper).getResultIntent();
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, cropped);
		waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		byte[] sent = Files.readAllBytes(new File(cropped.getStringExtra("PATH")).toPath());
		try (InputStream in = new URL(OAApplication.USER_ICON_URL + "1001.jpg").openStream()) {
			assertTrue(Arrays.equals(sent, in.readAllBytes()));
		}
	}

	@Test
	public void moduleAlertIsStored() throws Exception {
		synced();
		ASFApplication.IS_REMIND = true;
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((SlidingTabView) settings.findViewById(R.id.tabView)).getViewPager().setCurrentItem(1);
		ListView apps = (ListView) settings.findViewById(R.id.moduleListView);
		waitUntil(() -> apps.getChildCount() > 1);
		CompoundButton first = (CompoundButton) apps.getChildAt(0).findViewById(R.id.itemToggleButton);
		assertTrue(first.isChecked());
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		first.performClick();
		waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray stored = EzwebClient.getApplicationRemind(app, null, 0, 0);
		assertFalse(stored.getJSONObject(0).getBoolean("status"));
		assertTrue(stored.getJSONObject(1).getBoolean("status"));
	}

	@Test
	public void tabChooserSavesTheTabsAndTheMainScreenFollows() throws Exception {
		SLMenuMainActivity main = mainScreen();
		main.findViewById(R.id.action_tab_select).performClick();
		idle(5);
		GridView selected = (GridView) main.findViewById(R.id.selectedGridView);
		waitUntil(() -> selected.getChildCount() > 2);
		main.findViewById(R.id.editButton).performClick();
		selected.getChildAt(1).findViewById(R.id.view_action_remove).performClick();
		idle(5);
		main.findViewById(R.id.arrow_up).performClick();
		waitUntil(() -> main.findViewById(R.id.selectedGridView) == null);
		idle(10);
		List<String> tabs = texts(main.findViewById(R.id.mAbSlidingTabView));
		assertFalse(tabs.toString(), tabs.contains("待阅"));
		assertTrue(tabs.toString(), tabs.contains("待办"));
		for (int i = 0; i < EzwebClient.getModules(app, 0, 0).length(); i++) {
			JSONObject module = EzwebClient.getModules(app, 0, 0).getJSONObject(i);
			assertEquals(module.getString("name"), !module.getString("name").equals("待阅"), module.getBoolean("selected") || !module.getString("applicationId").equals("2"));
		}
	}

	@Test
	public void sidePanelShowsTheWeatherFromTheServer() throws Exception {
		SLMenuMainActivity main = mainScreen();
		TextView weather = (TextView) main.findViewById(R.id.right_permsg_center_tv_weather);
		waitUntil(() -> "上海 多云 6℃~11℃ 东北风3级".contentEquals(weather.getText()));
	}

	@Test
	public void settingsSyncAboutAndUpdateCheck() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.dataSynchronization).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		ShadowToast.reset();
		settings.findViewById(R.id.check_update).performClick();
		waitUntil(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast()));
		settings.findViewById(R.id.about).performClick();
		Intent about = nextStarted();
		Activity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertTrue(((TextView) a.findViewById(R.id.app_name)).getText().toString().endsWith(String.valueOf(ASFApplication.VERSION)));
	}

	/** An update whose server sends no length (chunked) is still downloaded and offered for install. */
	@Test
	public void updateWithoutLengthIsDownloaded() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[4096]);
			ex.close();
		});
		server.start();
		try {
			Intent intent = new Intent(app, UpdateActivity.class)
					.putExtra("UPDATE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/").putExtra("APK_NAME", "jsyc.apk");
			Robolectric.buildActivity(UpdateActivity.class, intent).setup();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		} finally {
			server.stop(0);
		}
	}

	/** The account's web screens load their server pages; the temporary page loads the URL it is given. */
	@Test
	public void webScreensLoadTheirPages() throws Exception {
		Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		assertEquals(ASFApplication.SERVER_BASE_URL + "rhdc_client/nbs/forgetPassword.htm",
				shadowOf((WebView) forget.findViewById(R.id.webview)).getLastLoadedUrl());
		Bundle page = new Bundle();
		page.putString("url", OAApplication.ROOT_URL + "weather/index.do?id=01011704");
		Activity temp = Robolectric.buildActivity(TempWebActivity.class, new Intent().putExtra("bundle", page)).setup().get();
		assertEquals(page.getString("url"), shadowOf((WebView) temp.findViewById(R.id.webview)).getLastLoadedUrl());
		temp.findViewById(R.id.titlebar_img).performClick();
		assertTrue(temp.isFinishing());
	}

	/** A page's confirm waits for the user's answer instead of being taken as yes at once. */
	@Test
	public void webScreenLeavesConfirmToTheUser() throws Exception {
		Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		WebView web = (WebView) forget.findViewById(R.id.webview);
		List<JsResult> answered = new ArrayList<>();
		web.getWebChromeClient().onJsConfirm(web, "", "确定提交？", new JsResult(answered::add));
		assertTrue(answered.isEmpty());
	}

	/** The filter pop-up's chosen forms narrow the list to their modules. */
	@Test
	public void dataListFilterKeepsTheChosenModules() throws Exception {
		Bundle args = new Bundle();
		args.putString("filterable", "true");
		Intent intent = new Intent(app, DataListActivity.class).putExtra("ARGUMENTS", args);
		Activity a = Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
		assertRows(List.of("关于2027年度部门预算编制的请示", "办公室打印机耗材采购申请"), a, "itemsContent");
		assertTrue(a.findViewById(R.id.action_filter).isShown());
		a.findViewById(R.id.action_filter).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		ExpandableListView forms = (ExpandableListView) popup.findViewById(R.id.upload_file_type_list);
		waitUntil(() -> forms.getCount() > 1);
		forms.performItemClick(null, 1, 0);
		popup.findViewById(R.id.change_sure).performClick();
		assertRows(List.of("关于2027年度部门预算编制的请示"), a, "itemsContent");
	}

	// ---- helpers ----

	/** The first sync after login, as the login screen starts it: applications, modules, user data. */
	private void synced() throws Exception {
		OAApplication.PREVIOUS_USER_ID = "";
		Activity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		waitUntil(() -> sync.isFinishing());
	}

	private SLMenuMainActivity mainScreen() throws Exception {
		synced();
		SLMenuMainActivity main = Robolectric.buildActivity(SLMenuMainActivity.class).setup().get();
		idle(20);
		return main;
	}

	private JsonObject OAServer_user(String id) throws Exception {
		java.lang.reflect.Method m = OAServer.class.getDeclaredMethod("user", String.class);
		m.setAccessible(true);
		return (JsonObject) m.invoke(server, id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits until the activity's list shows these rows (by the given field), else fails showing what it has. */
	private static void assertRows(List<String> expected, Activity a, String field) throws Exception {
		try {
			waitUntil(() -> expected.equals(rows(a, field)));
		} catch (AssertionError e) {
			assertEquals(a.getClass().getSimpleName(), expected, rows(a, field));
		}
	}

	private static List<String> rows(Activity a, String field) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = ((ListView) a.findViewById(R.id.listView)).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			JSONObject row = (JSONObject) adapter.getItem(i);
			if (row.has(field)) {
				rows.add(row.optString(field));
			}
		}
		return rows;
	}

	private Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}
}
