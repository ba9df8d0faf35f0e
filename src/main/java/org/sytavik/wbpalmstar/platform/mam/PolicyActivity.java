/*
 * Runs a mobile-management policy screen: it lays a splash-style image overlay over the layout,
 * reads the orientation, token, audit type and auth type from the launching intent, sets up a
 * password panel, and then chooses which panels to show based on the audit type. When a
 * pending-wait flag is stored it starts a status poll; otherwise it loads the policy list. The
 * helper tasks receive this activity and can reach its package-visible fields and methods such as
 * showForm, showDialog and the preference helpers. All persisted state lives in the private
 * "mamStatus" preferences: status, accessToken, authorizeID, auditSid and Waitting.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.bq;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class PolicyActivity extends Activity implements OnClickListener {
	private RelativeLayout passiveLayout;
	private TextView passiveText;
	EditText passiveInput;
	private TextView passiveLabel;
	private Button passiveButton;
	private int orientation;
	private RelativeLayout shelterLayout;
	/**
	 * Id for the next policy view built by showForm. It starts at 300 and only increases, so
	 * nextViewId - 1 always names the most recently added view, even after a reload.
	 */
	int nextViewId = 300;
	RelativeLayout policyLayout;
	private ScrollView scrollView;
	AlertDialog progressDialog;
	private String auditType;
	String host;
	String softToken;
	String authType;
	String lastText;
	/**
	 * Set by onKeyDown for the back and menu keys, then read and cleared by onKeyUp.
	 */
	boolean exitPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 2 when the extra is missing, and the value is passed as is to
		// setRequestedOrientation.
		orientation = getIntent().getIntExtra("Orientation", 2);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(orientation);
		setContentView(EUExUtil.getResLayoutID("platform_mam_policy_layout"));
		shelterLayout = (RelativeLayout) findViewById(EUExUtil.getResIdID("shelter"));
		shelterLayout.setClickable(true);
		shelterLayout.setBackgroundResource(EUExUtil.getResColorID("start_bg_color"));
		ImageView image = new ImageView(this);
		image.setBackgroundResource(EUExUtil.getResDrawableID("startup_bg"));
		image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		shelterLayout.addView(image);
		image = new ImageView(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The small foreground image is used for any screen narrower than 480 pixels, for example
		// 320.
		if (dm.widthPixels < 480) {
			image.setBackgroundResource(EUExUtil.getResDrawableID("startup_fg_small"));
		} else {
			image.setBackgroundResource(EUExUtil.getResDrawableID("startup_fg_normal"));
		}
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		image.setLayoutParams(param);
		shelterLayout.addView(image);
		image = new ImageView(this);
		image.setBackgroundResource(bq.e);
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		image.setLayoutParams(param);
		shelterLayout.addView(image);
		scrollView = (ScrollView) findViewById(EUExUtil.getResIdID("mam_scrollview"));
		policyLayout = (RelativeLayout) findViewById(EUExUtil.getResIdID("policyRelativeLayout"));
		host = ResoureFinder.getInstance().getString(this, "mam_host");
		softToken = getIntent().getStringExtra("SoftToken");
		auditType = getIntent().getStringExtra("auditType");
		authType = getIntent().getStringExtra("authType");
		passiveLayout = (RelativeLayout) findViewById(EUExUtil.getResIdID("passiveRelativeLayout"));
		passiveText = (TextView) findViewById(EUExUtil.getResIdID("passiveTextView"));
		passiveText.setText("如果您已经有管理员颁发的16位数字密码，你可在下方填写完成认证");
		passiveText.setTextColor(Color.parseColor("#000000"));
		passiveLabel = (TextView) findViewById(EUExUtil.getResIdID("passiveTextViewLabel"));
		passiveLabel.setText("认证密码:");
		passiveLabel.setTextColor(Color.parseColor("#000000"));
		passiveInput = (EditText) findViewById(EUExUtil.getResIdID("passiveEditText"));
		passiveInput.setHintTextColor(Color.parseColor("#004598"));
		passiveInput.setBackgroundDrawable(null);
		passiveInput.setHint("请输入认证密码");
		passiveButton = (Button) findViewById(EUExUtil.getResIdID("passiveButton"));
		passiveButton.setText("提交");
		passiveButton.setOnClickListener(new PolicyPasswordClickListener(this));
		// Passive maps to 2, Active to 1 and Direct to 3. Any other value, including a null extra,
		// stays 0. No case is written for 2, so Passive ends up in the default branch.
		int autyType_int = 0;
		if ("Passive".equals(auditType))
			autyType_int = 2;
		else if ("Active".equals(auditType))
			autyType_int = 1;
		else if ("Direct".equals(auditType))
			autyType_int = 3;
		switch (autyType_int) {
		case 0:
			// The stored status defaults to 0. Only status 2, which saveAccessToken writes,
			// triggers an audit request here.
			switch (getStatus()) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				requestAudit();
				break;
			}
			break;
		case 1:
			passiveLayout.setVisibility(View.GONE);
			switch (getStatus()) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				requestAudit();
				break;
			}
			break;
		// Direct hides the password panel but skips the stored-status check that Active performs.
		case 3:
			passiveLayout.setVisibility(View.GONE);
			break;
		default:
			// Passive audit: only the password input is shown
			policyLayout.setVisibility(View.GONE);
			break;
		}
		// This runs for every audit type, so a Passive screen still loads policies into its hidden
		// policy layout.
		if (isWaiting()) {
			pollStatus();
		} else {
			loadPolicies();
		}
	}

	final void loadPolicies() {
		final FormInfoTask fit = new FormInfoTask(this);
		fit.execute();
	}

	/**
	 * The view's tag is the policy JSON that showForm stored. A missing tag becomes the string
	 * "null" through concatenation. Request code 500 is the one onActivityResult checks for.
	 */
	public void onClick(View v) {
		Intent intent = new Intent(PolicyActivity.this, PolicyInfoActivity.class);
		intent.putExtra("json", v.getTag() + "");
		intent.putExtra("Orientation", orientation);
		intent.putExtra("SoftToken", softToken);
		intent.putExtra("auditType", auditType);
		intent.putExtra("authType", authType);
		startActivityForResult(intent, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This acts only on RESULT_OK with non-null data. A result of -1 is ignored and -2 reloads
		// the policy list. Any other value, including the default 0 when the extra is absent,
		// passes the data to this activity's caller and finishes.
		if (resultCode == RESULT_OK) {
			if (500 == requestCode && data != null) {
				int result = data.getIntExtra("result", 0);
				if (result != -1) {
					if (result == -2) {
						loadPolicies();
					} else {
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}
		}
	}

	/**
	 * A dialog opens only if this activity also saw the matching key-down. The menu key sets the
	 * flag too, but it never opens a dialog. The flag is cleared on every key-up.
	 */
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && exitPending) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The "InCourseOf" auth type uses the finish listener, and every other value, null
			// included, uses the cancel listener.
			if ("InCourseOf".equals(authType)) {
				builder.setTitle(bq.i);
				builder.setNegativeButton(bq.j, null);
				builder.setMessage("确定退出身份认证吗？");
				builder.setPositiveButton(bq.l, new PolicyFinishClickListener(this));
			} else {
				builder.setTitle(bq.i);
				builder.setNegativeButton(bq.j, null);
				builder.setMessage(bq.k);
				builder.setPositiveButton(bq.l, new PolicyCancelClickListener(this));
			}
			builder.show();

		}
		exitPending = false;
		return false;
	}

	final void requestAudit() {
		new AuditTask(this).execute();
	}

	/**
	 * Returns 0 when nothing has been stored yet.
	 */
	private int getStatus() {
		return getSharedPreferences("mamStatus", MODE_PRIVATE).getInt("status", 0);
	}

	final void pollStatus() {
		new AuthPollTask(this).execute();
	}

	/**
	 * The key spelling "Waitting" must stay identical to the one in setWaiting, or the flag will
	 * never be seen.
	 */
	final boolean isWaiting() {
		return getSharedPreferences("mamStatus", MODE_PRIVATE).getBoolean("Waitting", false);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitPending = true;
			return true;
		case KeyEvent.KEYCODE_MENU:
			exitPending = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The pattern also matches the empty string, so "" returns true, and no length is checked. A
	 * null argument throws when the matcher is built.
	 */
	static boolean isDigits(String text) {
		return Pattern.compile("[0-9]*").matcher(text).matches();
	}

	void verifyPassword(String password) {
		new PasswordVerifyTask(this, password).execute();
	}

	/**
	 * A null or empty message falls back to the default loading text. The dialog cannot be
	 * cancelled, and key events go to a listener that is given this activity. Each call replaces
	 * the reference kept in progressDialog.
	 */
	void showProgressDialog(String message) {
		View view = LayoutInflater.from(this).inflate(EUExUtil.getResLayoutID("platform_mam_progress_dialog_layout"), null);
		TextView text = (TextView) view.findViewById(EUExUtil.getResIdID("mam_progress_dialog_text"));
		text.setText(TextUtils.isEmpty(message) ? "正在加载中,请稍候..." : message);
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.setView(view);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new BackKeyListener(this));
		progressDialog.show();
	}

	/**
	 * Every array element needs a string "policy". On any parse error a toast is shown, and views
	 * added before the error stay on screen. Example: three entries starting at id 300 produce ids
	 * 300, 301 and 302, with 301 below 300 and 302 below 301. At density 2 the top margin is 30
	 * pixels.
	 */
	void showForm(String json) {
		policyLayout.removeAllViews();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				String policy = array.getJSONObject(i).getString("policy");
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					// stack each entry below the previously added one
					params.addRule(RelativeLayout.BELOW, nextViewId - 1);
					params.topMargin = (int) (getResources().getDisplayMetrics().density * 15.0F);
				}
				TextView view = new TextView(this);
				view.setId(nextViewId);
				view.setText(policy);
				view.setTextColor(Color.parseColor("#000000"));
				view.setGravity(Gravity.CENTER);
				view.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_textview_selector"));
				policyLayout.addView(view, params);
				view.setTag(array.getJSONObject(i).toString());
				view.setOnClickListener(this);
				nextViewId++;
			}
		} catch (Exception e) {
			Toast.makeText(this, "策略数据解析失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only type 2 adds a cancel button. The confirm listener receives both type and extra to
	 * decide what happens next.
	 */
	void showDialog(String message, int type, String extra) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new MessageConfirmClickListener(this, type, extra));
		if (type == 2) {
			builder.setNegativeButton("取消", new PolicyCancelClickListener(this));
		}
		builder.show();
	}

	/**
	 * Status 2 is always written, and that is the value onCreate reacts to by sending an audit. A
	 * null or empty token leaves any previously stored token in place. commit writes
	 * synchronously.
	 */
	void saveAccessToken(String accessToken) {
		SharedPreferences.Editor editor = getSharedPreferences("mamStatus", MODE_PRIVATE).edit();
		editor.putInt("status", 2);
		if (!TextUtils.isEmpty(accessToken)) {
			editor.putString("accessToken", accessToken);
		}
		editor.commit();
	}

	/**
	 * Returns null when no token has been saved.
	 */
	String getAccessToken() {
		return getSharedPreferences("mamStatus", MODE_PRIVATE).getString("accessToken", null);
	}

	/**
	 * A null id is stored as given, and the write is synchronous like the other preference
	 * helpers.
	 */
	void saveAuthorizeId(String authorizeId) {
		SharedPreferences.Editor editor = getSharedPreferences("mamStatus", MODE_PRIVATE).edit();
		editor.putString("authorizeID", authorizeId);
		editor.commit();
	}

	/**
	 * This class reads this key but never writes it, and it returns null when the key is absent.
	 */
	String getAuditSid() {
		return getSharedPreferences("mamStatus", MODE_PRIVATE).getString("auditSid", null);
	}

	/**
	 * On the next onCreate, this flag decides between polling the status and loading the policy
	 * list.
	 */
	void setWaiting(boolean waiting) {
		SharedPreferences.Editor editor = getSharedPreferences("mamStatus", MODE_PRIVATE).edit();
		editor.putBoolean("Waitting", waiting);
		editor.commit();
	}
}
