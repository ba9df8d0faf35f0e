package org.sytavik.wbpalmstar.platform.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.platform.mam.PolicyActivity;
import org.sytavik.wbpalmstar.platform.push.PushService;

import stubs.updateserver.UpdateServer;

/** The platform's dialogs as the engine calls them through ErrorDialogHelper, and the push back-off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformDialogsTest {

	private EBrowserActivity engine;

	@Before
	public void setUp() {
		engine = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void offlineNoticeAndFatalMessage() throws Exception {
		Dialog loading = new Dialog(engine);
		loading.show();
		ErrorDialogHelper helper = new ErrorDialogHelper(engine, loading);
		helper.showOffline();
		AlertDialog offline = latest();
		assertEquals("您的应用只能访问离线资源", message(offline));
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offline.isShowing());
		assertFalse(loading.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		helper.showMessage("应用已被停用");
		AlertDialog fatal = latest();
		assertEquals("应用已被停用", message(fatal));
		fatal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void authTimeoutReopensTheSignInGate() throws Exception {
		ErrorDialogHelper helper = new ErrorDialogHelper(engine, null);
		helper.showAuthTimeout("dev1");
		AlertDialog timeout = latest();
		assertEquals("您的应用功能将受到限制", message(timeout));
		timeout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent gate = nextStarted();
		assertEquals(PolicyActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals("dev1", gate.getStringExtra("SoftToken"));
		assertEquals("InCourseOf", gate.getStringExtra("authType"));
		helper.showAuthTimeout("key", "user1", "dev2");
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dev2", nextStarted().getStringExtra("SoftToken"));
		helper.showAuthTimeout("key", "user1", "dev2");
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void simpleUpdatePromptDownloadsAndReleasesTheWaiter() throws Exception {
		UpdateServer updates = new UpdateServer(0);
		final String url = "http://127.0.0.1:" + updates.getPort() + "/apk/jsyc-1.1.apk";
		final ErrorDialogHelper helper = new ErrorDialogHelper(engine, null);
		try {
			for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
				Thread checker = new Thread() {
					public void run() {
						try {
							helper.promptUpdate(null, url);
						} catch (InterruptedException e) {
						}
					}
				};
				checker.start();
				until(() -> latest() != null && latest().isShowing() && message(latest()).equals("发现新版本,是否升级?"));
				latest().getButton(button).performClick();
				until(() -> !checker.isAlive());
			}
			Intent install = nextStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(2500, new File(install.getData().getPath()).length());
			assertNull(nextStarted());
		} finally {
			updates.stop();
		}
	}

	@Test
	public void customUpdateAlertForcedOptionalAndSilent() throws Exception {
		UpdateServer updates = new UpdateServer(0);
		String url = "http://127.0.0.1:" + updates.getPort() + "/apk/jsyc-1.1.apk";
		ErrorDialogHelper helper = new ErrorDialogHelper(engine, null);
		try {
			UpdateInfo info = new UpdateInfo();
			info.forceUpdate = true;
			helper.showUpdate(info, url, 0);
			latest();
			assertEquals(View.GONE, helper.rightButton.getVisibility());
			assertEquals("当前版本已停止使用,请升级后继续使用。", helper.contentView.getText().toString());
			helper.leftButton.performClick();
			assertEquals(View.VISIBLE, helper.progressBar.getVisibility());
			assertEquals(View.GONE, helper.buttonLayout.getVisibility());
			until(() -> !helper.alertDialog.isShowing());
			assertEquals(100, helper.progressBar.getProgress());
			assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

			info.forceUpdate = false;
			info.savePath = engine.getCacheDir().getPath();
			info.fileName = "update.apk";
			helper.showUpdate(info, url, 1);
			latest();
			assertEquals(View.VISIBLE, helper.rightButton.getVisibility());
			helper.rightButton.performClick();
			assertFalse(helper.alertDialog.isShowing());
			helper.startUpdate(info, url, 1);
			File saved = new File(info.savePath, info.fileName);
			until(() -> saved.length() == 2500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(nextStarted());
		} finally {
			updates.stop();
		}
	}

	@Test
	public void pushPollBacksOffStepByStep() {
		PushService push = Robolectric.buildService(PushService.class, new Intent().putExtra("type", 1)).create().startCommand(0, 1).get();
		assertEquals(120000, push.interval);
		BackoffTimerTask task = new BackoffTimerTask(push);
		for (int expected : new int[] { 900000, 1800000, 3600000, 7200000, 7200000 }) {
			task.run();
			assertEquals(expected, push.interval);
		}
		assertEquals(5, push.polls);
		// switched off, the first step is not taken
		push.onStartCommand(new Intent().putExtra("type", 0), 0, 2);
		push.interval = 120000;
		task.run();
		assertEquals(120000, push.interval);
	}

	@Test
	public void engineEventShowsTheHeldErrorAndHandsOnItsData() {
		ErrorDialogHelper helper = new ErrorDialogHelper(engine, null);
		Dialog error = new AlertDialog.Builder(engine).setMessage("网络错误").create();
		helper.showOnEvent(error, "page-data");
		engine.onEvent(2);
		assertFalse(error.isShowing());
		engine.onEvent(3);
		assertTrue(error.isShowing());
		helper.notifyPlatform();
		shadowOf(Looper.getMainLooper()).idle();
		String log = ShadowLog.getLogsForTag("EBrowserActivity").toString();
		assertTrue(log, log.contains("event data: page-data") && log.contains("platform event"));
	}
}
