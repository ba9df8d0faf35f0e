package org.sytavik.wbpalmstar.plugin.uexcheckversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ue.jsyc.PluginRun;
import com.ue.jsyc.ShadowApkSignatures;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

import stubs.updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowApkSignatures.class)
public class EUExCheckVersionTest {

	private static final String ON_STATUS = "javascript:if(uexCheckVersion.onStatus){uexCheckVersion.onStatus(";

	private UpdateServer server;
	private PackageManager pm;
	private PluginRun page;
	private EUExBase plugin;

	@Before
	public void setUp() throws Exception {
		server = new UpdateServer(0);
		pm = RuntimeEnvironment.getApplication().getPackageManager();
		page = new PluginRun();
		plugin = page.load("uexCheckVersion");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String versionUrl() {
		return "http://127.0.0.1:" + server.getPort() + "/version";
	}

	@Test
	public void newerVersionIsPromptedDownloadedAndHandedToTheInstaller() throws Exception {
		ShadowApkSignatures.signAsReleased(pm, "com.ue.jsyc");
		page.call(plugin, "checkVersion", versionUrl());
		page.settle(10000);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("发现新版本1.1，请下载更新", ((TextView) prompt.findViewById(EUExUtil.getResIdID("dialog_middle_msg"))).getText().toString());

		prompt.findViewById(EUExUtil.getResIdID("dialog_right_text")).performClick();
		for (int i = 0; i < 5 && page.started.isEmpty(); i++) {
			page.settle(10000);
		}
		assertEquals(1, page.started.size());
		Intent install = page.started.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).isFile());
		assertTrue(page.callbacks().isEmpty());
	}

	@Test
	public void apkIsKeptInTheAppsOwnFilesReadableByTheInstaller() throws Exception {
		ShadowApkSignatures.signAsReleased(pm, "com.ue.jsyc");
		page.call(plugin, "checkVersion", versionUrl());
		page.settle(10000);
		ShadowDialog.getLatestDialog().findViewById(EUExUtil.getResIdID("dialog_right_text")).performClick();
		for (int i = 0; i < 5 && page.started.isEmpty(); i++) {
			page.settle(10000);
		}
		File apk = new File(page.started.get(0).getData().getPath());
		assertEquals(page.activity.getFilesDir(), apk.getParentFile());
		assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
	}

	@Test
	public void cancelClosesThePromptUnlessTheUpdateIsForced() throws Exception {
		page.call(plugin, "checkVersion", versionUrl());
		page.settle(10000);
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(EUExUtil.getResIdID("dialog_left_text")).performClick();
		assertFalse(prompt.isShowing());

		server.setForceUpdate(true);
		page.call(plugin, "checkVersion", versionUrl());
		page.settle(10000);
		Dialog forced = ShadowDialog.getLatestDialog();
		forced.findViewById(EUExUtil.getResIdID("dialog_left_text")).performClick();
		assertTrue(forced.isShowing());
		assertTrue(page.started.isEmpty());
	}

	@Test
	public void sameVersionGetsNoPrompt() throws Exception {
		Shadows.shadowOf(pm).getInternalMutablePackageInfo("com.ue.jsyc").setLongVersionCode(2);
		page.call(plugin, "checkVersion", versionUrl());
		page.settle(10000);
		assertEquals(ON_STATUS + "1,'当前版本已是最新版本')}", page.callbacks().get(0));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverDownIsAnError() throws Exception {
		String url = versionUrl();
		server.stop();
		page.call(plugin, "checkVersion", url);
		page.settle(10000);
		assertEquals(ON_STATUS + "0,'检测更新出错')}", page.callbacks().get(0));
	}

	@Test
	public void downloadThatCannotConnectIsAnErrorAndClosesItsDialog() throws Exception {
		page.call(plugin, "checkVersion", versionUrl());
		page.settle(10000);
		server.stop();
		ShadowDialog.getLatestDialog().findViewById(EUExUtil.getResIdID("dialog_right_text")).performClick();
		for (int i = 0; i < 5 && page.callbacks().isEmpty(); i++) {
			page.settle(10000);
		}
		assertEquals(ON_STATUS + "0,'文件下载失败')}", page.callbacks().get(0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void apkIsRefusedUnlessSignedLikeTheInstalledApp() throws Exception {
		page.call(plugin, "checkVersion", versionUrl());
		page.settle(10000);
		ShadowDialog.getLatestDialog().findViewById(EUExUtil.getResIdID("dialog_right_text")).performClick();
		for (int i = 0; i < 5 && page.callbacks().isEmpty(); i++) {
			page.settle(10000);
		}
		assertEquals(ON_STATUS + "0,'文件下载失败')}", page.callbacks().get(0));
		assertTrue(page.started.isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
