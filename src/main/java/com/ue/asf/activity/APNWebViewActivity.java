/*
 * Shows a WebView home page behind a loading row, optionally switching on an APN access point
 * first. onCreate builds the layout with the WebView hidden, reads the saved user ID and password,
 * takes the device ID as key and installs the page clients. On the first onResume a
 * ConnectionChecker thread waits for testUrl to answer, but only while bAPN is on, and posts
 * progress through handler. It then loads the home URL on the handler's thread and reveals the
 * WebView.
 */
package com.ue.asf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ue.asf.util.APNUtil;
import com.ue.asf.util.Common;
import com.ue.asf.http.HttpClient;
import com.ue.asf.util.Log;

/**
 * WEBVIEW主窗口
 */
public class APNWebViewActivity extends Activity {
	public static final int ITEM_HOME_ID = 1;
	public static final int ITEM_APN_SET_ID = 2;
	public static final int ITEM_NET_SET_ID = 3;
	public static final int ITEM_ABOUT_ID = 4;
	public static final int ITEM_EXIT_ID = 5;

	/**
	 * 启用APN
	 */
	protected boolean bAPN = false;

	/*
	 * 相关变量
	 */
	private WebView webView = null;

	/**
	 * Created only in onCreate when bAPN is set; the menu paths that call it are reachable only in
	 * that case.
	 */
	private APNUtil apnUtil = null;

	protected MenuItem apnMenuItem = null;

	/**
	 * Flips only when APNUtil returns a non-null message, and drives the APN menu title and check
	 * mark.
	 */
	private boolean apnOpened = false;

	protected String testUrl = "http://www.baidu.com";

	/**
	 * loadHomeUrl fills the [ip], [cid], [psd] and [key] placeholders with ip, userID, passwordMD5
	 * and the device ID.
	 */
	protected String homeURL = "http://[ip]?cid=[cid]&psd=[psd]&key=[key]";

	protected String ip = "";

	protected String key = "";

	protected String passwordMD5 = "";

	protected String userID = "13900000000";

	protected String password = "111111";

	public final static String PREFS_NAME = "IE_CONFIG";

	private SharedPreferences prefs = null;

	private final Activity activity = this;

	/**
	 * Lets onResume start only one ConnectionChecker. Choosing HOME clears it, so the next resume
	 * starts another.
	 */
	private boolean started = false;

	protected LinearLayout loadingLayout = null;

	protected LinearLayout mainLayout = null;

	/**
	 * Shared by the checker thread and the handler: it counts seconds waited, and -1 tells the
	 * handler that loading is finished.
	 */
	private int waitSeconds = 0;

	private TextView loadingText = null;

	/**
	 * 空实现
	 */
	public void onDraw(Canvas canvas) {

	}

	/**
	 * 首次恢复时启动连接检测线程
	 */
	protected void onResume() {
		super.onResume();
		if (!started) {
			started = true;

			// 开始HOME页面打开线程
			new Thread(new ConnectionChecker()).start();
		}
	}

	/**
	 * 创建并初始化窗口
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = new LinearLayout(this);
		loadingLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		TextView txtA = new TextView(this);
		txtA.setText("演示应用 ver 0.1\r\nBy Developer 2012\r\nhttp://www.app-vendor.example");
		loadingText = new TextView(this);
		loadingText.setText("加载中，请等待(0)...");
		ProgressBar barA = new ProgressBar(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		txtA.setLayoutParams(lp);
		loadingText.setLayoutParams(lp);
		barA.setLayoutParams(lp);
		loadingLayout.addView(txtA);
		loadingLayout.addView(barA);
		loadingLayout.addView(loadingText);
		webView = new WebView(this);
		mainLayout.addView(loadingLayout);
		mainLayout.addView(webView);
		// Stays hidden behind the loading row until the handler sees waitSeconds at -1.
		webView.setVisibility(View.INVISIBLE);
		setContentView(mainLayout);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 启用APN时打开APN接入点
		if (bAPN) {
			apnUtil = new APNUtil(this);
			String result = apnUtil.open();

			if (result != null) {
				Log.d("打开接入点[" + result + "]成功！");
				apnOpened = true;
			}
		}

		// A missing USERID keeps the current userID, and a missing PASSWORD becomes an empty
		// string.
		prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		userID = prefs.getString("USERID", userID);
		password = prefs.getString("PASSWORD", "");

		// The device ID becomes the [key] value; loadHomeUrl substitutes an empty string when it
		// is null.
		key = ((TelephonyManager) getSystemService("phone")).getDeviceId();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js弹出窗口
		settings.setSupportMultipleWindows(true);// 支持新窗口
		settings.setAllowFileAccess(true);// 可以读取文件
		settings.setSupportZoom(true);// 支持缩放
		settings.setBuiltInZoomControls(true);// 提供缩放控件
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);// 不使用浏览器缓存
		webView.setWebChromeClient(new WebChromeClient() {
			// Replaces the default alert with a dialog that cannot be cancelled. Returning true
			// marks the alert as handled, and result.confirm() on OK releases the page's script.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 处理自定义的x:前缀链接（浏览器、记事本、拨号、短信），其余链接交给WebView加载。
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself, and only
				// unrecognised links fall through with false. For example, "x:tel#12345" becomes
				// "tel:12345" and opens the dialer without placing a call. The "x:http#" prefix is
				// seven characters long, so the rest of the link opens in an external viewer.
				boolean isOverrided = true;
				if (url.startsWith("x:http#")) {
					url = url.substring(7);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else if (url.startsWith("x:npd#")) {
					startActivity(getPackageManager().getLaunchIntentForPackage("com.ebensz.notepad"));
				} else if (url.startsWith("x:tel#")) {
					url = "tel:" + url.substring(6);
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("x:sms#")) {
					url = "smsto:" + url.substring(6);
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					intent.putExtra("sms_body", "");
					startActivity(intent);
				} else {
					isOverrided = false;
				}
				return isOverrided;
			}
		});
	}

	/**
	 * The connection checker which waits until the connection works, then loads the home page.
	 */
	final class ConnectionChecker implements DownloadListener, Runnable {

