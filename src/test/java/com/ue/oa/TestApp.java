package com.ue.oa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.oaserver.OAServer;

/** What the app's tests share: the stand-in OA server the app is pointed at, and the main looper run while worker threads talk to it. */
public final class TestApp {

	private TestApp() {
	}

	/** Starts the stand-in OA server on a free port and points the app's server addresses at it. */
	public static OAServer serve() throws IOException {
		OAServer server = OAServer.start(0);
		OAApplication.ROOT_URL = server.getRootUrl();
		ASFApplication.SERVER_BASE_URL = OAApplication.ROOT_URL + Feature.PROJECT_NAME;
		OAApplication.FLOW_URL = OAApplication.ROOT_URL + "DsoaMobile/";
		OAApplication.USER_ICON_URL = ASFApplication.SERVER_BASE_URL + "upload/mobile/photo/";
		EzwebClient.WEATHER_URL = OAApplication.ROOT_URL + "weather/index.do";
		return server;
	}

	/** Runs the main looper while worker threads talk to the server, for up to 15 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	public static void idle(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The texts of every text view in the tree, shown or not. */
	public static List<String> texts(View view) {
		return texts(view, false);
	}

	/** The texts of the text views showing on the screen. */
	public static List<String> shownTexts(View view) {
		return texts(view, true);
	}

	private static List<String> texts(View view, boolean shown) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && (!shown || view.isShown())) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i), shown));
			}
		}
		return texts;
	}
}
