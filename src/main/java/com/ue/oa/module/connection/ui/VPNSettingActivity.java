/*
 * Lets the user pick a VPN authentication method, enter its credentials and switch the VPN on or
 * off, then applies the result. Startup runs init, initUI and initParameter in that order. init
 * builds the type labels and the map from dialog row to auth code, initUI binds the views, and
 * initParameter loads the stored VPNEntity into them. Settings live in static fields of
 * VPNConstants. changeVpnType and retrieveFields overwrite them, and okButtonClick reads them back
 * to build the entity it saves. When the relogin-only-on-changed feature is on, the changed flag
 * set along the way decides whether confirming reconnects.
 */
package com.ue.oa.module.connection.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNDAO;
import com.ue.oa.module.connection.common.VPNEntity;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.module.connection.sangfor.SangforVPNManager;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import xsf.util.StringHelper;

public class VPNSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private String TAG = VPNSettingActivity.class.getSimpleName();
	/**
	 * Maps a dialog row to an auth-type code. Keys run 0 to n-1 with no gaps, so a key is also its
	 * position in the array, which getIndexFromVpnType relies on.
	 */
	private SparseIntArray typeMap;
	/**
	 * Labels shown in the type dialog, in the same order as the keys of typeMap.
	 */
	private String[] type;
	private CheckBox vpnSettingBox;
	private TextView titleText, vpnTypeText;
	private EditText userNameEditText, passwordEditText, pinEditText, certPasswordEditText;
	private View vpnPasswordView,vpnCertPasswordView, vpnSettingView, vpnPinView;
	private CompoundButton vpnSwitch;
	/**
	 * Row preselected in the type dialog. It is set from the stored type at startup and again on
	 * each tap inside the dialog.
	 */
	private int choiceItemsIndex = 0;
	/**
	 * Set when a credential, the switch or the auth type differs from the value held in
	 * VPNConstants. It is only ever assigned true here, so once set it stays true for the life of
	 * the activity.
	 */
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VPNUtil.finishWaitActivity();
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.activity_vpn_setting));
		// Order matters: initUI reads type[0], so init must run first, and initParameter writes
		// into the views that initUI looks up.
		init();
		initUI();
		initParameter();
		Log.i(TAG, "VPNActivity onCreate()");
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		VPNUtil.finishWaitActivity();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	private void init() {
		List<String> typeList = new ArrayList<>();
		// Topsec offers only username/password. Otherwise the list grows with the SIM and
		// soft-certificate features, and the map below must follow the same order.
		if (VPNUtil.isTopsec()) {
			typeList.add("用户名密码认证");
		} else {
			typeList.add("用户密码认证");
			typeList.add("数字证书认证");
			if (VPNConstants.FEATURE_VPN_SIM) {
				typeList.add("SIM卡认证");
			}
			if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
				typeList.add("软证书认证");
			}
		}
		type = typeList.toArray(new String[0]);
		typeMap = new SparseIntArray(4);
		if (VPNUtil.isTopsec()) {
			typeMap.put(0, 2);// 用户名密码认证
		} else {
			typeMap.put(0, 1);// 用户密码认证
			typeMap.put(1, 5);// 数字证书认证
			if (VPNConstants.FEATURE_VPN_SIM) {
				typeMap.put(2, 16);// SIM卡认证
			}
			if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
				// The soft certificate takes the next free row: 3 when SIM holds row 2, else 2.
				// With SIM off, row 2 maps to code 0.
				typeMap.put(VPNConstants.FEATURE_VPN_SIM ? 3 : 2, 0);// 软证书认证
			}
		}
	}

	private void initParameter() {
		VPNDAO vpndao = new VPNDAO(this);
		VPNEntity entity = vpndao.getVpnEntity();
		// Setting the static first means the changeVpnType call below sees an equal type and does
		// not mark the form as changed.
		VPNConstants.VPN_AUTH_TYPE = entity.getVPNType();
		boolean isSaveSetting = entity.isSaveSetting();
		passwordEditText.setText(entity.getPassword());
		userNameEditText.setText(entity.getUserName());
		pinEditText.setText(entity.getPin());
		certPasswordEditText.setText(entity.getCertPassword());

		// vpn type
		changeVpnType(entity.getVPNType());
		// A stored code missing from typeMap gives row 0.
		choiceItemsIndex = getIndexFromVpnType(entity.getVPNType());
		// vpn enable
		if (entity.isVPNEnable()) {
			vpnSettingView.setVisibility(View.VISIBLE);
			vpnSwitch.setChecked(true);
		}
		// vpn is save
		if (isSaveSetting) {
			vpnSettingBox.setChecked(true);
		}
	}

	private void initUI() {
		titleText = (TextView) findViewById(utils.getViewId(R.id.txt_title));
		userNameEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_user_name));
		passwordEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_password));
		pinEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_pin));
		certPasswordEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_password_cert));
		vpnSettingBox = (CheckBox) findViewById(utils.getViewId(R.id.vpn_check_box));
		vpnTypeText = (TextView) findViewById(utils.getViewId(R.id.vpn_tpye_text));
		vpnPasswordView = findViewById(utils.getViewId(R.id.vpn_password_view));
		vpnPinView = findViewById(utils.getViewId(R.id.vpn_pin_view));
		vpnCertPasswordView = findViewById(utils.getViewId(R.id.vpn_cert_psw_view));
		vpnSettingView = findViewById(utils.getViewId(R.id.hide));
		// Above KitKat (API 19) the ToggleButton is used, otherwise the Switch. Both are
		// CompoundButton, so the rest of the code treats them alike.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			vpnSwitch = (ToggleButton) findViewById(utils.getViewId(R.id.vpn_switchToggleButton));
		} else {
			vpnSwitch = (Switch) findViewById(utils.getViewId(R.id.vpn_switch));
		}
		vpnSwitch.setVisibility(View.VISIBLE);
		titleText.setText(utils.getStringId(R.string.vpn_title));
		vpnTypeText.setText(type[0]);
		vpnSwitch.setOnCheckedChangeListener(this);
		findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.action_edit)).setOnClickListener(this);
		findViewById(utils.getViewId(R.id.vpn_tpye)).setOnClickListener(this);

		// With VPN_SWITCH off the user cannot toggle, so the switch keeps the state loaded from
		// storage.
		if (!VPNConstants.VPN_SWITCH) {
			vpnSwitch.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.back)) {
			finish();
		} else if (v.getId() == utils.getViewId(R.id.action_edit)) {
			okButtonClick();
		} else if (v.getId() == utils.getViewId(R.id.vpn_tpye)) {
			show();
		}
	}

	private void okButtonClick() {
		// Copies the form into VPNConstants first, so the entity below and the checks in
		// isWriteComplete read the new values.
		retrieveFields();
		VPNEntity vpnEntity = new VPNEntity();
		vpnEntity.setVPNEnable(VPNConstants.VPN_ENABLE);
		vpnEntity.setVPNType(VPNConstants.VPN_AUTH_TYPE);
		vpnEntity.setSaveSetting(vpnSettingBox.isChecked());
		vpnEntity.setPin(VPNConstants.VPN_PIN);
		vpnEntity.setUserName(VPNConstants.VPN_USER);
		vpnEntity.setPassword(VPNConstants.VPN_PASSWORD);
		vpnEntity.setCertPassword(VPNConstants.VPN_CERT_PASSWORD);
		if (VPNUtil.isVPNEnable()) {
			// On incomplete input the method returns before saving or finishing, leaving the
			// screen open. VPNConstants already holds the new values by then.
			if (!isWriteComplete()) {
				return;
			} else {
				SystemUtils.showToast(this, utils.getStringId(R.string.vpn_save_success));
			}

			// SIM authentication with no live login screen goes straight to login instead of
			// reconnecting.
			if (SangforVPNManager.isSIMType() && LoginActivity.getInstance() == null) {
				VPNUtil.startLogin(this);
			} else {
				if (VPNConstants.FEATURE_VPN_START_HOME_PAGE) {
					VPNUtil.startLogin(this);
				}
				// With this feature on, a reconnect happens only when retrieveFields or
				// changeVpnType set changed. Otherwise every confirm reconnects, passing the
				// application context for Topsec.
				if (VPNConstants.FEATURE_VPN_RELOGIN_ONLY_ON_CHANGED) {
					if (changed) {
						OAApplication.connectionManager.reConnection(this, null);
					}
				} else {
					if (VPNUtil.isTopsec()) {
						OAApplication.connectionManager.reConnection(getApplicationContext(), null);
					} else {
						OAApplication.connectionManager.reConnection(this, null);
					}
				}
			}
		} else {
			if (VPNConstants.FEATURE_VPN_START_HOME_PAGE) {
				VPNUtil.startLogin(this);
			}
			SystemUtils.showToast(this, utils.getStringId(R.string.vpn_save_success));
			// With the VPN switched off, the connection is closed and no input is checked.
			OAApplication.connectionManager.close(this, null);
		}
		// Only a checked save box persists the entity, while the statics above are updated either
		// way.
		if (vpnEntity.isSaveSetting()) {
			VPNDAO vpndao = new VPNDAO(this);
			vpndao.saveVPN(vpnEntity);
		}
		finish();
	}

	private void retrieveFields() {
		// Reads all four fields whatever the auth type, so values in hidden rows are stored too.
		String user = Utils.nullToEmpty(userNameEditText.getText().toString());
		String password = Utils.nullToEmpty(passwordEditText.getText().toString());
		String pin = Utils.nullToEmpty(pinEditText.getText().toString());
		String certPassword = Utils.nullToEmpty(certPasswordEditText.getText().toString());
		boolean enable = vpnSwitch.isChecked();
		// Compares against the previous values before the lines below overwrite them, so these two
		// blocks must stay in this order.
		if (VPNConstants.FEATURE_VPN_RELOGIN_ONLY_ON_CHANGED) {
			if (!VPNConstants.VPN_USER.equals(user)) {
				changed = true;
			}
			if (!VPNConstants.VPN_PASSWORD.equals(password)) {
				changed = true;
			}
			if (!VPNConstants.VPN_PIN.equals(pin)) {
				changed = true;
			}
			if (!VPNConstants.VPN_CERT_PASSWORD.equals(certPassword)) {
				changed = true;
			}
			if (VPNConstants.VPN_ENABLE != enable) {
				changed = true;
			}
		}
		VPNConstants.VPN_USER = user;
		VPNConstants.VPN_PASSWORD = password;
		VPNConstants.VPN_PIN = pin;
		VPNConstants.VPN_CERT_PASSWORD = certPassword;
		VPNConstants.VPN_ENABLE = enable;
	}

	private boolean isWriteComplete() {
		// Returns true for any code not checked here, such as SIM (16), which needs no input.
		if (VPNUtil.isTopsec()) {
			if (VPNConstants.VPN_AUTH_TYPE == 2) {
				return isPasswordFill();
			}
		} else {
			if (VPNConstants.VPN_AUTH_TYPE == 1) {
				return isPasswordFill();
			} else if (VPNConstants.VPN_AUTH_TYPE == 5) {
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_PIN)) {
					SystemUtils.showToast(this, utils.getStringId(R.string.vpn_tip_please_input_pin));
					return false;
				}
			} else if (VPNConstants.VPN_AUTH_TYPE == 0) {
				// The soft certificate reuses the generic password prompt.
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_CERT_PASSWORD)) {
					SystemUtils.showToast(this, utils.getStringId(R.string.vpn_tip_please_input_password));
					return false;
				}
			}
		}
		return true;
	}

	private boolean isPasswordFill() {
		if (StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
			SystemUtils.showToast(this, utils.getStringId(R.string.vpn_tip_please_input_username));
			return false;
		} else if (StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
			SystemUtils.showToast(this, utils.getStringId(R.string.vpn_tip_please_input_password));
			return false;
		}
		return true;
	}

	private void show() {
		// The dialog preselects choiceItemsIndex, and a tap records the row at once. Only OK turns
		// the row into a code and applies it, so Cancel leaves the auth type as it was.
		AlertDialog mDialog = new AlertDialog.Builder(this).setTitle(utils.getStringId(R.string.vpn_auth_type)).setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(type, choiceItemsIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						choiceItemsIndex = which;
					}
				}).setPositiveButton(utils.getStringId(R.string.vpn_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Example: with SIM on, row 3 gives code 0 (soft certificate), which
						// changeVpnType then shows.
						changeVpnType(getVpnTypeFromIndex(choiceItemsIndex));
					}
				}).setNegativeButton(utils.getStringId(R.string.vpn_cancel), null).create();
		mDialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Hides the whole settings panel while the VPN is switched off.
		vpnSettingView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	/**
	 * change vpn type 根据不同的认证来显示不同的视图
	 * 
	 * @param vpnType
	 */
	private void changeVpnType(int vpnType) {
		// Compares before overwriting, so that picking a different type marks the form changed.
		if (VPNConstants.FEATURE_VPN_RELOGIN_ONLY_ON_CHANGED && VPNConstants.VPN_AUTH_TYPE != vpnType) {
			changed = true;
		}
		VPNConstants.VPN_AUTH_TYPE = vpnType;
		// Codes with no branch here leave the visible rows and the label as they were.
		if (VPNUtil.isTopsec()) {
			if (VPNConstants.VPN_AUTH_TYPE == 2) {
				vpnPasswordView.setVisibility(View.VISIBLE);
				vpnPinView.setVisibility(View.GONE);
				vpnCertPasswordView.setVisibility(View.GONE);
				vpnTypeText.setText(type[0]);
				VPNUtil.moveCursorToEnd(userNameEditText);
			}
		} else {
			if (VPNConstants.VPN_AUTH_TYPE == 5) {
				vpnPasswordView.setVisibility(View.GONE);
				vpnPinView.setVisibility(View.VISIBLE);
				vpnCertPasswordView.setVisibility(View.GONE);
				vpnTypeText.setText(type[1]);
				VPNUtil.moveCursorToEnd(pinEditText);
			} else if (VPNConstants.VPN_AUTH_TYPE == 1) {
				vpnPasswordView.setVisibility(View.VISIBLE);
				vpnPinView.setVisibility(View.GONE);
				vpnCertPasswordView.setVisibility(View.GONE);
				vpnTypeText.setText(type[0]);
				VPNUtil.moveCursorToEnd(userNameEditText);
			}
			if (VPNConstants.FEATURE_VPN_SIM && VPNConstants.VPN_AUTH_TYPE == 16) {
				vpnPasswordView.setVisibility(View.GONE);
				vpnPinView.setVisibility(View.GONE);
				vpnCertPasswordView.setVisibility(View.GONE);
				// SIM uses label index 2, matching its slot in typeMap.
				vpnTypeText.setText(type[2]);
			}
			if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE && VPNConstants.VPN_AUTH_TYPE == 0) {
				vpnPasswordView.setVisibility(View.GONE);
				vpnPinView.setVisibility(View.GONE);
				vpnCertPasswordView.setVisibility(View.VISIBLE);
				vpnTypeText.setText(type[VPNConstants.FEATURE_VPN_SIM ? 3 : 2]);
				VPNUtil.moveCursorToEnd(certPasswordEditText);
			}
		}
	}

	private int getVpnTypeFromIndex(int index) {
		// SparseIntArray.get returns 0 for a missing key, which is the soft-certificate code.
		return typeMap.get(index);
	}

	private int getIndexFromVpnType(int choiceItems) {
		// indexOfValue returns the first matching position, and since keys are 0 to n-1 this
		// equals the row. Example on Topsec: code 2 gives row 0, while code 5 is absent and falls
		// back to row 0.
		int value = typeMap.indexOfValue(choiceItems);
		if (value == -1) {
			value = 0;
		}
		return value;
	}

}
