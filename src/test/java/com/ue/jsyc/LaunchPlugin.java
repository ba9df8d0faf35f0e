package com.ue.jsyc;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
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
 * browser activity, calls the method, and then runs LaunchRun's steps on that screen and the ones
 * the plug-in starts, printing after each every callback the page got and what is showing. Its own
 * steps: "type &lt;text&gt;" (no view named so) types into the first text field of the dialog or
 * screen showing, "pattern 1-2-3-6-9" draws on the 3x3 pattern view showing, "move &lt;lat&gt;
 * &lt;lon&gt;" carries the phone there, "call &lt;method&gt; '&lt;JSON args&gt;'" calls another
 * method, as the page would. The phone has a few contacts. The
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

	@Config(application = Application.class, shadows = ShadowApkSignatures.class)
	public static class Run extends LaunchRun {

		private PluginRun page;
		private Object plugin;
		private int callbacks;

		@Override
		@Test
		public void run() throws Exception {
			String[] args = System.getProperty(LaunchPlugin.ARGS).split("\n");
			PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
			ShadowApkSignatures.signAsReleased(pm, "com.ue.jsyc");
			if (System.getProperty(INSTALLED_VERSION) != null) {
				Shadows.shadowOf(pm).getInternalMutablePackageInfo("com.ue.jsyc").setLongVersionCode(Long.getLong(INSTALLED_VERSION));
			}
			page = new PluginRun();
			// the phone's contacts book
			page.contacts.add("李娜", "13800000002");
			page.contacts.add("王强", "13800000003");
			page.contacts.add("赵敏", "13800000004");
			// the engine's window is the first screen; what the plug-in starts goes over it
			stack.add(page.controller);
			requestCodes.add(-1);
			// "platform": the engine's platform dialogs, through ErrorDialogHelper
			boolean platform = args[0].equals("platform");
			plugin = platform ? new ErrorDialogHelper(page.activity, null) : page.load(args[0]);
			String[] values = values(args.length > 2 ? args[2] : "[]");
			System.out.println("call " + plugin.getClass().getName() + "." + args[1] + (args.length > 2 ? args[2] : "[]"));
			if (platform) {
				callPlatform(plugin, args[1], values);
			} else {
				page.call((EUExBase) plugin, args[1], values);
			}
			settle();
			steps(Arrays.asList(args).subList(Math.min(3, args.length), args.length));
		}

		/** The plug-in mode's own steps: call, pattern, move, and type with only a text. */
		@Override
		int step(List<String> steps, int i) throws Exception {
			String step = steps.get(i);
			if (step.equals("call")) {
				String method = steps.get(++i);
				String json = i + 1 < steps.size() && steps.get(i + 1).startsWith("[") ? steps.get(++i) : "[]";
				System.out.println("> call " + method + " " + json);
				page.call((EUExBase) plugin, method, values(json));
			} else if (step.equals("pattern")) {
				System.out.println("> pattern " + steps.get(++i));
				page.pattern(steps.get(i));
			} else if (step.equals("move")) {
				System.out.println("> move " + steps.get(i + 1) + " " + steps.get(i + 2));
				page.move(Double.parseDouble(steps.get(++i)), Double.parseDouble(steps.get(++i)));
			} else if (step.equals("type") && !named(steps.get(i + 1))) {
				// "type <text>": into the first text field of the dialog showing, else of the screen
				System.out.println("> type " + steps.get(++i));
				Dialog shown = ShadowDialog.getLatestDialog();
				first((shown != null && shown.isShowing() ? shown.getWindow() : top().getWindow()).getDecorView(), EditText.class, v -> true).setText(steps.get(i));
			}
			return i;
		}

		/** The callbacks the page got, then what is showing. */
		@Override
		void print() throws Exception {
			List<String> all = page.callbacks();
			for (; callbacks < all.size(); callbacks++) {
				System.out.println("  callback: " + all.get(callbacks));
			}
			super.print();
		}

		private boolean named(String name) {
			try {
				return find(name) != null;
			} catch (IllegalArgumentException e) {
				return false;
			}
		}

		private static String[] values(String json) throws Exception {
			JSONArray params = new JSONArray(json);
			String[] values = new String[params.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = params.getString(i);
			}
			return values;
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
	}
}