		/**
		 * The outer activity instance
		 */
		private APNWebViewActivity outerActivity = APNWebViewActivity.this;

		/**
		 * The loop runs only while bAPN is on and the test request fails, sleeping one second per
		 * pass and posting message 1 to refresh the count. After the 11th failed pass waitSeconds
		 * exceeds 10 and the loop stops, so the page still loads.
		 */
		public final void run() {
			try {
				while (bAPN && !HttpClient.test(testUrl)) {
					Thread.sleep(1000, 0);
					waitSeconds++;
					handler.sendEmptyMessageDelayed(1, 0);
					if (waitSeconds > 10) {
						break;
					}
				}
				// The sentinel is set before posting, so the message 1 that follows loadHomeUrl
				// reveals the WebView instead of updating the count. Both steps run on the
				// handler's thread, since WebView calls must not come from this worker.
				waitSeconds = -1;
				handler.post(new Runnable() {
					public void run() {
						loadHomeUrl();
					}
				});
				handler.sendEmptyMessageDelayed(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {

		}

	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		// Message 1 either shows the current wait count or, at the -1 sentinel, hides the loading
		// row and shows the WebView.
		public final void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: {
				if (-1 == waitSeconds) {
					loadingLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					loadingText.setText("加载中，请等待(" + waitSeconds + ")...");
				}
				break;
			}
			case 2: {
				try {
					setContentView(mainLayout);
					loadingLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					loadHomeUrl();
				} catch (Exception e) {
					Log.d(e.getMessage());
				}
				break;
			}
			}
		}
	};

	/**
	 * APN entries are added only when bAPN is set, so the toggle that calls apnUtil never appears
	 * without one.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ITEM_HOME_ID, 0, "HOME");
		if (bAPN) {
			SubMenu subConfigMenu = menu.addSubMenu("配置");
			apnMenuItem = subConfigMenu.add(0, ITEM_NET_SET_ID, 1, (apnOpened ? "关闭" : "打开") + "APN");
			apnMenuItem.setCheckable(true);
			apnMenuItem.setChecked(apnOpened);
			subConfigMenu.add(1, ITEM_APN_SET_ID, 1, "APN设置");
		}
		menu.add(0, ITEM_EXIT_ID, 2, "退出");
		return true;
	}

	private void loadHomeUrl() {
		// A null device ID is replaced by an empty string, because String.replace rejects a null
		// replacement.
		webView.loadUrl(homeURL.replace("[ip]", ip).replace("[cid]", userID).replace("[psd]", passwordMD5)
				.replace("[key]", key == null ? "" : key));
	}

	/**
	 * HOME reloads directly and returns true; every other item falls through to the superclass
	 * result after its action.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		String message;
		switch (item.getItemId()) {
		case ITEM_HOME_ID: {
			started = false;
			loadHomeUrl();
			return true;
		}
		case ITEM_APN_SET_ID: {
			Common.open(this, "com.android.settings", "com.android.settings.ApnSettings");
			break;
		}
		case ITEM_NET_SET_ID: {
			// The toggle state changes only when APNUtil returns a message, and the check mark is
			// resynced either way.
			if (!apnOpened) {
				message = apnUtil.open();
				if (message != null) {
					Log.d(message);
					apnOpened = true;
				}
			} else {
				message = apnUtil.close();
				if (message != null) {
					Log.d(message);
					apnOpened = false;
				}
			}
			apnMenuItem.setChecked(apnOpened);
			break;
		}
		case ITEM_EXIT_ID: {
			if (bAPN) {
				message = apnUtil.close();
				if (message != null) {
					Log.d(message);
				}
			}
			this.finish();
			break;
		}
		case ITEM_ABOUT_ID: {
			alert(this, "关于", "By Developer 2012\r\nhttp://www.app-vendor.example");
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 弹出对话框
	 */
	public static void alert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// 设置对话框的按钮
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 生成并显示对话框
		builder.show();
	}
}
