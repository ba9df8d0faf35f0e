// Stand-in for the hybrid-app engine (not part of this project): the activity that hosts the widget's
// browser window, creates the plug-ins and hands activity results back to them.
package org.sytavik.wbpalmstar.engine;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExEventListener;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.widgetone.dataservice.DataServiceConfig;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EBrowserActivity extends ActivityGroup {

	private static final String TAG = "EBrowserActivity";
	/** Plug-in classes whose application hook has run for the application appCreatedFor. */
	private static final Set<Class<?>> appCreated = new HashSet<Class<?>>();
	private static Context appCreatedFor;

	private EBrowserView browserView;
	private final List<EUExBase> plugins = new ArrayList<EUExBase>();
	private final SparseArray<EUExBase> resultTargets = new SparseArray<EUExBase>();
	private final List<EUExEventListener> eventListeners = new ArrayList<EUExEventListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EUExUtil.init(this);
		// the main widget (type 0) of this app, unpacked under the app's files
		WWidgetData widget = new WWidgetData();
		widget.m_appId = getPackageName();
		widget.m_wgtType = 0;
		widget.m_widgetPath = getFilesDir().getPath() + "/widget/";
		try {
			widget.m_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e(TAG, "no version", e);
		}
		DataServiceConfig.widgetData = widget;
		FrameLayout window = new FrameLayout(this);
		browserView = new EBrowserView(this, widget);
		window.addView(browserView);
		setContentView(window);
	}

	public EBrowserView getBrowserView() {
		return browserView;
	}

	/** Creates a plug-in for the page, running the static hooks the class declares first. */
	public EUExBase loadPlugin(Class<? extends EUExBase> cls) throws Exception {
		synchronized (appCreated) {
			if (appCreatedFor != getApplicationContext()) {
				appCreatedFor = getApplicationContext();
				appCreated.clear();
			}
			if (appCreated.add(cls)) {
				callHook(cls, "onApplicationCreate", getApplicationContext());
			}
		}
		callHook(cls, "onActivityCreate", this);
		EUExBase plugin = cls.getConstructor(Context.class, EBrowserView.class).newInstance(this, browserView);
		plugins.add(plugin);
		startEngineEventListener(cls);
		return plugin;
	}

	private static void callHook(Class<?> cls, String name, Context context) throws Exception {
		Method hook;
		try {
			hook = cls.getMethod(name, Context.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		hook.invoke(null, context);
	}

	public void startActivityForResult(EUExBase plugin, Intent intent, int requestCode) {
		resultTargets.put(requestCode, plugin);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		EUExBase plugin = resultTargets.get(requestCode);
		resultTargets.remove(requestCode);
		if (plugin != null) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onPlatformEvent() {
		Log.i(TAG, "platform event");
	}

	public void handleEventData(Object data) {
		Log.i(TAG, "event data: " + data);
	}

	public void addEventListener(EUExEventListener listener) {
		eventListeners.add(listener);
	}

	/** An engine event goes to each listener until one takes it. */
	public void onEvent(int what) {
		for (EUExEventListener listener : new ArrayList<EUExEventListener>(eventListeners)) {
			if (listener.onEvent(what)) {
				return;
			}
		}
	}

	/**
	 * The engine event listener a plug-in ships with, by the plug-in's package (the engine's
	 * plug-in list). It is created when the first plug-in of its package has been, and told that
	 * the widget started; when the window closes, that the app stopped.
	 */
	private static final String[][] ENGINE_EVENT_LISTENERS = {
			{ "org.sytavik.wbpalmstar.plugin.uexemm", "org.sytavik.wbpalmstar.plugin.uexemm.EMMEngineEventListener" } };
	private final List<EngineEventListener> engineEventListeners = new ArrayList<EngineEventListener>();
	private final Set<String> listenerClasses = new HashSet<String>();

	private void startEngineEventListener(Class<?> pluginClass) throws Exception {
		for (String[] entry : ENGINE_EVENT_LISTENERS) {
			if (entry[0].equals(pluginClass.getPackage().getName()) && listenerClasses.add(entry[1])) {
				EngineEventListener listener = (EngineEventListener) Class.forName(entry[1]).newInstance();
				engineEventListeners.add(listener);
				WWidgetData widget = browserView.getCurrentWidget();
				listener.onWidgetStart(widget.m_wgtType, widget, this);
			}
		}
	}

	/** Closing the window ends the widget: each plug-in is destroyed and its application hook told. */
	@Override
	protected void onDestroy() {
		for (EngineEventListener listener : engineEventListeners) {
			listener.onAppStop();
		}
		engineEventListeners.clear();
		for (EUExBase plugin : plugins) {
			plugin.destroy();
			try {
				callHook(plugin.getClass(), "onApplicationTerminate", getApplicationContext());
			} catch (Exception e) {
				Log.e(TAG, "onApplicationTerminate", e);
			}
		}
		plugins.clear();
		super.onDestroy();
	}
}
