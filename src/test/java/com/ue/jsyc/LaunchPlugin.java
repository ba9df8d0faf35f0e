package com.ue.jsyc;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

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
import org.sytavik.wbpalmstar.platform.analytics.ErrorDialogHelper;

import stubs.emmserver.EMMServer;
import stubs.mdmserver.MDMServer;
import stubs.oaserver.OAServer;
import stubs.updateserver.UpdateServer;

/**
 * The launcher's plug-in mode (not app code), handed "plugin ..." by LaunchMain:
 *   &lt;name&gt; &lt;method&gt; '&lt;JSON array of string args&gt;' [step]...
 * creates the plug-in as the engine does (e.g. uexEncrypt: EUExEncrypt) in the engine stand-in's
 * browser activity, calls the method, and prints every callback the page gets, each dialog shown,
 * each activity started and the texts of the plug-in's views. Steps: "click &lt;shown text&gt;" taps a
 * text of the showing dialog or window, "type &lt;text&gt;" types into its first text field, "pattern 1-2-3-6-9" draws on the 3x3 pattern view showing,
 * "call &lt;method&gt; '&lt;JSON args&gt;'" calls another method, as the page would. The
 * update server stand-in runs on 127.0.0.1:UPDATE_PORT meanwhile, the EMM server stand-in on
 * 127.0.0.1:EMM_PORT (uexEMM's widget_startup_report_host).
 */
public class LaunchPlugin {

	static final String ARGS = "launchplugin.args";
	public static final int UPDATE_PORT = 18090;
	public static final int EMM_PORT = 18110;
	/** -Dinstalled.versionCode=N: the phone has version N of the app installed (the manifest's otherwise). */
	static final String INSTALLED_VERSION = "installed.versionCode";

	public static void main(String[] args) throws Exception {
		System.setProperty(ARGS, String.join("\n", args));
		UpdateServer server = new UpdateServer(UPDATE_PORT);
		EMMServer emm = new EMMServer(EMM_PORT);
		MDMServer mdm = new MDMServer(MDMServer.PORT);
		OAServer oa = OAServer.start();
		Result result = JUnitCore.runClasses(Run.class);
		server.stop();
		emm.stop();
		mdm.stop();
		oa.stop();
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(application = Application.class, shadows = { ShadowApkSignatures.class, ShadowLocalActivities.class })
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
			// "platform": the engine's platform dialogs, through ErrorDialogHelper
			boolean platform = args[0].equals("platform");
			Object plugin = platform ? new ErrorDialogHelper(page.activity, null) : page.load(args[0]);
			JSONArray params = new JSONArray(args.length > 2 ? args[2] : "[]");
			String[] values = new String[params.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = params.getString(i);
			}
			System.out.println("call " + plugin.getClass().getName() + "." + args[1] + params);
			if (platform) {
				callPlatform(plugin, args[1], values);
			} else {
				page.call((EUExBase) plugin, args[1], values);
			}
			for (int step = 3; ; step += 2) {
				page.settle(10000);
				print(page);
				if (step + 1 >= args.length) {
					break;
				}
				System.out.println(args[step] + " " + args[step + 1]);
				if (args[step].equals("click")) {
					Dialog shown = ShadowDialog.getLatestDialog();
					View root = shown != null && shown.isShowing() ? shown.getWindow().getDecorView() : page.activity.getWindow().getDecorView();
					find(root, args[step + 1]).performClick();
				} else if (args[step].equals("type")) {
					Dialog shown = ShadowDialog.getLatestDialog();
					View root = shown != null && shown.isShowing() ? shown.getWindow().getDecorView() : page.activity.getWindow().getDecorView();
					firstEditText(root).setText(args[step + 1]);
				} else if (args[step].equals("pattern")) {
					page.pattern(args[step + 1]);
				} else if (args[step].equals("call")) {
					String method = args[step + 1];
					params = new JSONArray(step + 2 < args.length ? args[++step + 1] : "[]");
					values = new String[params.length()];
					for (int i = 0; i < values.length; i++) {
						values[i] = params.getString(i);
					}
					page.call((EUExBase) plugin, method, values);
				}
			}
		}

		/** Calls the helper's method of that name and arity on a thread of its own (some wait for the user). */
		private static void callPlatform(Object helper, String name, String[] values) {
			for (Method m : helper.getClass().getMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == values.length) {
					Object[] params = new Object[values.length];
					for (int i = 0; i < values.length; i++) {
						Class<?> type = m.getParameterTypes()[i];
						params[i] = type == String.class ? values[i] : type == int.class ? Integer.valueOf(values[i]) : new Gson().fromJson(values[i], type);
					}
					new Thread(() -> {
						try {
							m.invoke(helper, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}).start();
					return;
				}
			}
			throw new IllegalArgumentException("no method " + name);
		}

		private int callbacks;
		private int intents;
		private Dialog dialog;
		private List<String> windowTexts = new ArrayList<String>();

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
			List<String> window = new ArrayList<String>();
			texts(page.activity.getWindow().getDecorView(), window);
			if (!window.equals(windowTexts)) {
				windowTexts = window;
				System.out.println("  window: " + window);
			}
			for (; intents < page.started.size(); intents++) {
				Intent intent = page.started.get(intents);
				System.out.println("  started: " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString() + " " + intent.getType()));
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

		private static EditText firstEditText(View view) {
			if (view instanceof EditText) {
				return (EditText) view;
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
			return null;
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
