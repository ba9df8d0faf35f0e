/*
 * Provides the JS-facing lock-pattern plugin. Its methods store settings in shared preferences and
 * start LoginActivity or SetPasswordActivity inside the host ActivityGroup's LocalActivityManager
 * under the id TAG, then place that activity's decor view over the browser window. init stores the
 * parameters, counts the init calls and opens the setup screen, and lock opens the login screen
 * only when a pattern has been saved. The static mContext, euLock and con fields let those
 * activities remove the view and send results back, so initCon must run before an activity needs
 * con. Each result reaches JS through jsCallback with one of the callback names below.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternexe;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.Contains;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.LoginActivity;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus.SetPasswordActivity;

public class EUExLockPatternExe3 extends EUExBase {

	final static String TAG = "uexLockPatternEx3";

	/**
	 * Set to the most recently constructed instance, so the activities reach only that one.
	 */
	public static EUExLockPatternExe3 euLock;

	// 回调函数

	final static String func_on_success = "uexLockPatternEx3.cbLoginSuccess";
	final static String func_on_forget = "uexLockPatternEx3.cbForgetPassword ";
	final static String func_on_fail = "uexLockPatternEx3.cbLoginFail ";
	final static String func_on_other = "uexLockPatternEx3.cbUseOther";
	final static String func_on_GET = "uexLockPatternEx3.cbGet";
	final static String func_on_SET = "";

	private static View mLockPatternDecorView;
	private Activity mActivityLockPattern;
	public static Context mContext;

	private boolean isOpen = false;
	private boolean isLogin = false;
	private boolean isLoginTrueOrFalse = false;
	public String isInit ="";
	private int count = 0;
	private String loginImage;
	private String number;
	private String longinStr;
	private int errorCount;

	/**
	 * Replaced by initCon on each lock, get, set and init call. The activities call it to send
	 * results to JS.
	 */
	public static Contains con;

	private int xl;
	private int yt;
	private int widthw;
	private int heighth;
	private int countK = 0;

	String isOrNoSkip;
	String urlTab;

	public EUExLockPatternExe3(Context context, EBrowserView view) {
		super(context, view);
		mContext = context;
		euLock = this;
	
	}

	/**
	 * Creates a fresh con that maps each activity event to a JS callback; getResult and getError
	 * skip the callback when their argument is null.
	 */
	public void initCon() {
		con = new Contains() {
			// 成功
			@Override
			public void getResult(String res) {
				if (res != null) {
					Log.i("uexLockPatternExe", "result==" + res);
					jsCallback(func_on_success, 0, 0, res);
				}
			}

			// 失败
			@Override
			public void getError(String error) {
				// Before reporting the failure, it reloads the allowed error count that init
				// stored into errorCount, and only when one is present.
				SharedPreferences countPre = mContext.getSharedPreferences("com.way.locus.loginErrorCount", Context.MODE_PRIVATE);
				String error1 = countPre.getString("com.way.locus.loginErrorCount", null);
				if (error1 != null) {
					errorCount = Integer.parseInt(error1);
				}

				if (error != null) {
					jsCallback(func_on_fail, 0, 0, error);
				}
			}

			// 忘记密码
			@Override
			public void getForget() {
				jsCallback(func_on_forget, 0, 0, "");
			}

			// 用其他密码
			@Override
			public void getother() {
				jsCallback(func_on_other, 0, 0, "");
			}
		};
	}

	/**
	 * Does nothing unless isOrUnLock finds a saved pattern, meaning setup has completed. A
	 * non-empty parms[0] becomes the login image when one or two params are given.
	 */
	public void lock(String[] parms) {
		Log.i("lockaaaa", "lock" + this);
		String orUnLock = isOrUnLock();

		try {
			if (orUnLock != null) {
				isOpen = true;
				String url = "";
				if (parms.length == 1) {
					url = parms[0];
				} else if (parms.length == 2) {
					url = parms[0];
				}
				if (!"".equals(url)) {
					loginImage = url;
					if ("".equals(loginImage)) {
						isLogin = false;
					} else {
						isLogin = true;
					}
				}
				// These flags are used once and reset by openLoclPatter, so each lock call sets
				// them again.
				isLoginTrueOrFalse = true;
				if (con != null) {
					con = null;
				}
				initCon();
				longinStr = "LOCK";
				openLoclPatter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only a call with no params is handled. It returns the string saved by set, or null if none
	 * has been saved, through cbGet.
	 */
	public void get(String[] parms) {
		if (parms.length == 0) {
			SharedPreferences sp = mContext.getSharedPreferences(getClass().getName(),
					Context.MODE_PRIVATE);
			String getPasswordData = sp.getString("com.way.locus.setPasswordData", null);
			if (con != null) {
				con = null;
			}
			initCon();
			jsCallback(func_on_GET, 0, 0, getPasswordData);
		}
	}

	/**
	 * Saves parms[0] in the preferences file named after this class, where get reads it.
	 */
	public void set(String[] parms) {
		if (parms.length >= 1) {
			Log.i("xindabao","set=set1");
			SharedPreferences.Editor tokenLogin = mContext.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE)
					.edit();
			tokenLogin.putString("com.way.locus.setPasswordData", parms[0]);
			tokenLogin.commit();
			initCon();
		}
	}

	/**
	 * Expects number, allowed login error count, skip flag and header image path, in that order;
	 * with fewer than four params it does nothing. getInit runs first, so the error count written
	 * just after it survives.
	 */
	public void init(String[] parms) {
		if (parms.length >= 4) {
			getInit();
			
			number = parms[0];
			String loginErrorCount = parms[1];
			isOrNoSkip = parms[2];
			urlTab=parms[3];
			SharedPreferences.Editor tokenLogin = mContext.getSharedPreferences("com.way.locus.loginErrorCount",
					Context.MODE_PRIVATE).edit();
			tokenLogin.putString("com.way.locus.loginErrorCount", loginErrorCount);
			tokenLogin.commit();
			try {
				isOpen = true;
				String strData = getStringCount(mContext);
				// Starts a missing counter at "0" so that parseInt succeeds. The first init then
				// stores 1, the next 2, and so on until clear().
				if (strData == null) {
					setStringCount("0");
				}
				countK = Integer.parseInt(getStringCount(mContext));
				countK++;
				setStringCount("" + countK);
				this.addPreferences(number);

				SharedPreferences.Editor token = mContext.getSharedPreferences("com.way.locus.count", Context.MODE_PRIVATE)
						.edit();
				token.putString("com.way.locus.count", count + "");
				token.commit();
				longinStr = "INIT";

				if (con != null) {
					con = null;
				}
				initCon();
				openLoclPatter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * With no params, it wipes the getInit files, the saved pattern and the init count. Afterwards
	 * lock does nothing, and the next init counts as the first again.
	 */
	public void clear(String[] parms){
		Log.i("clear", "clear");
		if(parms.length==0){
			try {
				getInit();
				mContext.getSharedPreferences("com.way.locus.LocusPassWordView", Context.MODE_PRIVATE).edit()
				.clear().commit();
				mContext.getSharedPreferences("org.sytavik.wbpalmstar.plugin.uexLockPattern.count", Context.MODE_PRIVATE).edit()
				.clear().commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores parms[0] unchanged as the show-locus flag.
	 */
	public void isOrShowLocus(String[] parms) {
		if (parms.length >= 1) {
			try {
				String yOrN = parms[0];
				Log.i("isOrShowLocus", "yOrN----" + yOrN);
				setIsOrShowLocus(yOrN);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	public void close(String[] parms) {
		clearView();
	}
	/**
	 * Runs on the UI thread. Calling clearView from there runs at once, so the old view is removed
	 * and the activity under TAG is destroyed before the new one starts under the same id.
	 */
	public void openLoclPatter() {
		((ActivityGroup) mContext).runOnUiThread(new Runnable() {
			@SuppressLint("InlinedApi")
			@TargetApi(8)
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				clearView();
				mLockPatternDecorView = null;
				if (mLockPatternDecorView == null) {
					Intent intent = null;

					LocalActivityManager mgr = ((ActivityGroup) mContext).getLocalActivityManager();
					if (longinStr.equals("LOCK")) {
						intent = new Intent(mContext, LoginActivity.class);

						// 1.显示 登录 图片 2.登录成功与失败 3.open画面
						if (isOpen) {
							isOpen = false;
							if (isLoginTrueOrFalse) {
								isLoginTrueOrFalse = false;
								intent.putExtra("loginIsTrueOrFalse", true);
							}
							if (isLogin) {
								isLogin = false;
								intent.putExtra("intentLoginImage", loginImage);
							}
							intent.putExtra("intentKeyOpen", "open");
						}
					} else if (longinStr.equals("INIT")) {
						intent = new Intent(mContext, SetPasswordActivity.class);
						intent.putExtra(SetPasswordActivity.URLTAB, urlTab);
						intent.putExtra(SetPasswordActivity.NUMBER, number);
						intent.putExtra(SetPasswordActivity.ISORONSKIP, isOrNoSkip);
					}
					// The decor view of the started window is what gets added over the browser,
					// and clearView later removes it.
					Window window = mgr.startActivity(TAG, intent);
					if(longinStr.equals("LOCK")){
						mActivityLockPattern = (LoginActivity) window.getContext();
					}else if(longinStr.equals("INIT")){
						mActivityLockPattern = (SetPasswordActivity) window.getContext();
					}
					mLockPatternDecorView = window.getDecorView();
					// Full-size params with zero margins. The xl, yt, widthw and heighth values
					// are only logged.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					Log.i("mLockPatternDecorView", "xl==" + xl + "yt==" + yt + "widthw===" + widthw + "heighth===="
							+ heighth);
					addView2CurrentWindow(mLockPatternDecorView, lp);
				}
			}
		});
	}

	/**
	 * Copies the size and left/top margins into FrameLayout params with no gravity, the form that
	 * addViewToCurrentWindow is given here.
	 */
	private void addView2CurrentWindow(View child, final RelativeLayout.LayoutParams parms) {
		int l = parms.leftMargin;
		int t = parms.topMargin;
		int w = parms.width;
		int h = parms.height;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.gravity = Gravity.NO_GRAVITY;
		lp.leftMargin = l;
		lp.topMargin = t;
		mBrwView.addViewToCurrentWindow(child, lp);

	}
	
	/**
	 * Acts only if a decor view has ever been added. The field is not cleared here; openLoclPatter
	 * resets it before adding a new one.
	 */
	public void clearView(){
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLockPatternDecorView != null) {
					LocalActivityManager mgr = ((ActivityGroup) mContext).getLocalActivityManager();
					removeViewFromCurrentWindow(mLockPatternDecorView);
					mgr.destroyActivity(TAG, true);
					
				}
			}
		});
	}

	/**
	 * Clears the temp, number, count and login error count preferences. It leaves the saved
	 * pattern and the init count alone; only clear() removes those.
	 */
	public void getInit() {
		mContext.getSharedPreferences("com.way.locus.LocusPassWordView.temp",
				Context.MODE_PRIVATE).edit().clear().commit();
		mContext.getSharedPreferences("com.way.locus.preferences",
				Context.MODE_PRIVATE).edit().clear().commit();
		mContext.getSharedPreferences("com.way.locus.count",
				Context.MODE_PRIVATE).edit().clear().commit();
		mContext.getSharedPreferences("com.way.locus.loginErrorCount",
				Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Override
	protected boolean clean() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mActivityLockPattern != null ) {
					clearView();
				}
			}
		});
		return true;
	}

	public void addPreferences(String numStr) {
		SharedPreferences.Editor token = mContext.getSharedPreferences("com.way.locus.preferences",
				Context.MODE_PRIVATE).edit();
		token.putString("com.way.locus.preferences", numStr);
		token.commit();
	}

	/**
	 * Returns the pattern that SetPasswordActivity.setString saved, or null; lock uses null to
	 * mean no pattern has been set.
	 */
	public String isOrUnLock() {
		SharedPreferences pf = mContext.getSharedPreferences("com.way.locus.LocusPassWordView",
				Context.MODE_PRIVATE);
		String patternString = pf.getString("com.way.locus.password", null);
		Log.i("patternString", "patternString set=" + (patternString != null));
		return patternString;
	}

	/**
	 * The init counter is kept as a string in the same file and key that both getStringCount
	 * methods read.
	 */
	public void setStringCount(String intStrCount) {
		SharedPreferences.Editor token = mContext.getSharedPreferences(
				"org.sytavik.wbpalmstar.plugin.uexLockPattern.count", Context.MODE_PRIVATE).edit();
		token.putString("org.sytavik.wbpalmstar.plugin.init.count", intStrCount);
		token.commit();
	}

	public static String getStringCount(Context mContext) {
		SharedPreferences countPre = mContext.getSharedPreferences(
				"org.sytavik.wbpalmstar.plugin.uexLockPattern.count", Context.MODE_PRIVATE);
		String initDataCount = countPre.getString("org.sytavik.wbpalmstar.plugin.init.count", null);
		return initDataCount;
	}

	public void setIsOrShowLocus(String intStrCount) {
		SharedPreferences.Editor token = mContext.getSharedPreferences(
				"org.sytavik.wbpalmstar.plugin.uexLockPattern.isOrShowLocus", Context.MODE_PRIVATE).edit();
		token.putString("org.sytavik.wbpalmstar.plugin.init.isOrShowLocus", intStrCount);
		token.commit();
	}
}
