/*
 * Shows the pattern unlock screen and reports outcomes through the static EUExLockPatternExe3.con.
 * onCreate reads a background image URL and a login flag from the intent and, when the flag is
 * set, adds a forget-pattern text button. It also loads the allowed attempt count from shared
 * preferences and gives the LocusPassWordView a UtilModel and the error callback. After each
 * completed pattern, verifyPasswordS decides the outcome: a match sends result 0 to con.getResult.
 * A mismatch marks the view, increments the error count and calls the error callback, which shakes
 * the toast, shows the remaining attempts and sends the count to con.getError.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.util.CallBackErrorCount;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.util.UtilModel;
import org.sytavik.wbpalmstar.plugin.uexlockpatternexe.EUExLockPatternExe3;

/**
 * 9宫格手势的界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	public static final String INTENT_KEY_TEXTVIEW = "titleTab";
	public static final String INTENT_KEY_AFRESH_OR_OPEN = "intentKeyOpen";
	public static final String INTENT_KEY_AFRESH_OR_LOGINIMAGE = "intentLoginImage";
	public static final String INTENT_KEY_AFRESH_LOGIN = "loginIsTrueOrFalse";
	
	/**
	 * getBase64 strips these data-URI prefixes; the JPEG prefix is spelled image/jpg, so only that
	 * spelling matches.
	 */
	public static final String IMAGE_GIF = "data:image/gif;base64,";//图片如果是gif格式
	public static final String IMAGE_PNG = "data:image/png;base64,";  //图片如果是png格式
	public static final String IMAGE_JPEG = "data:image/jpg;base64,"; //图片如果是jpeg格式
	public static final String IMAGE_X_ICON = "data:image/x-icon;base64,"; //图片如果是icon格式
	
	private String afreshOrOpen;
	private String logString;
	public static final String USERNAME = "INTENT_USERNAME";
	/**
	 * Set to 0 on a match and sent to con.getResult; also reachable through getResult and
	 * setResult.
	 */
	private String result = "";
	
	/**
	 * Rewritten on every completed pattern, so a match after earlier failures still reports; only
	 * true reaches con.getResult.
	 */
	private boolean isSuccess = true;
	private LocusPassWordView lpwv;
	private UtilModel utilModel;
	private TextView toastTv;
	private TextView textView;
	private TextView forgetTextView;
	private LinearLayout lineBotton;
	/**
	 * Read from the loginIsTrueOrFalse extra, defaulting to false; only true adds the
	 * forget-pattern button.
	 */
	private boolean isLogin = false;
	/** 忘记手势按钮 */
	private final static int forgetId = 1234567890;
	/** 登录其他 */
	private final static int otherId = 1234567891;
	/** 忘记手势密码 */
	private final static String bottomLocalLogin = "忘记手势密码";
	/**
	 * 手势密码输入错误提示语
	 */
	private final static String bottomLocalErrorHint = "手势密码错误，请重新输入";
	

	/**
	 * requestWindowFeature has to run before setContentView, as Android requires; the layout and
	 * view ids are resolved by name through EUExUtil, so those names must exist in the plugin's
	 * resources.
	 */
	@TargetApi(8)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(EUExUtil
				.getResLayoutID("plugin_uexlockpatternex_login_activity"));

		toastTv = (TextView) findViewById(EUExUtil
				.getResIdID("login_toast"));
		textView = (TextView) findViewById(EUExUtil
				.getResIdID("imageViewId"));
		forgetTextView = (TextView) findViewById(EUExUtil
				.getResIdID("textViewForId"));
		lineBotton = (LinearLayout) findViewById(EUExUtil
				.getResIdID("layoutId"));
		afreshOrOpen = getIntent().getStringExtra(INTENT_KEY_AFRESH_OR_OPEN);
		logString = getIntent().getStringExtra(INTENT_KEY_AFRESH_OR_LOGINIMAGE);
		isLogin = getIntent().getBooleanExtra( INTENT_KEY_AFRESH_LOGIN, false);
	
		lpwv = (LocusPassWordView) findViewById(EUExUtil
				.getResIdID("mLocusPassWordView"));
		lpwv.setOrN(false);
		// Runs after textView and logString are set, because it reads both to load the title
		// view's background.
		changeViewToDrawPassword();
		
		/** 代码写的 Button样式 */
			/**
			 * 忘记手势密码
			 */
			if (isLogin) {
				// Builds the forget-pattern button in code: a full-width row holds a weight-1 text
				// view with 20 px side and bottom margins, and its click returns to onClick
				// through forgetId.
				LinearLayout.LayoutParams lineBu = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				LinearLayout.LayoutParams lineButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
				// 设置四周边距
				lineButton.setMargins(20, 0, 20, 20);
				LinearLayout line = new LinearLayout(this);
				line.setGravity(Gravity.CENTER);
				// Replaces the reference obtained from textViewForId with this new view.
				forgetTextView = new TextView(LoginActivity.this);
				forgetTextView.setText(bottomLocalLogin);
				forgetTextView.setTextSize(16);
				forgetTextView.setId(forgetId);
				forgetTextView.setTextColor(Color.parseColor("#555555"));
				forgetTextView.setGravity(Gravity.LEFT);
				forgetTextView.setOnClickListener(this);
				line.addView(forgetTextView, lineButton);
				lineBotton.addView(line, lineBu);
			}
		

		// The allowed attempt count is stored as a string under a key equal to the preferences
		// file name; for example, a stored 5 makes the first wrong attempt show 4 chances left.
		SharedPreferences loginSharePerences = getSharedPreferences(
				"com.way.locus.loginErrorCount",
				Context.MODE_PRIVATE);
		String possTextView = loginSharePerences.getString(
				"com.way.locus.loginErrorCount", null);
		loginCount = Integer.parseInt(possTextView);
		// Each activity creates its own UtilModel and shares it with the pattern view; it holds
		// the running error count.
		utilModel = new UtilModel();
		if(lpwv != null){
			lpwv.setUtilModel(utilModel);
			// callError is a field initializer, so it is set before onCreate runs even though it
			// is declared further down.
			lpwv.setCallError(callError);
		}
		
		
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				if (lpwv.verifyPasswordS(mPassword)) {
					result = "0";
					isSuccess = true;
					
				} else {
					lpwv.setError(true);
					Log.i("lpwv", "lpwv.setError(true)=" + lpwv.isError());
					// Read, increment, write: with a count of 2 this stores 3, and getErrorCount
					// then receives 3.
					int k = utilModel.getCountError();
					utilModel.setCountError(++k);
					isSuccess = false;
					lpwv.markError();
					callError.getErrorCount(utilModel.getCountError());
				}
				// Only a match reaches con.getResult; a mismatch reaches con.getError through
				// callError instead.
				if (isSuccess) {
					EUExLockPatternExe3.con.getResult(result);
				}
			}

		});
	}

	/**
	 * 取出手势密码
	 */
	public String getStringS() {
		// Reads the saved pattern from the com.way.locus.LocusPassWordView preferences under
		// com.way.locus.password, giving null when none is stored.
		SharedPreferences usp = getSharedPreferences(
				"com.way.locus.LocusPassWordView", Activity.MODE_PRIVATE);
		String initData = usp.getString("com.way.locus.password",
				null);
		return initData;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	
		/**
	 * 判断手势是否为空
	 */
	public String isOrUnLock() {
		// Same lookup as getStringS, but it also logs the value; null means no pattern has been
		// saved.
		SharedPreferences usp = getSharedPreferences(
				"com.way.locus.LocusPassWordView", Activity.MODE_PRIVATE);
		String patternString = usp.getString("com.way.locus.password", null);
		Log.i("patternString", "patternString=" + patternString);

		return patternString;
	}

	/**
	 * 改成SDkView 或 mapView的改背景方法
	 */
	public void changeViewToDrawPassword() {	
		if (logString != null && logString.startsWith(HarAssAbs.F_Widget_RES_SCHEMA)) {
			if (logString != null) {
				InputStream is = null;
				try {
					is = getAssets().open(HarAssAbs.getAbsPath(logString));
					Bitmap bmp = BitmapFactory.decodeStream(is);
					Log.i("Bitmap", "bmp----"+bmp);
					textView.setBackgroundDrawable(new BitmapDrawable(bmp));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * 获取纯base64的字符串
	 * */
	public String getBase64(String strBase){
		// Strips the first matching data-URI prefix, so data:image/png;base64,AAAA gives AAAA, and
		// any other prefix gives null; String.replace removes every occurrence of the prefix, not
		// only the leading one.
		if(strBase.startsWith(IMAGE_GIF)){
			strBase = strBase.replace(IMAGE_GIF, "");
		}
		else if(strBase.startsWith(IMAGE_PNG)){
			strBase = strBase.replace(IMAGE_PNG, "");
		}
		else if(strBase.startsWith(IMAGE_JPEG)){
			strBase = strBase.replace(IMAGE_JPEG, "");
		}
		else if(strBase.startsWith(IMAGE_X_ICON)){
			strBase = strBase.replace(IMAGE_X_ICON, "");
		}
		else {
			strBase = null;
		}
		return strBase;
	}
	
	
	/**
	 * The image is fetched off the UI thread by MyAsyncTask and applied in its onPostExecute.
	 */
	public void visitNetWork(String url) {
		Log.i(TAG, "url="+url);
		try {
			Log.i(TAG, "TextUtils="+TextUtils.isEmpty(url));
			MyAsyncTask task=new MyAsyncTask();
			task.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Downloads in doInBackground through GetWorkNetBitmap.getHttpBitmap and, back on the UI
	 * thread, sets the bitmap as the title view background, or the drawable named aa when the
	 * result is null.
	 */
	class MyAsyncTask extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Log.i(TAG, "params[0]="+params[0]);
			// Only the first URL is fetched; extra arguments are ignored.
			return GetWorkNetBitmap.getHttpBitmap(params[0]);//在该方法中加载网络图片
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				textView.setBackgroundDrawable(new BitmapDrawable(result));

			} else {
				textView.setBackgroundResource(EUExUtil.getResDrawableID("aa"));
			}

		}
	}
	
	/**
	 * 把获取到的baset64转为byte[] 再得到bitmap
	 */
	@SuppressLint("NewApi")
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		// Expects plain Base64 such as getBase64 returns; it decodes with DEFAULT flags, builds a
		// bitmap and rounds it with GetWorkNetBitmap.toRoundBitmap, and any exception is printed
		// and null returned.
		try {
			byte[] bitmapArray;
			// 从字符串转换回ByteArray
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			Bitmap bitmap1 = BitmapFactory
					.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			bitmap = GetWorkNetBitmap.toRoundBitmap(bitmap1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * 允许输入手势密码的次数
	 */
	private int loginCount = 0;
	/**
	 * 错误点的状态
	 */
	private CallBackErrorCount callError = new CallBackErrorCount() {

		// Remaining attempts are loginCount minus mCount, so with 5 allowed and 2 errors the toast
		// shows 3; the count goes to con.getError as a string.
		@Override
		public void getErrorCount(int mCount) {
			Log.i(TAG, "loginCount=" + loginCount);
			toastTv.setTextColor(Color.parseColor("#ed0505"));
			 //加载动画
			Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, EUExUtil.getResAnimID("shake"));
			toastTv.startAnimation(shake);//开始动画
			
			toastTv.setText("密码错误,还有" + (loginCount - mCount) + "次机会！");
			EUExLockPatternExe3.con.getError(mCount + "");
		}

		// Error text goes to the title view in red, not to the toast view that shows counts.
		@Override
		public void getError(String error) {
			textView.setText(error);
			textView.setTextColor(Color.RED);
		}
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id: forgetId goes to con.getForget and otherId to con.getother.
		if (v.getId() == forgetId) {
			Log.i("forgetId", "forgetId===" + "forgetId");
			EUExLockPatternExe3.con.getForget();
		} else if (v.getId() == otherId) {

			EUExLockPatternExe3.con.getother();

		}

	}
	
	
	/**
	 * 抽出的种子接口，传递是否登录过给主方案
	 * */
	public void loginJudge(String loginJudge) {
		// 保存是否登录过的标记
		SharedPreferences usp = getSharedPreferences("com.way.locus.preferences.loginJudge",
				Activity.MODE_PRIVATE);
		// The flag is stored under a key equal to the preferences file name; commit writes
		// synchronously, so getLoginJudge sees it at once.
		SharedPreferences.Editor editor = usp.edit();
		editor.putString("com.way.locus.preferences.loginJudge", loginJudge);
		editor.commit();
	}
	
	/**
	 * 获取是否登录的种子接口，传递是否登录过给主方案
	 * */
	public String getLoginJudge() {
		// Returns what loginJudge stored, or null if it was never called.
		SharedPreferences usp = getSharedPreferences(
				"com.way.locus.preferences.loginJudge", Activity.MODE_PRIVATE);
		String patternString = usp.getString("com.way.locus.preferences.loginJudge", null);
		Log.i("patternString", "patternString=" + patternString);

		return patternString;
	}

}
