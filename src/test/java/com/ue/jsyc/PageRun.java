/*
 * The phone's part for web pages (launcher): Robolectric's WebView runs no script, so this plays the
 * form page's runtime (assets/www/xform.js) the way the WebView would: it keeps the fields of the
 * page loaded, tells the page's bridge object "ASFActions" that the page has loaded
 * (syncXFormParams), and runs the app's "javascript:" calls into the page: ASF.saveForm hands the
 * fields to ASFActions.save, ASF.afterUserSelect fills a field, alert prints its text.
 */
package com.ue.jsyc;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PageRun {

	private static final Pattern FIELD = Pattern.compile("<(input|textarea)[^>]*name=\"([^\"]+)\"(?:[^>]*value=\"([^\"]*)\")?[^>]*>(?:([^<]*)</textarea>)?");

	/** Per page shown: its fields, name to value. */
	private static final Map<WebView, Map<String, String>> fields = new IdentityHashMap<>();
	private static final Map<WebView, Object> seen = new IdentityHashMap<>();
	private static final Map<String, String> seenScripts = new IdentityHashMap<>();

	/** Loads new pages and runs new script calls of the web views under root. */
	static void step(View root) throws Exception {
		for (WebView web : webViews(root, new java.util.ArrayList<>())) {
			ShadowWebView shadow = shadowOf(web);
			ShadowWebView.LoadDataWithBaseURL page = shadow.getLastLoadDataWithBaseURL();
			if (page != null && seen.get(web) != page) {
				seen.put(web, page);
				Map<String, String> f = new LinkedHashMap<>();
				Matcher m = FIELD.matcher(page.data);
				while (m.find()) {
					f.put(m.group(2), android.text.Html.fromHtml(m.group(1).equals("input") ? nz(m.group(3)) : nz(m.group(4))).toString());
				}
				fields.put(web, f);
				Object bridge = shadow.getJavascriptInterface("ASFActions");
				if (bridge != null) {
					JSONObject params = new JSONObject().put("INFO_ID", nz(f.get("info_id"))).put("WFID", nz(f.get("wfId"))).put("FORM_EXIST", true);
					call(bridge, "syncXFormParams", params.toString());
				}
			}
			String url = shadow.getLastLoadedUrl();
			if (url != null && url.startsWith("javascript:") && seenScripts.get(url) == null) {
				seenScripts.put(url, url);
				run(web, url.substring("javascript:".length()).trim());
			}
		}
	}

	/** The fields of each page shown, as "[name=value]". */
	static String texts(View root) {
		StringBuilder out = new StringBuilder();
		for (WebView web : webViews(root, new java.util.ArrayList<>())) {
			for (Map.Entry<String, String> e : fields.getOrDefault(web, Map.of()).entrySet()) {
				out.append('[').append(e.getKey()).append('=').append(e.getValue()).append(']');
			}
		}
		return out.toString();
	}

	/** Types text into a page's field, as the user would. */
	static boolean type(View root, String name, String text) {
		for (WebView web : webViews(root, new java.util.ArrayList<>())) {
			Map<String, String> f = fields.get(web);
			if (f != null && f.containsKey(name)) {
				f.put(name, text);
				return true;
			}
		}
		return false;
	}

	private static void run(WebView web, String script) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("ASFActions");
		Matcher m;
		if ((m = Pattern.compile("^alert\\('(.*)'\\);?;?$", Pattern.DOTALL).matcher(script)).find()) {
			System.out.println("  page alert: " + m.group(1).replace("\\'", "'").replace("\\n", "\n"));
		} else if ((m = Pattern.compile("^ASF\\.saveForm\\((true|false)?\\s*,?\\s*(\\{.*\\})?\\);").matcher(script)).find() && bridge != null) {
			String data = new JSONObject(fields.get(web)).toString();
			boolean auto = "true".equals(m.group(1));
			String opts = m.group(2) == null ? "undefined" : m.group(2);
			// the bridge runs off the page's thread, as a WebView's does
			Thread t = new Thread(() -> call(bridge, "save", data, auto, opts), "JavaBridge");
			t.start();
		} else if ((m = Pattern.compile("^ASF\\.afterUserSelect\\('(.*?)','(.*)'\\)").matcher(script)).find()) {
			JSONArray users = new JSONArray(m.group(2).replace("\\'", "'"));
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < users.length(); i++) {
				names.append(i > 0 ? "," : "").append(users.getJSONObject(i).optString("name"));
			}
			fields.get(web).put(m.group(1), names.toString());
		} else {
			System.out.println("  page script: " + script);
		}
	}

	private static void call(Object bridge, String name, Object... args) {
		try {
			for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.invoke(bridge, args);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static java.util.List<WebView> webViews(View v, java.util.List<WebView> out) {
		// (the engine's page, plug-in mode's, gets plug-in callbacks, which LaunchPlugin prints)
		if (v instanceof WebView && v.isShown() && !(v instanceof org.sytavik.wbpalmstar.engine.EBrowserView)) {
			out.add((WebView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			webViews(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
