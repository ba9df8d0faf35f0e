package org.sytavik.wbpalmstar.platform.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.platform.analytics.HttpRequest;

import stubs.mamserver.MAMServer;

/** The MAM sign-in gate, both versions, against the MAM server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAMGateTest {

	private MAMServer server;

	@Before
	public void setUp() throws Exception {
		server = MAMServer.start(0);
		ResoureFinder.configure("mam_host", server.getUrl());
		// the engine's window, which sets up the widget data the gate reads
		Robolectric.buildActivity(EBrowserActivity.class).setup();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds; the tasks answer from background threads. */
	private static void until(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		until(condition, 10000);
	}

	private static boolean dialogSays(String text) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
		return message != null && message.getText().toString().startsWith(text);
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences mamStatus() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
	}

	/** The policy list of PolicyActivity, then the form of its first policy (账号绑定). */
	private PolicyInfoActivity openForm(PolicyActivity list) throws Exception {
		until(() -> list.policyLayout.getChildCount() == 2);
		list.policyLayout.getChildAt(0).performClick();
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PolicyInfoActivity.class, next).setup().get();
	}

	/** Fills the text inputs in form order: user name, password, work number, phone, e-mail. */
	private static void fill(PolicyInfoActivity form, String... values) {
		int i = 0;
		for (Object view : form.inputViews) {
			if (view instanceof EditText) {
				((EditText) view).setText(values[i++]);
			}
		}
	}

	@Test
	public void activeSignInIsAuditedThenAuthorised() throws Exception {
		server.setApproveAfterMs(600000L);
		PolicyActivity list = start(PolicyActivity.class, "auditType", "Active", "SoftToken", "dev1");
		PolicyInfoActivity form = openForm(list);
		assertEquals("账号绑定", form.titleView.getText().toString());
		fill(form, "zhangwei", "123456", "1001", "13812345678", "zhangwei@example.com");
		form.activeButton.performClick();
		until(() -> form.verifyLayout.getVisibility() == View.VISIBLE);
		assertEquals("6位验证码已经发送到您的手机13812345678和邮箱zhangwei@example.com中。", form.hintView.getText().toString());
		assertEquals(1, mamStatus().getInt("status", 0));
		assertEquals("信息中心", new JSONObject(mamStatus().getString("formInfo", null)).getString("dept"));
		form.codeEdit.setText("246810");
		form.submitButton.performClick();
		until(() -> dialogSays("您的认证申请正在等待管理员审核"));
		assertEquals(2, mamStatus().getInt("status", 0));
		server.setApproveAfterMs(0L);
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> dialogSays("您已经完成了身份认证"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		Intent result = shadowOf(form).getResultIntent();
		assertEquals(1, result.getIntExtra("result", 0));
		assertEquals(mamStatus().getString("authorizeID", null), result.getStringExtra("authorizeID"));
		assertNotNull(result.getStringExtra("authorizeID"));
		// the list hands the result on to the engine
		shadowOf(list).receiveResult(new Intent(list, PolicyInfoActivity.class), Activity.RESULT_OK, result);
		assertTrue(list.isFinishing());
		assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("result", 0));
	}

	@Test
	public void formChecksRefuseBadInputAndServerDeniesUnknownUser() throws Exception {
		PolicyInfoActivity form = openForm(start(PolicyActivity.class, "auditType", "Active", "SoftToken", "dev2"));
		String[][] cases = {
				{ "", "123456", "1001", "13812345678", "zhangwei@example.com", "用户名不能为空!" },
				{ "zhangwei", "123456", "10a1", "13812345678", "zhangwei@example.com", "工号必须为数字!" },
				{ "zhangwei", "123456", "1001", "14012345678", "zhangwei@example.com", "手机不是有效的手机号码!" },
				{ "zhangwei", "123456", "1001", "13812345678", "zhangwei@", "邮箱不是有效的邮箱地址!" } };
		for (String[] c : cases) {
			fill(form, c);
			form.activeButton.performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			assertTrue(form.progressDialog == null);
		}
		fill(form, "zhangwei", "000000", "1001", "13812345678", "zhangwei@example.com");
		form.activeButton.performClick();
		until(() -> dialogSays("您提交的用户信息验证失败"));
		assertEquals(View.GONE, form.verifyLayout.getVisibility());
	}

	@Test
	public void wrongCodeFailsTheTokenCheck() throws Exception {
		PolicyInfoActivity form = openForm(start(PolicyActivity.class, "auditType", "Active", "SoftToken", "dev3"));
		fill(form, "zhangwei", "123456", "1001", "13812345678", "zhangwei@example.com");
		form.activeButton.performClick();
		until(() -> form.verifyLayout.getVisibility() == View.VISIBLE);
		form.codeEdit.setText("12345");
		form.submitButton.performClick();
		assertEquals("验证码必须是6位密码!", ShadowToast.getTextOfLatestToast());
		// another user's code
		form.codeEdit.setText("135790");
		form.submitButton.performClick();
		until(() -> dialogSays("验证码校验失败"));
		assertEquals(1, mamStatus().getInt("status", 0));
		assertEquals(null, mamStatus().getString("accessToken", null));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", form.codeEdit.getText().toString());
	}

	@Test
	public void quittingTheListReturnsZero() throws Exception {
		PolicyActivity list = start(PolicyActivity.class, "auditType", "Active", "SoftToken", "dev4");
		until(() -> list.policyLayout.getChildCount() == 2);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogSays("未完成身份认证将无法使用本应用"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		assertEquals(0, shadowOf(list).getResultIntent().getIntExtra("result", -9));
	}

	@Test
	public void passiveAdminPassword() throws Exception {
		PolicyActivity gate = start(PolicyActivity.class, "auditType", "Passive", "SoftToken", "dev5");
		assertEquals(View.GONE, gate.policyLayout.getVisibility());
		gate.passiveInput.setText("12345678");
		gate.findViewById(org.sytavik.wbpalmstar.engine.universalex.EUExUtil.getResIdID("passiveButton")).performClick();
		assertEquals("认证密码必须为16位数字!", ShadowToast.getTextOfLatestToast());
		gate.passiveInput.setText("1111222233334444");
		gate.findViewById(org.sytavik.wbpalmstar.engine.universalex.EUExUtil.getResIdID("passiveButton")).performClick();
		until(() -> dialogSays("您的认证失败，请重新提交申请！"));
		press(DialogInterface.BUTTON_POSITIVE);
		gate.passiveInput.setText("1234567890123456");
		gate.findViewById(org.sytavik.wbpalmstar.engine.universalex.EUExUtil.getResIdID("passiveButton")).performClick();
		until(() -> dialogSays("您已经完成了身份认证"));
		assertEquals(2, mamStatus().getInt("status", 0));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(gate).getResultIntent().getIntExtra("result", 0));
		assertEquals(mamStatus().getString("authorizeID", null), shadowOf(gate).getResultIntent().getStringExtra("authorizeID"));
	}

	@Test
	public void directModePollsTheTokenUntilApproved() throws Exception {
		server.setApproveAfterMs(3000L);
		PolicyInfoActivity form = openForm(start(PolicyActivity.class, "auditType", "Direct", "SoftToken", "dev6"));
		fill(form, "zhangwei", "123456", "1001", "13812345678", "zhangwei@example.com");
		form.activeButton.performClick();
		until(() -> mamStatus().getBoolean("Waitting", false));
		until(() -> dialogSays("您已经完成了身份认证"), 20000);
		assertFalse(mamStatus().getBoolean("Waitting", true));
		assertEquals(2, mamStatus().getInt("status", 0));
	}

	@Test
	public void listPollsWhileWaitingAfterARestart() throws Exception {
		// a form went in before the app was closed (SMS上报 needs no audit delay)
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("policyName", "SMS上报"));
		String reply = HttpRequest.post(server.getUrl() + "/term/dev7/", form, null);
		String auditSid = new JSONObject(new JSONObject(reply).getString("info")).getString("auditSid");
		mamStatus().edit().putBoolean("Waitting", true).putString("auditSid", auditSid).commit();
		PolicyActivity gate = start(PolicyActivity.class, "auditType", "Active", "SoftToken", "dev7");
		until(() -> dialogSays("您已经完成了身份认证"), 20000);
		assertEquals(0, gate.policyLayout.getChildCount());
		assertFalse(mamStatus().getBoolean("Waitting", true));
		assertNotNull(mamStatus().getString("accessToken", null));
	}

	@Test
	public void handlerVersionSignsInAgainstTheSameServer() throws Exception {
		final boolean[] told = new boolean[1];
		MAMFormActivity.authListener = () -> told[0] = true;
		server.setApproveAfterMs(600000L);
		MAMFormActivity form = start(MAMFormActivity.class, "auditType", "Active", "SoftToken", "dev8");
		until(() -> form.formLayout.getChildCount() == 7);
		String[] values = { "zhangwei", "123456", "1001", "13812345678", "zhangwei@example.com" };
		for (int i = 0; i < values.length; i++) {
			((EditText) form.formLayout.getChildAt(i + 1)).setText(values[i]);
		}
		form.authButton.performClick();
		until(() -> "认证授权".contentEquals(form.authButton.getText()));
		form.passwordInput.setText("246810");
		form.authButton.performClick();
		until(() -> form.passwordInput.getVisibility() == View.GONE);
		assertEquals(2, mamStatus().getInt("status", 0));
		server.setApproveAfterMs(0L);
		form.findViewById(org.sytavik.wbpalmstar.engine.universalex.EUExUtil.getResIdID("lvRelative_Button")).performClick();
		until(() -> dialogSays("您已经完成了身份认证，感谢您使用本软件！"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(told[0]);
		assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("result", 0));
		assertEquals(mamStatus().getString("authorizeID", null), shadowOf(form).getResultIntent().getStringExtra("authorizeID"));
		MAMFormActivity.authListener = null;
	}
}
