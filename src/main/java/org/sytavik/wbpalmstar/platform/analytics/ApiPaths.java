package org.sytavik.wbpalmstar.platform.analytics;

import android.app.Dialog;
import android.content.Context;

/**
 * The platform's session with the engine: the app id its server paths are built with, and an error
 * dialog with its event data, held until the engine's event hands them on (EventForwarder).
 */
public class ApiPaths {

	public static String appId;

	public Dialog errorDialog;
	public Context activity;
	public Object eventData;
}
