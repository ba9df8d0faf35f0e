/*
 * Runs the login screen: it reads a login name plus either a password or an SMS captcha, checks
 * them, signals observers through sendInThread, and hands the credentials to LoginService.login.
 * Project and Feature flags are read once in onCreate to choose the layout, logo and which inputs
 * are visible. Stored credentials from LoginService fill in the fields and can trigger an
 * automatic login, which waits for a VPN connection when VPN is enabled. A static instance
 * reference exposes the live screen to other code until onDestroy. onActivityResult with code 100
 * opens the main menu, and other codes go to the VPN manager's SIM authentication handling.
 */
package com.ue.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseObserverActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.module.connection.sangfor.SangforVPNAuth;
import com.ue.oa.module.connection.sangfor.SangforVPNManager;
import com.ue.oa.module.connection.sangfor.SimAuthable;
import com.ue.oa.module.connection.ui.VPNSettingActivity;
import com.ue.oa.news.activity.NewsItemActivity;
import com.ue.oa.setting.activity.ForgetPwdActivity;
import com.ue.oa.setting.util.LoginWaitingButton;
import com.ue.oa.user.entity.LoginUser;
import com.ue.oa.user.service.LoginService;
import com.ue.oa.util.CodeUtils;
import com.ue.oa.util.HttpClientEx;
import com.ue.oa.util.LoginHelper;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.ValidateImageView;
import com.ue.oa.util.ViewUtils;

import org.json.JSONObject;

import xsf.util.StringHelper;

