package com.ue.jsyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

/**
 * The page's part for tests and runs (not app code): opens the engine stand-in's browser activity,
 * calls a plug-in's JS method as the page would, and waits on the main looper for what it does.
 */
public class PluginRun {

	public final ActivityController<EBrowserActivity> controller = Robolectric.buildActivity(EBrowserActivity.class).setup();
	public final EBrowserActivity activity = controller.get();
	public final List<Intent> started = new ArrayList<Intent>();

	/** The plug-in class the engine names e.g. uexEncrypt: EUEx... in plugin.&lt;name&gt; (any case). */
	@SuppressWarnings("unchecked")
	public static Class<? extends EUExBase> pluginClass(String name) throws Exception {
		String[] packages = { name, name.toLowerCase() };
		for (String pkg : packages) {
			String path = "org/sytavik/wbpalmstar/plugin/" + pkg;
			for (Enumeration<URL> dirs = PluginRun.class.getClassLoader().getResources(path); dirs.hasMoreElements();) {
				URL dir = dirs.nextElement();
				String[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).list() : null;
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].endsWith(".class") && files[i].indexOf('$') < 0) {
						Class<?> cls = Class.forName(path.replace('/', '.') + "." + files[i].replace(".class", ""));
						if (EUExBase.class.isAssignableFrom(cls)) {
							return (Class<? extends EUExBase>) cls;
						}
					}
				}
			}
		}
		throw new ClassNotFoundException("no plug-in " + name);
	}

	public EUExBase load(String name) throws Exception {
		return activity.loadPlugin(pluginClass(name));
	}

	public void call(EUExBase plugin, String method, String... args) throws Exception {
		plugin.getClass().getMethod(method, String[].class).invoke(plugin, (Object) args);
	}

	public List<String> callbacks() {
		return activity.getBrowserView().getCallbacks();
	}

	/**
	 * Runs the main looper until something the page or the user sees has happened (a callback, a
	 * dialog, a started activity) and nothing more happens for a moment, or the time is up.
	 */
	public void settle(long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		String first = state();
		String last = first;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
				started.add(intent);
			}
			String now = state();
			if (!now.equals(last)) {
				last = now;
				quietSince = System.currentTimeMillis();
			} else if (!now.equals(first) && System.currentTimeMillis() - quietSince > 500) {
				return;
			}
			Thread.sleep(20);
		}
	}

	private String state() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return callbacks().size() + "/" + started.size() + "/" + (dialog != null && dialog.isShowing() ? dialog.hashCode() : 0);
	}
}
