/*
 * Runs the two-step gesture setup screen that the plugin starts for init. onCreate reads the
 * intent extras, loads an optional header image from assets and wires the skip button. initView
 * shows the first pattern pad, and a completed pattern hands over to harvestView, which shows a
 * second pad to confirm it. A match stores the pattern in shared preferences and reports through
 * the static EUExLockPatternExe3.con callback, while a mismatch offers a reset that starts again
 * from initView. The plugin's init call must set con and write the init count before this activity
 * starts.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexlockpatternex.util.StringUtil;
import org.sytavik.wbpalmstar.plugin.uexlockpatternexe.EUExLockPatternExe3;

public class SetPasswordActivity extends Activity {
	private String password;
	private TextView textView,textViewSkip;
	private boolean isOpen = true;
	private ImageView imageView;
	/**
	 * Intent extra keys, which EUExLockPatternExe3.openLoclPatter fills when it starts this
	 * activity.
	 */
	public final static String NUMBER="INTETN_NUMBER";
	public final static String URLTAB="INTETN_URLTAB";
	public final static String ISORONSKIP="INTETN_ISORONSKIP";
	private TextView resetTextView;
	private String isOrNoSkip;
	private String urlTab;
	private String number;
	LinearLayout layout;
	public final static String setUplocaHint = "设置手势密码";
	public final static String nextSetUplocaHint = "再次输入手势";
	public final static String lockErrorHint = "手势密码错误，请重新输入";
	public final static String next = "跳过" ;
	/**
	 * Number of init calls stored by the plugin, which picks the hint text and the result code on
	 * confirmation.
	 */
	int count;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(EUExUtil.getResLayoutID("plugin_uexlockpatternex_setpassword_activity"));
		textView = (TextView) findViewById(EUExUtil.getResIdID("shoushiId"));
		textViewSkip = (TextView) findViewById(EUExUtil.getResIdID("skipStUpId"));
		textViewSkip.setText(next);
		resetTextView = (TextView) findViewById(EUExUtil.getResIdID("resetPassword"));
		imageView = (ImageView) findViewById(EUExUtil.getResIdID("imageViewTabId"));
		number=this.getIntent().getStringExtra(NUMBER);
		isOrNoSkip=this.getIntent().getStringExtra(ISORONSKIP);
		urlTab=this.getIntent().getStringExtra(URLTAB);
		Log.i("isOrNoSkip", isOrNoSkip);
		if (urlTab != null) {
			InputStream input = null;
			try {
				// urlTab is resolved to an asset path; if the open fails, the exception is only
				// printed and the default image stays.
				input = getAssets().open(HarAssAbs.getAbsPath(urlTab));
				Bitmap bmp = BitmapFactory.decodeStream(input);
				if (bmp != null) {
					Log.i("SetPasswordActivity", "========> 加载头部图片=====> 初始化密码界面" + bmp);
					imageView.setImageBitmap(bmp);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The plugin's init writes this value before it starts the activity, so the first init
		// gives 1 and the second gives 2, until clear() resets it.
		count=Integer.parseInt(getStringCount(this));
		// An extra of "1" hides the skip button; any other value or null leaves it visible.
		if("1".equals(isOrNoSkip)){
			textViewSkip.setVisibility(View.GONE);
		}
		textViewSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Log.i("SetPasswordActivity", "=======>  执行跳过操作");
					// The skip path goes through the plugin's static context and instance: it
					// removes the decor view of the activity hosted under "uexLockPatternEx3",
					// destroys it, and then reports "3".
					Context mContext = EUExLockPatternExe3.mContext;
					LocalActivityManager mgr = ((ActivityGroup) mContext).getLocalActivityManager();
					EUExLockPatternExe3.euLock.removeViewFromCurrentWindow(mgr.getActivity("uexLockPatternEx3").getWindow().getDecorView());
				    mgr.destroyActivity("uexLockPatternEx3",true);
					Log.i("SetPasswordActivity", "=======>  执行跳过操作======> 结束");
					EUExLockPatternExe3.con.getResult("3");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		initView();
	}

	/**
	 * Builds the first pattern pad inside the mLocusPassWordView container and waits for the first
	 * entry. It runs again on reset after a mismatch.
	 */
	public void initView() {
		resetTextView.setText("");
		layout = (LinearLayout) findViewById(EUExUtil.getResIdID("mLocusPassWordView"));
		final LocusPassWordView lpwv = new LocusPassWordView(this);
		LinearLayout.LayoutParams layoutParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(lpwv, layoutParm);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				password = mPassword;
				// Empty patterns are ignored, so the first pad stays on screen until a non-empty
				// pattern is entered.
				if (StringUtil.isNotEmpty(password)) {

					if (isOpen) {
						isOpen = false;
					}
					// The first pad is removed before harvestView adds the confirmation pad to the
					// same container, so only one pad shows at a time.
					layout.removeAllViews();
					try {
						lpwv.setPassWord(mPassword);
						Thread.sleep(500);
						Log.i("SetPasswordActivity", "=======>  第一次输入手势======> 结束");
						harvestView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		if (lpwv.isPasswordEmpty()) {
			textView.setText(setUplocaHint);
			textView.setTextColor(Color.parseColor("#333333"));
		}
	}

	/**
	 * Shows the confirmation pad and checks the second entry through
	 * LocusPassWordView.verifyPassword. The confirmation hint replaces the first hint only when
	 * count > 1.
	 */
	public void harvestView() {
		if(count>1){
			textView.setText(nextSetUplocaHint);
		}
		textView.setTextColor(Color.parseColor("#333333"));
		final LocusPassWordView lpwv2 = new LocusPassWordView(this);
		final LinearLayout layout2 = (LinearLayout) findViewById(EUExUtil.getResIdID("mLocusPassWordView"));

		LinearLayout.LayoutParams layoutParm2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout2.addView(lpwv2, layoutParm2);
		lpwv2.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				password = mPassword;
				Log.i("mPassword", "mPassword received");
				if (StringUtil.isNotEmpty(password)) {

					boolean isVery = lpwv2.verifyPassword(mPassword);
					Log.i("mPassword", "very----------=" + isVery);
					if (isVery) {
						// The matched pattern is saved where the plugin's isOrUnLock reads it,
						// which lets later lock calls open the login screen.
						setString(mPassword);
						// Result "1" is sent for a repeat init (count 2 or more) and "2" for the
						// first one; both reach JS through cbLoginSuccess.
						if(count>1){
							EUExLockPatternExe3.con.getResult("1");
						}else{
							EUExLockPatternExe3.con.getResult("2");
						}						
					} else {
						lpwv2.setError(true);
						lpwv2.markError();
						resetTextView.setText("重新设置手势");
						resetTextView.findFocus();
						// The reset listener is attached only after a mismatch. It clears the
						// container and runs initView again, so both entries must be drawn anew.
						resetTextView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								isOpen = true;
								textViewSkip.setVisibility(View.VISIBLE);
								textView.setTextColor(Color.parseColor("#333333"));
								textView.setText("重新设置手势密码 ");
								layout2.removeAllViews();
								initView();
							}
						});
						textView.setTextColor(Color.parseColor("#ed0505"));
						Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, EUExUtil.getResAnimID("shake"));
						textView.startAnimation(shake);
						textView.setText(lockErrorHint);
					}
				}
			}
		});
	}
	/**
	 * Reads the init count that EUExLockPatternExe3.setStringCount writes, from the same
	 * preferences file and key; it returns null if init never ran or clear() removed it.
	 */
	public static String getStringCount(Context mContext){
		SharedPreferences countPre = mContext.getSharedPreferences("org.sytavik.wbpalmstar.plugin.uexLockPattern.count",
				MODE_PRIVATE);
		String initDataCount = countPre.getString("org.sytavik.wbpalmstar.plugin.init.count", null);
		return initDataCount;
	}

	/**
	 * Writes the confirmed pattern, despite the parameter name, to the file and key that
	 * EUExLockPatternExe3.isOrUnLock and clear() use.
	 */
	public void setString(String intStrCount) {
		SharedPreferences.Editor token = getSharedPreferences("com.way.locus.LocusPassWordView", MODE_PRIVATE).edit();
		token.putString("com.way.locus.password", intStrCount);
		token.commit();
	}
	/**
	 * Depends on layout, which initView assigns.
	 */
	public void close(){
		layout.removeAllViews();
	}
}
