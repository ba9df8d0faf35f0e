package com.ue.jsyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/**
 * The phone's part for runs (not app code; started by LaunchMain). Starts the stand-in OA server,
 * then the manifest's launcher activity, or "start <activity-class> [key=value ...]" as am start
 * does; then the steps "type <view-id-name> <text>", "click <view-id-name or shown text>", "back"
 * and "swipe" (to the next page of the pager showing). After the start and each step it follows the
 * activities started and finished and prints what is showing, with a PNG of the window under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {

	static final String ARGS = "launch.args";

	/** Open activities, the top one showing; each with the request code it was started for. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private int screens;
	private int toasts;

	@Test
	public void run() throws Exception {
		OAServer server = OAServer.start();
		System.out.println("OA server: " + server.getRootUrl());
		Application app = RuntimeEnvironment.getApplication();
		String args = System.getProperty(ARGS, "");
		List<String> steps = new ArrayList<>(args.isEmpty() ? List.of() : Arrays.asList(args.split("\n")));
		Intent intent;
		if (!steps.isEmpty() && steps.get(0).equals("start")) {
			intent = new Intent().setClassName(app, steps.get(1));
			steps = steps.subList(2, steps.size());
			while (!steps.isEmpty() && steps.get(0).contains("=")) {
				String[] kv = steps.get(0).split("=", 2);
				intent.putExtra(kv[0], kv[1]);
				steps = steps.subList(1, steps.size());
			}
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		System.out.println("Starting " + intent.getComponent().getClassName());
		open(intent, -1);
		settle();
		for (int i = 0; i < steps.size() && !stack.isEmpty(); i++) {
			String step = steps.get(i);
			System.out.println("> " + step + (step.equals("back") || step.equals("swipe") ? "" : " " + steps.get(i + 1))
					+ (step.equals("type") ? " " + steps.get(i + 2) : ""));
			if (step.equals("type")) {
				((TextView) find(steps.get(++i))).setText(steps.get(++i));
			} else if (step.equals("click")) {
				click(find(steps.get(++i)));
			} else if (step.equals("back")) {
				top().onBackPressed();
			} else if (step.equals("swipe")) {
				ViewPager pager = pager(top().getWindow().getDecorView());
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			settle();
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent, int requestCode) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
	}

	/** Runs the main looper and follows started/finished activities until things stay quiet. */
	private void settle() throws Exception {
		ShadowActivity.IntentForResult next;
		for (int quiet = 0, n = 0; quiet < 20 && n < 800; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(75);
			quiet = appThreadsBusy() ? 0 : quiet + 1;
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing()) {
					System.out.println("  " + a.getClass().getSimpleName() + " finished");
					boolean wasTop = i == stack.size() - 1;
					ActivityController<? extends Activity> c = stack.remove(i);
					(wasTop ? c.pause().stop() : c).destroy();
					int requestCode = requestCodes.remove(i);
					if (wasTop && i > 0) {
						Activity back = stack.get(i - 1).get();
						if (requestCode >= 0) {
							ShadowActivity sa = shadowOf(a);
							shadowOf(back).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
						}
						stack.get(i - 1).restart().resume();
					}
					quiet = 0;
				}
			}
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
				System.out.println("  started " + next.intent.getComponent().getClassName());
				open(next.intent, next.requestCode);
				quiet = 0;
			}
			if (stack.isEmpty()) {
				System.out.println("No activity left.");
				return;
			}
		}
		print();
	}

	/** True while a background thread runs app code (a task, a request, a sync). */
	private static boolean appThreadsBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() != Thread.currentThread() && e.getKey().getState() == Thread.State.RUNNABLE) {
				for (StackTraceElement f : e.getValue()) {
					if (f.getClassName().startsWith("com.ue.") || f.getClassName().startsWith("xsf.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void print() throws Exception {
		Activity a = top();
		StringBuilder texts = new StringBuilder();
		texts(a.getWindow().getDecorView(), texts);
		System.out.println("Showing activity: " + a.getClass().getName() + " texts=" + texts);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			StringBuilder dt = new StringBuilder();
			texts(d.getWindow().getDecorView(), dt);
			System.out.println("  dialog: " + dt);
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
	private View find(String name) {
		List<View> roots = new ArrayList<>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			roots.add(d.getWindow().getDecorView());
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

	/** The first shown view with this id (or, with id 0, showing this text). */
	private static View shown(View v, int id, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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

	/** The first shown pager: a swipe to the left shows its next page. */
	private static ViewPager pager(View v) {
		if (v instanceof ViewPager && v.isShown()) {
			return (ViewPager) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ViewPager found = pager(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view, or the first clickable view or list row holding it. */
	private static void click(View v) {
		for (View child = v; child != null; ) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int pos = list.getPositionForView(child);
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (child.isClickable()) {
				child.performClick();
				return;
			}
			child = child.getParent() instanceof View ? (View) child.getParent() : null;
		}
		v.performClick();
	}
}
