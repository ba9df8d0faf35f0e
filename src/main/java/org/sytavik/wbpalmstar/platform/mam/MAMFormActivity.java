package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.platform.analytics.ApiPaths;
import org.sytavik.wbpalmstar.widgetone.dataservice.DataServiceConfig;

/**
 * The MAM sign-in screen of the Handler version. The engine starts it for a result as it does
 * PolicyActivity (extras SoftToken, auditType, authType; result 1 with authorizeID, or 0). A spinner
 * picks the policy, whose fields make the form; the runnables talk to the server off the UI thread
 * and post their outcome to MAMFormHandler.
 */
public class MAMFormActivity extends Activity implements View.OnClickListener {

	/** Told when a sign-in has been authorised; the host sets it. */
	public interface AuthListener {
		void onAuthorized();
	}

	public static AuthListener authListener;

	String baseUrl;
	Context context;
	Handler handler;
	String termId;
	String authMode;
	String formStatus;
	String auditSid;
	AlertDialog progressDialog;
	RelativeLayout formLayout;
	Button authButton;
	EditText passwordInput;
	Map<String, JSONArray> optionsMap = new HashMap<String, JSONArray>();
	private RelativeLayout verifyLayout;
	private TextView hintView;
	private Button verifyButton;
	private Spinner policySpinner;
	private final List<View> inputs = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(EUExUtil.getResLayoutID("platform_mam_policyinfo_layout"));
		context = this;
		handler = new MAMFormHandler(this);
		baseUrl = ResoureFinder.getInstance().getString(this, "mam_host");
		ApiPaths.appId = DataServiceConfig.widgetData.m_appId;
		termId = getIntent().getStringExtra("SoftToken");
		authMode = getIntent().getStringExtra("auditType");
		formStatus = getIntent().getStringExtra("authType");
		((ImageView) findViewById(EUExUtil.getResIdID("title_back_imageview"))).setOnClickListener(new FinishViewClickListener(this));
		((TextView) findViewById(EUExUtil.getResIdID("title_textview"))).setText("身份认证");
		formLayout = (RelativeLayout) findViewById(EUExUtil.getResIdID("formRelativeLayout"));
		authButton = (Button) findViewById(EUExUtil.getResIdID("activeButton"));
		verifyLayout = (RelativeLayout) findViewById(EUExUtil.getResIdID("lvRelativeLayout"));
		hintView = (TextView) findViewById(EUExUtil.getResIdID("lvRelative_textView"));
		hintView.setTextColor(Color.parseColor("#000000"));
		passwordInput = (EditText) findViewById(EUExUtil.getResIdID("lvRelative_edittext"));
		verifyButton = (Button) findViewById(EUExUtil.getResIdID("lvRelative_Button"));
		int mode = 0;
		if ("Passive".equals(authMode))
			mode = 2;
		else if ("Active".equals(authMode))
			mode = 1;
		sendAuthRequest(mode);
	}

	/** Starts a sign-in: 1 the policy form, 2 the administrator password, 0 both. */
	void sendAuthRequest(int mode) {
		formLayout.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
		authButton.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
		authButton.setText("提交");
		authButton.setOnClickListener(this);
		verifyLayout.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
		hintView.setText("如果您已经有管理员颁发的16位数字密码，你可在下方填写完成认证");
		passwordInput.setVisibility(View.VISIBLE);
		passwordInput.setText("");
		passwordInput.setHint("请输入认证密码");
		passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		verifyButton.setVisibility(View.VISIBLE);
		verifyButton.setText("提交");
		verifyButton.setOnClickListener(new PasswordInputClickListener(this));
		if (mode != 2) {
			run(new FormFetchRunnable(this));
		}
	}

	private void run(Runnable task) {
		View view = LayoutInflater.from(this).inflate(EUExUtil.getResLayoutID("platform_mam_progress_dialog_layout"), null);
		((TextView) view.findViewById(EUExUtil.getResIdID("mam_progress_dialog_text"))).setText("正在加载中,请稍候...");
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.setView(view);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(task).start();
	}

	/** The policy list: a spinner of the policy names, whose choice builds that policy's fields. */
	void showForm(String json) {
		formLayout.removeAllViews();
		optionsMap.clear();
		try {
			JSONArray policies = new JSONArray(json);
			String[] keys = new String[policies.length()];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = policies.getJSONObject(i).getString("policy");
				optionsMap.put(keys[i], policies.getJSONObject(i).getJSONArray("fields"));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keys);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			policySpinner = new Spinner(this);
			policySpinner.setId(1);
			policySpinner.setAdapter(adapter);
			policySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, keys));
			formLayout.addView(policySpinner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			Toast.makeText(this, "获取信息失败!", Toast.LENGTH_LONG).show();
		}
	}

	/** The chosen policy's fields, one input a row under the spinner. */
	void onSpinnerItemSelected(JSONArray fields) {
		for (View input : inputs) {
			formLayout.removeView(input);
		}
		inputs.clear();
		try {
			for (int i = 0; i < fields.length(); i++) {
				JSONObject field = fields.getJSONObject(i);
				int type = field.getInt("inputType");
				String tag = type + ";" + field.getString("inputName") + ";" + field.getString("inputLabel");
				View input;
				if (type == 4) {
					String list = field.getString("optionsList").replaceAll("\"", "");
					String[] options = list.substring(1, list.length() - 1).split(",");
					Spinner spinner = new Spinner(this);
					spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options));
					for (int j = 0; j < options.length; j++) {
						if (options[j].equals(field.optString("defaultValue"))) {
							spinner.setSelection(j);
						}
					}
					input = spinner;
				} else {
					EditText edit = new EditText(this);
					edit.setSingleLine();
					edit.setHint(field.getString("inputLabel"));
					edit.setHintTextColor(Color.parseColor("#004598"));
					int[] inputTypes = { InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
							InputType.TYPE_CLASS_TEXT, 0, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD };
					if (type < inputTypes.length && inputTypes[type] != 0) {
						edit.setInputType(inputTypes[type]);
					}
					input = edit;
				}
				input.setTag(tag);
				input.setId(10 + i);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, i == 0 ? 1 : 10 + i - 1);
				formLayout.addView(input, params);
				inputs.add(input);
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取信息失败!", Toast.LENGTH_LONG).show();
		}
	}

	/** The form's submit button: every field filled in, then the form goes to the server. */
	public void onClick(View v) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (View input : inputs) {
			String[] tag = ((String) input.getTag()).split(";");
			String value = input instanceof Spinner ? (String) ((Spinner) input).getSelectedItem() : ((EditText) input).getText().toString();
			if (TextUtils.isEmpty(value)) {
				Toast.makeText(this, tag[2] + "不能为空!", Toast.LENGTH_LONG).show();
				return;
			}
			params.add(new BasicNameValuePair(tag[1], value));
		}
		if (policySpinner == null) {
			Toast.makeText(this, "获取信息失败!", Toast.LENGTH_LONG).show();
			return;
		}
		params.add(new BasicNameValuePair("policyName", (String) policySpinner.getSelectedItem()));
		run(new AuditSubmitRunnable(this, params));
	}

	/** After the form went in: the 6-digit code the administrator issued is asked for. */
	void showAuthorizeView() {
		formLayout.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.VISIBLE);
		verifyButton.setVisibility(View.GONE);
		hintView.setText("您主动提交的认证请在此输入管理员颁发的6位密码，完成认证确认");
		passwordInput.setText("");
		passwordInput.setHint("请输入授权验证码");
		authButton.setVisibility(View.VISIBLE);
		authButton.setOnClickListener(new MAMFormVerifyCodeClickListener(this, passwordInput));
	}

	/** The sign-in waits for the administrator; the button asks again. */
	void showAuditPending() {
		formLayout.setVisibility(View.GONE);
		authButton.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.VISIBLE);
		passwordInput.setVisibility(View.GONE);
		hintView.setText("您的认证申请正在等待管理员审核，审核通过后请点击刷新。");
		verifyButton.setVisibility(View.VISIBLE);
		verifyButton.setText("刷新");
		verifyButton.setOnClickListener(new ReloadClickListener(this));
	}

	void showDialog(String message, int type, String authorizeId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new ConfirmDialogClickListener(this, type, authorizeId));
		if (type == 2) {
			builder.setNegativeButton("取消", "InCourseOf".equals(formStatus) ? new FinishClickListener(this) : new CancelResultClickListener(this));
		}
		builder.show();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("确定退出身份认证吗？").setNegativeButton("取消", null)
				.setPositiveButton("确定", new MAMFormExitClickListener(this)).show();
	}

	static boolean isDigits(String text) {
		return Pattern.compile("[0-9]*").matcher(text).matches();
	}

	void verifyPassword(String password) {
		run(new PasswordVerifyRunnable(this, password));
	}

	void pollVerifyCodeStatus(String code) {
		run(new AccessTokenRunnable(this, code));
	}

	void onAuthPassed() {
		pollStatus();
	}

	void pollStatus() {
		run(new AuthStatusRunnable(this));
	}

	/** The terminal's key for the token request: the auditSid the form submission got. */
	String getTermKey() {
		return auditSid;
	}

	/** The key the AuthSid is signed with: the access token. */
	String getAuthKey() {
		return prefs().getString("accessToken", null);
	}

	void saveAuthStatus(int status, String accessToken) {
		SharedPreferences.Editor editor = prefs().edit().putInt("status", status);
		if (!TextUtils.isEmpty(accessToken)) {
			editor.putString("accessToken", accessToken);
		}
		editor.commit();
	}

	void saveAuditSid(String sid) {
		prefs().edit().putString("auditSid", sid).commit();
	}

	void saveAuthSid(String sid) {
		prefs().edit().putString("authorizeID", sid).commit();
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("mamStatus", MODE_PRIVATE);
	}
}