public class LoginActivity extends BaseObserverActivity
         implements View.OnClickListener, SimAuthable {

	@SuppressWarnings("unused")
	private static final String TAG = LoginActivity.class.getSimpleName();

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private TextView vpnStub;
	private EditText txtLoginName;
	private EditText txtPassword;  
	private EditText captchaEditText;
	private Button codeButton;
	
	/**
	 * Wraps codeButton and the handset tail number text, and sends the SMS code request through
	 * doClick when codeButton is pressed.
	 */
	private LoginWaitingButton waitingButton;

	private LoginService loginService;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no login
	 * screen is alive.
	 */
	private static Activity instance;

	/**
	 * Looked up only in the PROJECT_GD_NBSGD branch of onCreate, so in other builds this stays
	 * null. login reads it only under the same three-flag condition.
	 */
	private ValidateImageView codeNumButton;
	private EditText codeEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Published before setContentView, so getInstance already returns this screen while the
		// rest of onCreate is still running.
		instance = this;

		if(Project.DEMO_MIIT) {
			setContentView(utils.getLayoutId(R.layout.demo_login_activity));
		} else {
			setContentView(utils.getLayoutId(R.layout.login_activity));
		}
			
		this.loginService = new LoginService(this);

		this.txtLoginName = (EditText) findViewById(utils.getViewId(R.id.txt_login_name));
		this.txtPassword = (EditText) findViewById(utils.getViewId(R.id.txt_password));
		this.captchaEditText = (EditText)findViewById(utils.getViewId(R.id.captchaEditText));
		
		findViewById(utils.getViewId(R.id.btn_login)).setOnClickListener(this);
		
		// registerBtn is the view with id btn_forget_password; the field itself is declared
		// further down in the class.
		this.registerBtn = (Button) findViewById(utils.getViewId(R.id.btn_forget_password));
		this.vpnStub = (TextView) findViewById(utils.getViewId(R.id.vpn_text_button));

		this.registerBtn.setOnClickListener(this);
		
		// Whenever the login name field gains or loses focus, the password cursor moves to the end
		// of its text.
		txtLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				setPwdSelection();
			}
		});

		if(Feature.FEATURE_VPN)
			vpnStub.setOnClickListener(this);
		else{
			vpnStub.setVisibility(View.GONE);
		}
		
		this.codeButton = (Button) findViewById(utils.getViewId(R.id.codeButton));
		TextView handsetTailNumberText = (TextView) findViewById(utils.getViewId(R.id.handsetTailNumber));
		
		this.codeButton.setOnClickListener(this);
		this.waitingButton = new LoginWaitingButton(codeButton, handsetTailNumberText);
		
		// This branch only recolours the container and changes the logo; the logo chain below can
		// still replace the image again.
		if(Project.DEMO_COLLEGE){ 
			ImageView loginIcon = ((ImageView) findViewById(utils.getViewId(R.id.login_icon)));
	 		loginIcon.setImageDrawable(this.getResources().getDrawable(
	 				utils.getDrawableId(R.drawable.demo_college_logo)));
	 		
	 		int white = getResources().getColor(utils.getColorId(R.color.oa_white));
	 		View container = findViewById(utils.getViewId(R.id.login_container));
	 		container.setBackgroundColor(white);
	 		
	 		View inner = findViewById(utils.getViewId(R.id.login_inner));
	 		inner.setBackgroundColor(white);
		}
		 	
		//OA标题
		ImageView loginIcon = ((ImageView) findViewById(utils.getViewId(R.id.login_icon)));// 高度及宽度可修改
		// Only the first branch whose flag is set takes effect, so if several project flags were
		// on, the earliest one here wins.
		if(Project.DEMO_COPYRIGHT) {
	 		loginIcon.setVisibility(View.INVISIBLE);
		}else if(Project.PROJECT_SH_XHYY) {
			loginIcon.setImageDrawable(this.getResources().getDrawable(
	 				utils.getDrawableId(R.drawable.logo_xhyy)));
	 		// The cast requires the logo's parent in the layout to be a RelativeLayout.
	 		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginIcon.getLayoutParams();
	 		layoutParams.height = DensityUtils.dip2px(this, 184);
	 		loginIcon.setLayoutParams(layoutParams);
		}else if(Project.PROJECT_SH_SHJ) {
			findViewById(utils.getViewId(R.id.shj_title)).setVisibility(View.VISIBLE);
			loginIcon.setImageDrawable(null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginIcon.getLayoutParams();
			layoutParams.height = ViewUtils.setHeight(this, loginIcon);
			// -1 is the platform's MATCH_PARENT value, so the logo spans the full width.
			layoutParams.width = -1;
			layoutParams.setMargins(0, 0, 0, 0);
	 		loginIcon.setLayoutParams(layoutParams);
		}else if(Project.PROJECT_GD_NBSGD || Project.PROJECT_SX_TONGJI){
			loginIcon.setImageDrawable(this.getResources().getDrawable(
	 				utils.getDrawableId(R.drawable.logo_nbsgd_transparent)));
		}else if(Project.PROJECT_NMG_BGT_ZWJST){
	 		loginIcon.setImageDrawable(this.getResources().getDrawable(
	 				utils.getDrawableId(R.drawable.logo_nmg_bgt2)));
	 		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginIcon.getLayoutParams();
	 		layoutParams.height = DensityUtils.dip2px(this, 184);
	 		loginIcon.setLayoutParams(layoutParams);
		}else if(Project.PROJECT_HB_TONGJI){
			loginIcon.setImageDrawable(this.getResources().getDrawable(
	 				utils.getDrawableId(R.drawable.logo_nbsgd_transparent)));
			// This build hides the password frame and shows the captcha row instead.
			View frameLayout = findViewById(utils.getViewId(R.id.passwordFrameLayout));
			frameLayout.setVisibility(View.GONE);
			
			findViewById(utils.getViewId(R.id.captchaLinearLayout)).setVisibility(View.VISIBLE);
		}
		
		TextView forgetPwdText = (TextView)findViewById(utils.getViewId(R.id.forget_password));
		forgetPwdText.setOnClickListener(this);
		if(Feature.DOT_NET) {
			forgetPwdText.setVisibility(View.GONE);
		}else {
			forgetPwdText.setVisibility(View.VISIBLE);
		}
		
		// In this build both link views are repurposed: registerBtn becomes a web link and
		// forgetPwdText opens the OA page.
		if(Project.TEST_PROJECT_ZHUH) {
			registerBtn.setText("ezweb");
			registerBtn.setVisibility(View.VISIBLE);
			
			forgetPwdText.setText("OA");
			forgetPwdText.setVisibility(View.VISIBLE);
		}
		
		
		final CheckBox chkAutoLogin = (CheckBox) findViewById(utils
				.getViewId(R.id.ck_save_or_not));
		// The box starts with the saved auto-login flag, and each toggle writes the new value
		// straight back to LoginService.
		chkAutoLogin.setChecked(this.loginService.isAutoLogin());
		
		chkAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				loginService.setAutoLogin(isChecked);
			}
		});

		// The same three-flag condition reappears in both validation steps of login, and all three
		// must stay identical because codeNumButton and codeEditText are only initialised here.
		if(Project.PROJECT_GD_NBSGD && !Project.PROJECT_GD_TONGJI && !Project.PROJECT_GD_MM_TONGJI) {
			codeNumButton = (ValidateImageView) findViewById(utils.getViewId(R.id.codeNumButton));
			codeEditText = (EditText)findViewById(utils.getViewId(R.id.codeEditText));
			
			System.out.println("验证码：" + CodeUtils.getInstance().getCode());
			int height = DensityUtils.dip2px(this, 50F); 
			int width = DensityUtils.dip2px(this, 110F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			codeNumButton.setLayoutParams(params);
			codeNumButton.setOnClickListener(this);
			codeNumButton.getValidataAndSetImage();
			Log.e("code-----------", codeNumButton.getCode());
			
			findViewById(utils.getViewId(R.id.code)).setVisibility(View.VISIBLE);
			chkAutoLogin.setVisibility(View.GONE);
		}
		
		// Restores the saved name first. In the auto-login path below, fillUserInfo then
		// overwrites both fields when auto-login is on.
		this.setLoginName();
		
		// With VPN enabled but not yet connected, the fields are only filled in and no login is
		// attempted. Without VPN, doAutoLogin runs at once.
		if(Feature.FEATURE_AUTO_LOGIN){
			if(VPNUtil.isVPNEnable()) {
				if(SangforVPNAuth.VPN_CONECTION){
					doAutoLogin();
				}else {
					fillUserInfo();
				}
			}else {
				doAutoLogin();
			}
		}else {
			chkAutoLogin.setVisibility(View.GONE);
		}
		// For SIM-type VPN a connection is started with this screen as the SimAuthable. Its result
		// comes back through onActivityResult.
		if(SangforVPNManager.isSIMType()) 
			OAApplication.connectionManager.connection(this, null);
	}

	/**
	 * A LOGOUT extra of true means the user arrived here by logging out, so only the name is
	 * restored; otherwise a logout would be followed at once by a fresh automatic login.
	 */
	private void doAutoLogin() {
		Intent intent = this.getIntent();
		boolean logout = false;
		if (intent != null) {
			logout = intent.getBooleanExtra("LOGOUT", false);
		}
		if (logout == false) {
			automaticLogin();// 自动登录
		} else {
			setLoginName();
		}
	}

	/**
	 * Runs only if auto-login is saved as on. It fills in the fields and then logs in with the
	 * stored name and password, with an empty captcha.
	 */
	public void automaticLogin() {
		// 自动登录
		if (this.loginService.isAutoLogin()) {
			fillUserInfo();

			LoginUser user = this.loginService.getUserInfo();
			login(user.getLoginName(), user.getPassword());
		}
	}
	
	private void fillUserInfo() {
		if (this.loginService.isAutoLogin()) {
			LoginUser user = this.loginService.getUserInfo();

			txtLoginName.setText(user.getLoginName());
			txtPassword.setText(user.getPassword());
			
			setTextSelection(user);
		}
	}

	public void setLoginName() {
		LoginUser user = this.loginService.getUserInfo();

		txtLoginName.setText(user.getLoginName());//恢复用户名
		setTextSelection(user);
	}

	/**
	 * Puts the cursor after the name: for a name of "abc" the selection is 3, and for a null name
	 * it is 0.
	 */
	public void setTextSelection(LoginUser user){
		int len = 0;
		if(user.getLoginName() != null)
			len = user.getLoginName().length();
		txtLoginName.setSelection(len);
	}
	
	@Override
	public void onClick(View v) {
		// Only the login name is trimmed; the password and captcha are passed on exactly as typed.
		if (v.getId() == utils.getViewId(R.id.btn_login)) {//登录
			String loginName = txtLoginName.getText().toString();
			String password = txtPassword.getText().toString();
			String captcha = captchaEditText.getText().toString();
			if(loginName != null)
				loginName = loginName.trim();
			
			// In SMS mode the password is sent as an empty string and the captcha takes its place.
			if(Feature.FEATURE_LOGIN_SMS) {//短信验证登录
				login(loginName, "", captcha);
			}else {
				login(loginName, password);
			}
		} else if (v.getId() == utils.getViewId(R.id.forget_password)) {
			if(Project.TEST_PROJECT_ZHUH) {
				Intent intent = new Intent();
				intent.setClass(this, NewsItemActivity.class);
				intent.putExtra("URL",
						"http://10.42.30.190/TJJOA/index/index.aspx");
				intent.putExtra("title", "OA");
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setClass(this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		} else if(v.getId() == utils.getViewId(R.id.btn_forget_password)) {
			if(Project.TEST_PROJECT_ZHUH) {
				new Thread(new Runnable() {  
		            @Override  
		            public void run() {  
		                try { 
		                	String result = HttpClientEx.doGet("http://10.42.30.190/TJJOA/index/index.aspx");
		                	System.out.println("result=" + result);
		                } catch (Exception e) {  
		                    e.printStackTrace();  
		                }  
		            }  
		        }).start();
			}else if(Project.DEMO_MIIT){
				login("TYYH", "111111");
			}else {
				Toast.makeText(this, utils.getStringId(R.string.unavailable), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == utils.getViewId(R.id.vpn_text_button)){
			Intent intent = new Intent(this, VPNSettingActivity.class);
			startActivity(intent);
		}else if(v.getId() == utils.getViewId(R.id.codeNumButton)){
			codeNumButton.getValidataAndSetImage();
			Log.e("code1-----------", codeNumButton.getCode());
			System.out.println("验证码：" + CodeUtils.getInstance().getCode());
		}else if(v.getId() == utils.getViewId(R.id.codeButton)) {
			// This reads the untrimmed name, so a name made only of spaces still counts as entered
			// here.
			String loginName = txtLoginName.getText().toString();
			if(StringHelper.isNotNullAndEmpty(loginName)) {
				waitingButton.doClick(this, loginName);
			}else {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
			}
		}
	}

	private Button registerBtn;
	public void setPwdSelection(){
		int len = 0;
		if(txtPassword.getText().toString() != null)
			len = txtPassword.getText().toString().length();
		txtPassword.setSelection(len);
	}
	
	/**
	 * When AUTO_ENABLE_TEST is on, only an empty name is rejected. An empty password enters test
	 * mode, sets USER_ID to the name, and passes a fake result with rcode 1 to
	 * LoginHelper.afterLogin without calling the service. Any other input skips the normal checks
	 * and goes straight to the code comparison below.
	 */
	public void login(String loginName, String password, String captcha) {
		if(Feature.AUTO_ENABLE_TEST) {
			// Test mode is reset on every call, so it stays on only while logins keep coming
			// through the empty-password path.
			Feature.TEST = false;
			
			if(StringHelper.isNullOrEmpty(loginName)){//用户名为空
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
				return;
			}
			if(StringHelper.isNullOrEmpty(password)){
				Feature.TEST = true;//启用测试
				ASFApplication.USER_ID = loginName;
				ASFApplication.PASSWORD_KEY = "111111";
				((OAApplication)this.getApplication()).init();
				Toast.makeText(this, "已进入测试模式(USER_ID="+loginName+")", Toast.LENGTH_LONG).show();
				
				JSONObject obj = new JSONObject();
				JSONHelper.put(obj, "rcode", 1);
				this.sendInThread(2);
				LoginHelper.afterLogin(this, this.loginService, obj);
				return;
			}
        }else{
			if(Feature.FEATURE_LOGIN_SMS) {//短信验证登录
				if(StringHelper.isNullOrEmpty(loginName)
						|| StringHelper.isNullOrEmpty(captcha)){
					Toast.makeText(this, "请输入用户名或验证码", Toast.LENGTH_LONG).show();
					return;
				}
			}else if(StringHelper.isNullOrEmpty(loginName)
					|| StringHelper.isNullOrEmpty(password)){
				Toast.makeText(this, "请输入用户名或密码", Toast.LENGTH_LONG).show();
				return;
			}
			if(Project.PROJECT_GD_NBSGD && !Project.PROJECT_GD_TONGJI && !Project.PROJECT_GD_MM_TONGJI){
				String code = codeEditText.getText().toString();
				if(StringHelper.isNullOrEmpty(code)){
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		// The comparison ignores case, so a typed "ab3d" matches a shown code of "AB3D". A
		// mismatch only shows a toast and does not send anything to the server.
		if(Project.PROJECT_GD_NBSGD && !Project.PROJECT_GD_TONGJI && !Project.PROJECT_GD_MM_TONGJI
				&& !codeNumButton.getCode().equalsIgnoreCase(codeEditText.getText().toString())){
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
		}else {
			// Observers are notified with 1 before the service call starts, just as the test path
			// notifies them with 2 before afterLogin.
			this.sendInThread(1);
			this.loginService.login(loginName, password, captcha);
		}
	}

	/**
	 * Password-only entry point, used by the login button when SMS mode is off and by automatic
	 * login; the captcha is always empty.
	 */
	public void login(String loginName, String password) {
		login(loginName, password, "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 means the step before is done and the menu should open; other results
		// reach the VPN handler only while VPN is enabled.
		if(requestCode == 100) {
			go();
		}else {
			if(VPNUtil.isVPNEnable()) {
				SangforVPNManager.onSimAuthResult(OAApplication.connectionManager, this, requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The login screen is finished after the menu opens, so the back button does not return to it.
	 */
	private void go() {
		this.startActivity(SLMenuMainActivity.class);
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The static reference is cleared before super.onDestroy, so getInstance no longer returns
		// a screen that is being torn down.
		instance = null;
		super.onDestroy();
	}
	
	public static Activity getInstance() {
		return instance;
	}
}
