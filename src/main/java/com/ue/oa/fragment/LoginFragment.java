/*
 * Shows the login form and drives sign-in. onCreateView chooses the layout from a project flag and
 * reads the optional LOGIN_PARAM argument. It then wires the fields, buttons, auto-login checkbox,
 * optional captcha and per-project branding. Stored credentials from LoginService fill the form,
 * and when auto-login is on and the activity was not started with a LOGOUT extra, they are
 * submitted at once. onClick sorts taps by view id, and login validates input, offers a test-mode
 * shortcut, checks the captcha, and only then sends message 1 to the host and asks LoginService to
 * log in.
 */
package com.ue.oa.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.module.connection.sangfor.SangforVPNAuth;
import com.ue.oa.module.connection.sangfor.SangforVPNManager;
import com.ue.oa.news.activity.NewsItemActivity;
import com.ue.oa.setting.activity.ForgetPwdActivity;
import com.ue.oa.user.entity.LoginUser;
import com.ue.oa.user.service.LoginService;
import com.ue.oa.util.LoginHelper;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.ValidateImageView;
import com.ue.oa.util.ViewUtils;

import org.json.JSONObject;

import xsf.util.StringHelper;

/**
 * 登录界面fragment
 * 
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = LoginActivity.class.getSimpleName();

	private static ResourceUtils utils = ResourceUtils.getInstance();

	private EditText txtLoginName;
	private EditText txtPassword;
	private Button registerBtn;
	private TextView vpnStub;
	private EditText codeEditText;
	private ValidateImageView codeNumButton;

	private LoginService loginService;
	private Context context;
	/**
	 * Stays empty unless the arguments carry LOGIN_PARAM; LoginTabFragment passes "WIFI_DATA" or
	 * "APN". Its only use is choosing the VPN mode when the VPN button is tapped.
	 */
	private String loginParam = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Both layouts must contain every view id looked up below, because the findViewById
		// results are used without null checks.
		if (Project.DEMO_MIIT) {
			view = inflater.inflate(
					utils.getLayoutId(R.layout.demo_login_activity), null);
		} else {
			view = inflater.inflate(
					utils.getLayoutId(R.layout.login_activity), null);
		}
		Bundle argument = getArguments();
		if(argument != null){
			// If the bundle lacks the key this becomes null; onClick compares with
			// "APN".equals(...), so null still selects VPN mode.
			loginParam = argument.getString("LOGIN_PARAM");
			System.out.println("==--==loginParam="+loginParam);
		}
		// context is the host activity; login later checks whether it is a BaseActivity before
		// using the test-mode path.
		context = getActivity();
		loginService = new LoginService(context);
		txtLoginName = (EditText) view.findViewById(utils
				.getViewId(R.id.txt_login_name));
		txtPassword = (EditText) view.findViewById(utils
				.getViewId(R.id.txt_password));

		view.findViewById(utils.getViewId(R.id.btn_login)).setOnClickListener(
				this);
		registerBtn = (Button) view.findViewById(utils
				.getViewId(R.id.btn_forget_password));
		vpnStub = (TextView) view.findViewById(utils.getViewId(R.id.vpn_text_button));
		registerBtn.setOnClickListener(this);
		
		// Whenever focus enters or leaves the name field, the password cursor moves to the end of
		// its current text.
		txtLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setPwdSelection();
			}
		});

		// Without the VPN feature the button is hidden, so its click branch in onClick cannot
		// fire.
		if (Feature.FEATURE_VPN) {
			vpnStub.setOnClickListener(this);
		} else {
			//隐藏
			vpnStub.setVisibility(View.GONE);
		}
		// The label changes even when the button was hidden above.
		if (Project.PROJECT_GD_TONGJI || Project.PROJECT_GD_MM_TONGJI) {
			vpnStub.setText(utils.getStringId(R.string.title_setting));
		}
		if (Project.DEMO_COLLEGE) {
			ImageView loginIcon = (ImageView) view.findViewById(utils
					.getViewId(R.id.login_icon));

			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.demo_college_logo)));
			int white = getResources().getColor(
					utils.getColorId(R.color.oa_white));
			view.findViewById(utils.getViewId(R.id.login_container))
					.setBackgroundColor(white);
			view.findViewById(utils.getViewId(R.id.login_inner))
					.setBackgroundColor(white);
		}

		// The icon is looked up again after the DEMO_COLLEGE branch, so a project flag below can
		// still replace the college logo. In the chain only the first matching flag applies.
		ImageView loginIcon = (ImageView) view.findViewById(utils
				.getViewId(R.id.login_icon));
		if (Project.DEMO_COPYRIGHT) {
			loginIcon.setVisibility(View.INVISIBLE);
		} else if (Project.PROJECT_SH_XHYY) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.logo_xhyy)));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginIcon
					.getLayoutParams();
			// 高度更改为184dp
			lp.height = DensityUtils.dip2px(context, 184);
			loginIcon.setLayoutParams(lp);
		} else if (Project.PROJECT_SH_SHJ) {
			// 显示文字标题
			view.findViewById(utils.getViewId(R.id.shj_title)).setVisibility(
					View.VISIBLE);
			// loginicon隐藏
			loginIcon.setImageDrawable(null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginIcon
					.getLayoutParams();
			
			// Height comes from ViewUtils.setHeight, width fills the parent and margins are
			// cleared, so the now image-less icon spans the full row.
			lp.height = ViewUtils.setHeight(context, loginIcon);
			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			lp.setMargins(0, 0, 0, 0);
			loginIcon.setLayoutParams(lp);
		} else if (Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_TONGJI
				|| Project.PROJECT_GD_MM_TONGJI || Project.PROJECT_SX_TONGJI || Feature.FEATURE_LOGO_TONGJI) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.logo_nbsgd_transparent)));
		} else if (Project.PROJECT_NMG_BGT_ZWJST) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.logo_nmg_bgt2)));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginIcon
					.getLayoutParams();
			// 高度更改为184dp
			lp.height = DensityUtils.dip2px(context, 184);
			loginIcon.setLayoutParams(lp);
		}

		TextView text = (TextView) view.findViewById(utils
				.getViewId(R.id.forget_password));
		text.setOnClickListener(this);
		if (Feature.DOT_NET) {
			// 隐藏忘记密码
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
		}
		
		// Overrides both labels and forces both links visible, even when DOT_NET hid the
		// forgot-password link above. onClick routes these two buttons to in-app web pages for
		// this project.
		if(Project.TEST_PROJECT_ZHUH){
			registerBtn.setText("ezweb");
			registerBtn.setVisibility(View.VISIBLE);
			text.setText("OA");
			text.setVisibility(View.VISIBLE);
		}
		
		CheckBox chkAutoLogin = (CheckBox) view.findViewById(utils
				.getViewId(R.id.ck_save_or_not));
		// The checkbox both shows and writes the persisted auto-login setting of LoginService.
		chkAutoLogin.setChecked(loginService.isAutoLogin());
		chkAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				loginService.setAutoLogin(isChecked);
			}
		});
		//添加验证码
		if(Project.PROJECT_GD_NBSGD){
			 // Captcha setup: the code image gets a fixed 110×50 dp size, tapping it loads a new
			 // code, and the saved-password checkbox is hidden.
			 codeNumButton = (ValidateImageView)view.findViewById(utils.getViewId(R.id.codeNumButton));
			 codeEditText = (EditText)view.findViewById(utils.getViewId(R.id.codeEditText));
			int height = DensityUtils.dip2px(context, 50);
			int width = DensityUtils.dip2px(context, 110);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			codeNumButton.setLayoutParams(params);
			codeNumButton.setOnClickListener(this);
			codeNumButton.getValidataAndSetImage();
			View codeView = view.findViewById(utils.getViewId(R.id.code));
			codeView.setVisibility(View.VISIBLE);
			//隐藏保存密码
			chkAutoLogin.setVisibility(View.GONE);
		}
		// Fills in only the stored name; the auto-login path below may also fill the password or
		// submit.
		setLoginName();
        if (Feature.FEATURE_AUTO_LOGIN) {
        	// With VPN enabled, stored credentials are submitted only when the VPN connection flag
        	// is set; otherwise they are only put into the form. Without VPN, auto-login proceeds
        	// directly.
        	if (VPNUtil.isVPNEnable()) {
        		if (SangforVPNAuth.VPN_CONECTION) {
        			doAutoLogin();
        		} else {
        			fillUserInfo();
        		}
        	} else {
        		doAutoLogin();
        	}
        } else {
        	// Only the checkbox is hidden; the stored auto-login setting is left as it is.
        	chkAutoLogin.setVisibility(View.GONE);
        }
        
		
		// SIM类型时自动连接VPN
		if (SangforVPNManager.isSIMType()) {
			// For SIM-type VPN a connection starts as soon as the form is built, with a null
			// second argument.
			OAApplication.connectionManager.connection(context, null);
		}
				
		return view;
	}

	/**
	 * 自动登录
	 */
	private void doAutoLogin() {
		// 增加判断,只有非注销状态才自动登录
		boolean isLogout = false;
		// Called from onCreateView, so the activity is attached here. A LOGOUT extra of true means
		// the user arrived by logging out, so only the name is refilled instead of submitting the
		// stored credentials again.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			boolean logout = intent.getBooleanExtra(
					"LOGOUT", false);
			if (logout) {
				isLogout = logout;
			}
		}
		if (!isLogout) {
			automaticLogin();
		} else {
			setLoginName();
		}

	}
	
	/**
	 * 自动登录
	 */
	public void automaticLogin() {
		// Does nothing unless the persisted auto-login setting is on. Otherwise it fills the form
		// and submits the stored name and password through login, which applies the same
		// validation as a manual tap.
		if (loginService.isAutoLogin()) {
			fillUserInfo();
			LoginUser user = loginService.getUserInfo();
			login(user.getLoginName(), user.getPassword());
		}
	}
	
	private void fillUserInfo() {
		// Fills both fields from storage only when auto-login is on; otherwise the fields are left
		// untouched.
		if (loginService.isAutoLogin()) {
			LoginUser user = loginService.getUserInfo();
			txtLoginName.setText(user.getLoginName());
			txtPassword.setText(user.getPassword());
			setTextSelection(user);
		}
	}
	
	public void setLoginName() {
		LoginUser user = loginService.getUserInfo();
		txtLoginName.setText(user.getLoginName());
		setTextSelection(user);
	}
	
	/**
	 * Puts the cursor after the name; a null name gives position 0. Example: a stored name "admin"
	 * gives selection 5.
	 */
	public void setTextSelection(LoginUser user) {
		int len = 0;
		if(user.getLoginName() != null){
			len = user.getLoginName().length();
		}
		txtLoginName.setSelection(len);
	}
	
	@Override
	public void onClick(View v) {
		// Ids are compared through utils.getViewId, the same mapping used when the views were
		// found.
		if (v.getId() == utils.getViewId(R.id.btn_login)) {
			String loginName = txtLoginName.getText().toString();
			String password = txtPassword.getText().toString();
			// The name is trimmed but the password is sent exactly as typed.
			if(loginName != null){
				loginName = loginName.trim();
			}
			login(loginName, password);
		} else if (v.getId() == utils.getViewId(R.id.forget_password)) {
			if(Project.TEST_PROJECT_ZHUH){
				Intent intent = new Intent();
				intent.setClass(context, NewsItemActivity.class);
				intent.putExtra("URL", "http://203.0.113.17/portal/index/index.aspx");
				intent.putExtra("title", "OA");
				startActivity(intent);
			}else{
				//忘记密码
				Intent intent = new Intent();
				intent.setClass(context, ForgetPwdActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == utils.getViewId(R.id.btn_forget_password)) {
			if(Project.TEST_PROJECT_ZHUH){
				Intent intent = new Intent();
				intent.setClass(context, NewsItemActivity.class);
				intent.putExtra("URL", "http://203.0.113.105/web/modules/plate/login.jsp");
				intent.putExtra("title", "ezweb");
				startActivity(intent);
			} else if(Project.DEMO_MIIT){
				// In the DEMO_MIIT layout this button logs in with a fixed demo account, through
				// the same validation as the login button.
				login("TYYH", "111111");
			} else {
				Toast.makeText(context, utils.getStringId(R.string.unavailable), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == utils.getViewId(R.id.vpn_text_button)) {
			// VPNConstants.VPN_MODE is a shared static, so the mode chosen on one login tab stays
			// in effect for the other until its VPN button is tapped. Any value other than "APN",
			// including the empty default, gives "VPN".
			if("APN".equals(loginParam)){
				VPNConstants.VPN_MODE = "APN";
			}else{
				VPNConstants.VPN_MODE = "VPN";
			}
			VPNUtil.startVPNSetting(context, false, loginParam);
		}else if(v.getId() == utils.getViewId(R.id.codeNumButton)){
			//更换验证码
			codeNumButton.getValidataAndSetImage();
		}
	}

	/**
	 * Moves the password cursor to the end of its text, e.g. after 6 typed characters to position
	 * 6.
	 */
	public void setPwdSelection() {
		int len = 0;
		if(txtPassword.getText().toString() != null){
			len = txtPassword.getText().toString().length();
		}
		txtPassword.setSelection(len);
	}
	
	/**
	 * 登录
	 * 
	 * @param loginName
	 * @param password
	 */
	public void login(String loginName, String password) {
		// Test mode: an empty name is rejected. A name with an empty password sets the global test
		// flag and user id plus a fixed password key, reinitialises the application, and runs
		// post-login handling on a built {"rcode":1} object without contacting the server. A name
		// with a password falls through to the normal login below.
		if (Feature.AUTO_ENABLE_TEST) {
			// 修改默认不是测试模式
			Feature.TEST = false;
			if (StringHelper.isNullOrEmpty(loginName)) {
				Toast.makeText(context, "请输入用户名",
						Toast.LENGTH_LONG).show();
				return;
			} else if (StringHelper.isNullOrEmpty(password)) {
				Feature.TEST = true;
				ASFApplication.USER_ID = loginName;
				ASFApplication.PASSWORD_KEY = "111111";
				((OAApplication) getActivity()
						.getApplication())
						.init();
				Toast.makeText(context, "已进入测试模式(USER_ID="
						+ loginName + ")", Toast.LENGTH_LONG).show();
				
				JSONObject obj = new JSONObject();
				JSONHelper.put(obj, "rcode", 1);
				// The shortcut runs only when the host is a BaseActivity; message 2 is sent before
				// afterLogin.
				if (context != null && context instanceof BaseActivity) {
					BaseActivity baseActivity = (BaseActivity) context;
					baseActivity.sendInThread(2);
					LoginHelper.afterLogin(baseActivity, loginService, obj);
				}
				return;
			}
		} else {
			// Outside test mode both fields are required, and under PROJECT_GD_NBSGD the captcha
			// field must also be non-empty.
			if ((StringHelper.isNullOrEmpty(loginName) || StringHelper
					.isNullOrEmpty(password))) {
				Toast.makeText(context, "请输入用户名或密码",
						Toast.LENGTH_LONG).show();
				return;
			}else if(Project.PROJECT_GD_NBSGD){
				String code = codeEditText.getText().toString();
				if( StringHelper.isNullOrEmpty(code)){
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
					return ;
				}
			}
		}
		//验证码
		if(Project.PROJECT_GD_NBSGD){
			// The typed code is compared case-insensitively with the code held by the image view.
			// Example: a shown "aB3d" accepts "AB3D". On a mismatch only a toast appears and
			// nothing is sent.
			if(!codeNumButton.getCode().equalsIgnoreCase(codeEditText.getText().toString()))
				Toast.makeText(context, "验证码不正确", Toast.LENGTH_LONG).show();
			else{
				sendInThread(1);
				loginService.login(loginName, password, "");
			}
				
		}
		else{
			// sendInThread comes from BaseFragment and is called before the service login starts.
			sendInThread(1);
			loginService.login(loginName, password, "");
		}
	}
}
