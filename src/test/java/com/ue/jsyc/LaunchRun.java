package com.ue.jsyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;

import com.ue.oa.email.MailServer;

import stubs.mamserver.MAMServer;
import stubs.oaserver.OAServer;

/**
 * The phone's part for runs (not app code; started by LaunchMain). Starts the stand-in OA server,
 * then the manifest's launcher activity, or "start <activity-class> [key=value ...]" as am start
 * does; then the steps "type <view-id-name> <text>", "click <view-id-name or shown text>", "back",
 * "swipe" (to the next page of the pager showing), "scroll" (the list showing down a window) and "nfc <tag id in hex>" (a tag touched to the phone). After the start and each step it follows the
 * activities started and finished and prints what is showing, with a PNG of the window under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowLocalActivities.class, ShadowLocalActivities.Tabs.class, ShadowLocalActivities.Host.class, ShadowLocalActivities.Spec.class })
public class LaunchRun {

	static final String ARGS = "launch.args";
	/** -Ddevice.state=1: the OA server keeps this phone locked (2: wiped and locked, 0: in use). */
	static final String DEVICE_STATE = "device.state";
	/** The chat server's port (OpenfireClient.PORT in the config asset). */
	static final int CHAT_PORT = 5222;

	/** Open activities, the top one showing; each with the request code it was started for. */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final List<Integer> requestCodes = new ArrayList<>();
	private OAServer server;
	private int screens;
	private int toasts;
	private final Set<Notification> notifications = new HashSet<>();
	/** After the Home key: the app runs in the background until a screen of it is opened again. */
	private boolean home;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The phone's network while the "network off" step has it switched off. */
	private android.net.NetworkInfo network;

	@Test
	public void run() throws Exception {
		server = OAServer.start();
		System.out.println("OA server: " + server.getRootUrl());
		MailServer.start(true);
		System.out.println("Mail server: 127.0.0.1 SMTP 25, POP3 110, IMAP 143");
		Application app = RuntimeEnvironment.getApplication();
		// the MAM server stand-in on the port of the mam_host resource
		MAMServer mam = MAMServer.start(URI.create(app.getString(app.getResources().getIdentifier("mam_host", "string", app.getPackageName()))).getPort());
		System.out.println("MAM server: " + mam.getUrl());
		if (System.getProperty(DEVICE_STATE) != null) {
			// as the administrator does: the state the app's device lock polls for
			com.ue.oa.util.HttpUtilEx.getContent(app, "deviceAction=setDeviceState&DEVICE_ID=" + com.ue.asf.device.util.Device.getDeviceId(app)
					+ "&DEVICE_STATE=" + System.getProperty(DEVICE_STATE), false, null);
		}
		XmppServer.start(CHAT_PORT);
		// a phone with NFC switched on
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
		shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		System.out.println("XMPP server: 127.0.0.1:" + CHAT_PORT + " (Vysper), an account per seeded user");
		String args = System.getProperty(ARGS, "");
		List<String> steps = new ArrayList<>(args.isEmpty() ? List.of() : Arrays.asList(args.split("\n")));
		Intent intent;
		if (!steps.isEmpty() && steps.get(0).equals("start")) {
			intent = new Intent().setClassName(app, steps.get(1));
			steps = steps.subList(2, steps.size());
			while (!steps.isEmpty() && steps.get(0).contains("=")) {
				extra(intent, steps.get(0));
				steps = steps.subList(1, steps.size());
			}
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		System.out.println("Starting " + intent.getComponent().getClassName());
		if (intent.getComponent().getClassName().startsWith("org.sytavik.")) {
			// the engine's window starts its platform's screens for a result
			open(new Intent(app, EBrowserActivity.class), -1);
			open(intent, 0);
		} else {
			open(intent, -1);
		}
		settle();
		steps(steps);
	}

	/** Runs the steps on the screens open, each followed by settle() and its print. */
	void steps(List<String> steps) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < steps.size() && !stack.isEmpty(); i++) {
			String step = steps.get(i);
			int last = step(steps, i);
			if (last > i) {
				i = last;
				settle();
				continue;
			}
			System.out.println("> " + step + (step.matches("back|swipe|scroll|home|notification|alarm") ? "" : " " + steps.get(i + 1))
					+ (step.equals("type") || step.equals("form") || step.equals("chat-as") ? " " + steps.get(i + 2) : "") + (step.equals("chat-as") ? " " + steps.get(i + 3) : ""));
			if (step.equals("type")) {
				// as a tap on the field does first: it takes the focus
				TextView field = (TextView) field(find(steps.get(++i)), steps.get(i));
				field.requestFocus();
				field.setText(steps.get(++i));
			} else if (step.equals("form")) {
				if (!PageRun.type(top().getWindow().getDecorView(), steps.get(++i), steps.get(++i))) {
					throw new IllegalArgumentException("no page field " + steps.get(i - 1));
				}
			} else if (step.equals("click")) {
				click(find(steps.get(++i)));
			} else if (step.equals("home")) {
				// the Home key: the screen showing stops, the app runs on in the background
				stack.get(stack.size() - 1).pause().stop();
				foreground(false);
			} else if (step.equals("notification")) {
				// a tap on the newest notification
				List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
				shown.get(shown.size() - 1).contentIntent.send();
			} else if (step.equals("alarm")) {
				// the clock reaches the next alarm set for a time of day: it goes off
				org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = null;
				for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(
						(android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
					if (a.type == android.app.AlarmManager.RTC_WAKEUP && a.triggerAtTime > System.currentTimeMillis()
							&& (alarm == null || a.triggerAtTime < alarm.triggerAtTime)) {
						alarm = a;
					}
				}
				System.out.println("  alarm at " + new java.util.Date(alarm.triggerAtTime));
				alarm.operation.send();
			} else if (step.equals("chat-as")) {
				ChatUser.as(steps.get(++i), CHAT_PORT).say(steps.get(++i), steps.get(++i), server.getRootUrl());
			} else if (step.equals("back")) {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (step.equals("nfc")) {
				// a tag (its id in hex) touched to the phone: its NDEF intent goes to the screen showing
				byte[] id = new java.math.BigInteger("1" + steps.get(++i), 16).toByteArray();
				android.nfc.Tag tag = null;
				for (java.lang.reflect.Method m : android.nfc.Tag.class.getMethods()) {
					if (m.getName().equals("createMockTag")) {
						Object[] a = { Arrays.copyOfRange(id, 1, id.length), new int[] { 6 }, new android.os.Bundle[] { new android.os.Bundle() }, 0L };
						tag = (android.nfc.Tag) m.invoke(null, Arrays.copyOf(a, m.getParameterCount()));
					}
				}
				stack.get(stack.size() - 1).newIntent(new Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag));
			} else if (step.equals("network")) {
				// the phone's data connection switched off (airplane mode) or on again
				android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
				network = network != null ? network : cm.getActiveNetworkInfo();
				shadowOf(cm).setActiveNetworkInfo(steps.get(++i).equals("off") ? null : network);
			} else if (step.equals("wait")) {
				// the time passes on the phone's clock too: the app's alarms of any type go off as they
				// come due (a repeating one is set again for its next time), their services start
				android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
				for (int t = 10 * Integer.parseInt(steps.get(++i)); t > 0; t--) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
						if (a.triggerAtTime <= (a.type <= android.app.AlarmManager.RTC ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime())) {
							shadowOf(am).fireAlarm(a);
						}
					}
					services();
				}
			} else if (step.equals("scroll")) {
				// a swipe up on the list showing: its rows below the window come into view (at its end, nothing)
				AbsListView list = first(top().getWindow().getDecorView(), AbsListView.class,
						v -> v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()) && v.canScrollVertically(1));
				if (list != null) {
					list.scrollListBy(list.getHeight() - list.getPaddingBottom());
				}
			} else if (step.equals("swipe")) {
				ViewPager pager = first(top().getWindow().getDecorView(), ViewPager.class, View::isShown);
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			} else if (step.equals("start")) {
				// am start while the app runs: the named activity over the one showing
				Intent next = new Intent().setClassName(app, steps.get(++i));
				for (; i + 1 < steps.size() && steps.get(i + 1).matches("[\\w.]+=.*"); i++) {
					extra(next, steps.get(i + 1));
				}
				open(next, -1);
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			settle();
		}
	}

	/** A step of another mode (plug-in mode's): its last index, or i when it is none. */
	int step(List<String> steps, int i) throws Exception {
		return i;
	}

	/** An extra as am start gives it, key=value; NAME.KEY=value goes into the Bundle extra NAME. */
	private static void extra(Intent intent, String step) {
		String[] kv = step.split("=", 2);
		String[] bk = kv[0].split("\\.", 2);
		if (bk.length == 2) {
			android.os.Bundle b = intent.hasExtra(bk[0]) ? intent.getBundleExtra(bk[0]) : new android.os.Bundle();
			b.putString(bk[1], kv[1]);
			intent.putExtra(bk[0], b);
		} else {
			intent.putExtra(kv[0], kv[1]);
		}
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent, int requestCode) throws Exception {
		if (!stack.isEmpty() && !home) {
			stack.get(stack.size() - 1).pause().stop();
		}
		foreground(true);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
	}

	/** Runs the main looper and follows started/finished activities until things stay quiet. */
	void settle() throws Exception {
		ShadowActivity.IntentForResult next;
		for (int quiet = 0, n = 0; quiet < 20 && n < 800; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (!stack.isEmpty()) {
				PageRun.step(top().getWindow().getDecorView());
			}
			Thread.sleep(75);
			quiet = appThreadsBusy() ? 0 : quiet + 1;
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					Intent result = shadowOf(a).getResultIntent();
					System.out.println("  " + a.getClass().getSimpleName() + " finished"
							+ (result != null ? ", result " + shadowOf(a).getResultCode() + " " + result.getExtras() : ""));
					boolean wasTop = i == stack.size() - 1;
					ActivityController<? extends Activity> c = stack.remove(i);
					(wasTop ? c.pause().stop() : c).destroy();
					int requestCode = requestCodes.remove(i);
					if (wasTop && i > 0) {
						Activity back = stack.get(i - 1).get();
						if (requestCode >= 0) {
							ShadowActivity sa = shadowOf(a);
							// by the request code, as the phone does (a screen may change its own intent)
							shadowOf(back).callOnActivityResult(requestCode, sa.getResultCode(), sa.getResultIntent());
						}
						stack.get(i - 1).restart().resume();
					}
					quiet = 0;
				}
			}
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() == null) {
					// another app's screen (dialer, messages): only shown as asked for
					System.out.println("  started " + next.intent.getAction() + " " + next.intent.getDataString());
					continue;
				}
				System.out.println("  started " + next.intent.getComponent().getClassName());
				open(next.intent, next.requestCode);
				quiet = 0;
			}
			if (services()) {
				quiet = 0;
			}
			if (stack.isEmpty()) {
				System.out.println("No activity left.");
				return;
			}
		}
		print();
	}

	/** Runs the services started: as the phone does, each is created once, then each start is a start command. */
	private boolean services() throws Exception {
		Intent service;
		boolean started = false;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
			}
			services.get(name).withIntent(service).startCommand(0, services.size());
			started = true;
		}
		return started;
	}

	/** True while a background thread runs app code (a task, a request, a sync). */
	private static boolean appThreadsBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() != Thread.currentThread()) {
				for (StackTraceElement f : e.getValue()) {
					// the platform's tasks also count while they sleep between polls (not while they wait for the user)
					if ((f.getClassName().startsWith("com.ue.") || f.getClassName().startsWith("xsf.") || f.getClassName().startsWith("org.sytavik.wbpalmstar.plugin."))
							&& e.getKey().getState() == Thread.State.RUNNABLE
							|| f.getClassName().startsWith("org.sytavik.wbpalmstar.platform.") && e.getKey().getState() != Thread.State.WAITING) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The app's process in the foreground, or in the background after the Home key. */
	private void foreground(boolean foreground) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		home = !foreground;
	}

	void print() throws Exception {
		Activity a = top();
		for (Notification n : shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (notifications.add(n)) {
				System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
			}
		}
		if (home) {
			System.out.println("Showing the home screen (the app runs in the background)");
			return;
		}
		StringBuilder texts = new StringBuilder();
		texts(a.getWindow().getDecorView(), texts);
		System.out.println("Showing activity: " + a.getClass().getName() + " texts=" + texts + PageRun.texts(a.getWindow().getDecorView()));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			StringBuilder dt = new StringBuilder();
			texts(d.getWindow().getDecorView(), dt);
			System.out.println("  dialog: " + dt);
		}
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			StringBuilder pt = new StringBuilder();
			texts(p.getContentView(), pt);
			System.out.println("  popup: " + pt);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = a.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File file = new File("target/screens", String.format("%02d-%s.png", ++screens, a.getClass().getSimpleName()));
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  screen: " + file);
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** A shown view by id name, else by its shown text; a showing dialog is searched first. */
	View find(String name) {
		List<View> roots = new ArrayList<>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			roots.add(d.getWindow().getDecorView());
		}
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			roots.add(p.getContentView());
		}
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			for (String pkg : new String[] { top().getPackageName(), "android" }) {
				int id = top().getResources().getIdentifier(name, "id", pkg);
				View v = id == 0 ? null : shown(root, id, null);
				if (v != null) {
					return v;
				}
			}
			View v = shown(root, 0, name);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no shown view named or showing \"" + name + "\"");
	}

	/** The view found; when it was found as a label (its shown text), the first text field after it. */
	private View field(View v, String name) {
		if (v instanceof EditText || !(v instanceof TextView) || !name.contentEquals(((TextView) v).getText())) {
			return v;
		}
		List<View> all = new ArrayList<>();
		flatten(top().getWindow().getDecorView(), all);
		for (int i = all.indexOf(v); !(v instanceof EditText) && i >= 0 && i + 1 < all.size(); ) {
			v = all.get(++i);
		}
		return v;
	}

	private static void flatten(View v, List<View> out) {
		out.add(v);
		for (int i = 0; v instanceof ViewGroup && v.isShown() && i < ((ViewGroup) v).getChildCount(); i++) {
			flatten(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The first shown view with this id (or, with id 0, showing this text). */
	private static View shown(View v, int id, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (id != 0 ? v.getId() == id : v instanceof TextView && (text.contentEquals(((TextView) v).getText())
				|| v instanceof EditText && text.equals(String.valueOf(((TextView) v).getHint())))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the type, in the tree under v, that passes the test. */
	static <T extends View> T first(View v, Class<T> type, java.util.function.Predicate<View> test) {
		if (type.isInstance(v) && test.test(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view, or the first clickable view or list row holding it. */
	private static void click(View v) {
		for (View child = v; child != null; ) {
			if (child.isClickable()) {
				child.performClick();
				return;
			}
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int pos = list.getPositionForView(child);
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				return;
			}
			child = child.getParent() instanceof View ? (View) child.getParent() : null;
		}
		v.performClick();
	}
}
