/*
 * Engine plugin whose static entry points start the IjmStart library with an application Context
 * at creation and unregister it at termination; instances carry no state of their own.
 */
package org.sytavik.wbpalmstar.plugin.uexIMJStrack;

import android.content.Context;

import com.ijm.antihook.IjmStart;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUEXIJMStrack extends EUExBase {

	public EUEXIJMStrack(Context context, EBrowserView eBrowserView) {
		super(context, eBrowserView);
		mContext = context;
	}

	@Override
	protected boolean clean() {
		return false;
	}
	
	/**
	 * Static, so it runs without any plugin instance or browser view.
	 */
	public static void onApplicationCreate(Context context) {
		IjmStart.init(context, null);
	}

	public static void onApplicationTerminate(final Context context) {
		IjmStart.unregister();
	}
}
