package com.ue.jsyc;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

import stubs.updateserver.UpdateServer;

/**
 * The launcher's plug-in mode (not app code), handed "plugin ..." by LaunchMain:
 *   &lt;name&gt; &lt;method&gt; '&lt;JSON array of string args&gt;' [click &lt;shown text&gt;]...
 * creates the plug-in as the engine does (e.g. uexEncrypt: EUExEncrypt) in the engine stand-in's
 * browser activity, calls the method, and prints every callback the page gets, each dialog shown
 * and each activity started; "click" taps a text of the showing dialog, as a user would. The
 * update server stand-in runs on 127.0.0.1:UPDATE_PORT meanwhile.
 */
public class LaunchPlugin {

	static final String ARGS = "launchplugin.args";
	public static final int UPDATE_PORT = 18090;
	/** -Dinstalled.versionCode=N: the phone has version N of the app installed (the manifest's otherwise). */
	static final String INSTALLED_VERSION = "installed.versionCode";

	public static void main(String[] args) throws Exception {
		System.setProperty(ARGS, String.join("\n", args));
		UpdateServer server = new UpdateServer(UPDATE_PORT);
		Result result = JUnitCore.runClasses(Run.class);
		server.stop();
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(application = Application.class, shadows = ShadowApkSignatures.class)
	public static class Run {

		@Test
		public void run() throws Exception {
			String[] args = System.getProperty(ARGS).split("\n");
			PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
			ShadowApkSignatures.signAsReleased(pm, "com.ue.jsyc");
			if (System.getProperty(INSTALLED_VERSION) != null) {
				Shadows.shadowOf(pm).getInternalMutablePackageInfo("com.ue.jsyc").setLongVersionCode(Long.getLong(INSTALLED_VERSION));
			}
			PluginRun page = new PluginRun();
			EUExBase plugin = page.load(args[0]);
			JSONArray params = new JSONArray(args.length > 2 ? args[2] : "[]");
			String[] values = new String[params.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = params.getString(i);
			}
			System.out.println("call " + plugin.getClass().getName() + "." + args[1] + params);
			page.call(plugin, args[1], values);
			for (int step = 3; ; step += 2) {
				page.settle(10000);
				print(page);
				if (step + 1 >= args.length || !args[step].equals("click")) {
					break;
				}
				System.out.println("click " + args[step + 1]);
				find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), args[step + 1]).performClick();
			}
		}

		private int callbacks;
		private int intents;
		private Dialog dialog;

		/** Prints what happened since the last print. */
		private void print(PluginRun page) {
			List<String> all = page.callbacks();
			for (; callbacks < all.size(); callbacks++) {
				System.out.println("  callback: " + all.get(callbacks));
			}
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != null && latest.isShowing() && latest != dialog) {
				dialog = latest;
				List<String> texts = new ArrayList<String>();
				texts(latest.getWindow().getDecorView(), texts);
				System.out.println("  dialog: " + texts);
			}
			for (; intents < page.started.size(); intents++) {
				Intent intent = page.started.get(intents);
				System.out.println("  started: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType());
			}
		}

		private static void texts(View view, List<String> out) {
			if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
				out.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}

		private static View find(View view, String text) {
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
				return view;
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}
}
