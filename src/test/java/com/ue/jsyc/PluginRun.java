package com.ue.jsyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.LocusPassWordView;

/**
 * The page's part for tests and runs (not app code): opens the engine stand-in's browser activity,
 * calls a plug-in's JS method as the page would, and waits on the main looper for what it does.
 */
public class PluginRun {

	public final ActivityController<EBrowserActivity> controller = Robolectric.buildActivity(EBrowserActivity.class).setup();
	public final EBrowserActivity activity = controller.get();
	public final List<Intent> started = new ArrayList<Intent>();
	/** The phone's contacts. */
	public final PhoneContacts contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

	/** The phone's IMEI. */
	public static final String IMEI = "866000011112222";

	{
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// where the phone is: Nanjing
		move(32.0603, 118.7969);
	}

	/** The phone is carried to this place: the last location it knows. */
	public void move(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Plug-ins whose class is not EUEx... in plugin.&lt;name&gt;, as the engine's plug-in list names them. */
	private static final Map<String, String> NAMED = Map.of(
			"uexLockPatternEx3", "org.sytavik.wbpalmstar.plugin.uexlockpatternexe.EUExLockPatternExe3",
			"uexSYCOA", "com.mitara.appcan.UexSYCOA");

	/** The plug-in class the engine names e.g. uexEncrypt: EUEx... in plugin.&lt;name&gt; (any case). */
	@SuppressWarnings("unchecked")
	public static Class<? extends EUExBase> pluginClass(String name) throws Exception {
		if (NAMED.containsKey(name)) {
			return (Class<? extends EUExBase>) Class.forName(NAMED.get(name));
		}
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

	/** Draws the pattern ("1-2-3-6-9", dots counted row by row) on the 3x3 pattern view showing. */
	public void pattern(String dots) {
		pattern(dots, 0);
	}

	/** Draws the pattern slowly and at once (no settling first): pauseMillis pass between one dot and the next. */
	public void pattern(String dots, long pauseMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pauseMillis > 0 ? 0 : 100));
		View view = find(activity.getWindow().getDecorView(), LocusPassWordView.class);
		String[] path = dots.split("-");
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < path.length; i++) {
			int dot = Integer.parseInt(path[i]) - 1;
			float x = (dot % 3 + 0.5f) * view.getWidth() / 3;
			float y = (dot / 3 + 0.5f) * view.getHeight() / 3;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == path.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
			} else if (pauseMillis > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pauseMillis));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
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
			while ((intent = shadowOf(activity).getNextStartedService()) != null) {
				startService(intent);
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

	/** Runs a service the plug-in started, as the phone would. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws InterruptedException {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private String state() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return callbacks().size() + "/" + started.size() + "/" + (dialog != null && dialog.isShowing() ? dialog.hashCode() : 0);
	}
}
