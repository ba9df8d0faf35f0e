/*
 * Lets the user view and edit VPN settings (enable flag, authentication mode, user name, password,
 * PIN and certificate password) stored through VPNDAO, and applies them on confirm. onCreate
 * builds the mode labels and their index map (init), binds views (initUI), then fills the fields
 * from the stored entity (initParameter). The chosen mode and the entered values are shared with
 * the rest of the app through static fields on VPNConstants, which changeVpnType, checkCert,
 * isWriteComplete and okButtonClick all read or write. Confirming validates the input, reconnects
 * or closes the connection, persists only when the save box is checked, and finishes.
 */
package com.ue.oa.module.connection.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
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
import com.ue.oa.module.apn.APNHelper;
import com.ue.oa.module.connection.common.VPNConstants;
import com.ue.oa.module.connection.common.VPNDAO;
import com.ue.oa.module.connection.common.VPNEntity;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.module.connection.sangfor.SangforVPNAuth;
import com.ue.oa.module.connection.sangfor.SangforVPNManager;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xsf.util.StringHelper;

public class VPNSettingPasswordCertActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private String TAG = VPNSettingPasswordCertActivity.class.getSimpleName();

    private EditText userNameEditText;
    private EditText passwordEditText;
    private EditText pinEditText;
    private TextView vpnTypeText;
    private Switch vpnSwitch;
    private ToggleButton vpnToggle;
    private CheckBox vpnSettingBox;
    private View vpnPasswordView;
    private View vpnPinView;
    private View vpnCertPasswordView;
    private View vpnSettingView;
    private EditText certPasswordEditText;
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private TextView titleText;
    /**
     * Labels for the mode dialog, in the same order as the keys of typeMap; a second entry exists
     * only when FEATURE_VPN_PASSWORD_CERTIFICATE is on, and changeVpnType reads type[1] only under
     * that same flag.
     */
    private String[] type;
    // maps dialog choice index to VPN auth index
    private SparseIntArray typeMap;
    /**
     * Position of the dialog option last picked; initParameter seeds it from the stored auth
     * index, and show() passes it as the preselected item.
     */
    private int choiceItemsIndex = 0;
    private TextView vpnCertStatusText;
    private Button certCheckBtn;
    /**
     * After onCreate this is an empty string when the intent carries no LOGIN_PARAM; initUI shows
     * the APN shortcut row only for the value "APN".
     */
    private String loginParam = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VPNUtil.finishWaitActivity();
        super.onCreate(savedInstanceState);
        setContentView(utils.getLayoutId(R.layout.activity_vpn_setting_psw_cert));
        loginParam = getIntent().getStringExtra("LOGIN_PARAM");
        if(StringHelper.isNullOrEmpty(loginParam)) {
            loginParam = "";
        }
        // Order matters: initUI reads type[0], which init creates, and initParameter writes into
        // views that initUI binds.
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

    /**
     * Builds type and typeMap together so dialog position i maps to typeMap.get(i): with the
     * certificate feature on, type has two labels and typeMap is {0→1, 1→-10000}; with it off, one
     * label and {0→1}.
     */
    private void init() {
        List<String> typeList = new ArrayList<String>();
        typeList.add("用户密码认证");
        if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
            typeList.add("用户密码+数字证书认证");
        }

        type = typeList.toArray(new String[0]);

        typeMap = new SparseIntArray(4);
        typeMap.put(0, 1);

        boolean simEnabled = VPNConstants.FEATURE_VPN_SIM;
        // Always 1, the position of the certificate label within type.
        int simseq = 1;
        if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
            typeMap.put(simseq, -10000);
        }
    }

    /**
     * Copies the stored auth type and index into VPNConstants before changeVpnType, which sets
     * VPN_AUTH_INDEX to the same value and picks which input rows are visible.
     */
    private void initParameter() {
        VPNDAO vpnDAO = new VPNDAO(this);
        VPNEntity vpnEntity = vpnDAO.getVpnEntity();
        VPNConstants.VPN_AUTH_TYPE = vpnEntity.getVPNType();
        VPNConstants.VPN_AUTH_INDEX = vpnEntity.getVPNAuthIndex();
        boolean isSaveSetting = vpnEntity.isSaveSetting();

        passwordEditText.setText(vpnEntity.getPassword());
        userNameEditText.setText(vpnEntity.getUserName());
        pinEditText.setText(vpnEntity.getPin());
        certPasswordEditText.setText(vpnEntity.getCertPassword());

        changeVpnType(vpnEntity.getVPNAuthIndex());
        // Example: a stored index of -10000 gives indexOfValue 1, so the dialog preselects the
        // second label; an index absent from the map falls back to position 0.
        choiceItemsIndex = getIndexFromVpnType(vpnEntity.getVPNAuthIndex());

        // Listeners are already attached in initUI, so checking the switch and toggle here also
        // fires onCheckedChanged, which repeats the panel and certificate updates.
        if (vpnEntity.isVPNEnable()) {
            setSettingViewCheck(true);
            vpnSwitch.setChecked(true);
            vpnToggle.setChecked(true);
            checkCert(false);
        } else {
            setSettingViewCheck(false);
        }

        // The box is only ever checked here; when isSaveSetting is false it keeps the state the
        // layout gives it.
        if (isSaveSetting) {
            vpnSettingBox.setChecked(true);
        }
    }

    private void initUI() {
        titleText = (TextView) findViewById(utils.getViewId(R.id.txt_title));
        userNameEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_user_name));
        passwordEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_password));
        pinEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_pin));
        vpnSwitch = (Switch) findViewById(utils.getViewId(R.id.vpn_switch));
        vpnToggle = (ToggleButton) findViewById(utils.getViewId(R.id.vpn_toggle));
        vpnSettingBox = (CheckBox) findViewById(utils.getViewId(R.id.vpn_check_box));
        vpnTypeText = (TextView) findViewById(utils.getViewId(R.id.vpn_tpye_text));
        vpnPasswordView = findViewById(utils.getViewId(R.id.vpn_password_view));
        vpnPinView = findViewById(utils.getViewId(R.id.vpn_pin_view));
        vpnSettingView = findViewById(utils.getViewId(R.id.hide));
        certPasswordEditText = (EditText) findViewById(utils.getViewId(R.id.vpn_password_cert));
        vpnCertStatusText = (TextView) findViewById(utils.getViewId(R.id.vpn_cert_status));
        vpnCertPasswordView = findViewById(utils.getViewId(R.id.vpn_cert_psw_view));
        certCheckBtn = (Button) findViewById(utils.getViewId(R.id.vpn_cert_check));
        View open_apn = findViewById(utils.getViewId(R.id.open_apn));

        titleText.setText(utils.getStringId(R.string.vpn_title));
        // Default label only; initParameter replaces it through changeVpnType when the stored
        // index is a known mode.
        vpnTypeText.setText(type[0]);

        vpnSwitch.setOnCheckedChangeListener(this);
        vpnToggle.setOnCheckedChangeListener(this);

        findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
        findViewById(utils.getViewId(R.id.action_edit)).setOnClickListener(this);
        findViewById(utils.getViewId(R.id.vpn_tpye)).setOnClickListener(this);
        findViewById(utils.getViewId(R.id.open_apn_setting)).setOnClickListener(this);
        certCheckBtn.setOnClickListener(this);
        // Disabling only stops user taps; initParameter can still check both controls from code.
        if (!VPNConstants.VPN_SWITCH) {
            vpnSwitch.setEnabled(false);
            vpnToggle.setEnabled(false);
        }
        // Above API 19 the ToggleButton is used, otherwise the Switch; okButtonClick reads the
        // enable state with the same test, so the two checks must stay in step.
        if (Build.VERSION.SDK_INT > 19) {
            vpnToggle.setVisibility(View.VISIBLE);
            vpnSwitch.setVisibility(View.GONE);
        } else {
            vpnToggle.setVisibility(View.GONE);
            vpnSwitch.setVisibility(View.VISIBLE);
        }
        // An empty loginParam leaves the APN row as the layout defines it.
        if(StringHelper.isNotNullAndEmpty(loginParam)) {
            if("APN".equals(loginParam)) {
                open_apn.setVisibility(View.VISIBLE);
            } else {
                open_apn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against an id resolved through ResourceUtils, in order; clicks on
        // other views do nothing.
        if (v.getId() == utils.getViewId(R.id.back)) {
            finish();
        } else if (v.getId() == utils.getViewId(R.id.action_edit)) {
            okButtonClick();
        } else if (v.getId() == utils.getViewId(R.id.vpn_tpye)) {
            show();
        } else if (v.getId() == utils.getViewId(R.id.vpn_cert_check)) {
            checkCert(true);
        } else if (v.getId() == utils.getViewId(R.id.open_apn_setting)) {
            APNHelper.openAPNSelect(this);
        }

    }

    /**
     * 检查数字证书
     */
    private boolean checkCert(boolean isCertExistNotify) {
        // Only certificate mode (-10000) does anything; any other mode returns false without
        // touching the UI. When the file at VPN_CERT_PATH exists, the path is shown and true
        // returned; otherwise the not-found text and toast always appear. The flag only controls
        // the toast in the found case, and isWriteComplete relies on the return value to block
        // saving.
        if (VPNConstants.VPN_AUTH_INDEX == -10000) {
            File cert = new File(VPNConstants.VPN_CERT_PATH);
            if (cert.exists()) {
                vpnCertStatusText.setText(VPNConstants.VPN_CERT_PATH);
                if(isCertExistNotify) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this,
                            utils.getStringId(R.string.vpn_tip_cert_exist));
                }
                return true;
            } else {
                vpnCertStatusText.setText(utils.getStringId(R.string.vpn_tip_cert_not_found));
                SystemUtils.showToast(VPNSettingPasswordCertActivity.this,
                        utils.getStringId(R.string.vpn_tip_cert_not_found));
            }
        }
        return false;
    }

    /**
     * Flow: copy inputs into VPNConstants, build the entity, validate if enabled, start login or
     * reconnect or close, save when requested, then finish.
     */
    private void okButtonClick() {
        // The globals are written before validation, so they keep the new input even when
        // isWriteComplete later stops the save.
        VPNConstants.VPN_USER = Utils.nullToEmpty(userNameEditText.getText().toString());
        VPNConstants.VPN_PASSWORD = Utils.nullToEmpty(passwordEditText.getText().toString());
        VPNConstants.VPN_PIN = Utils.nullToEmpty(pinEditText.getText().toString());
        VPNConstants.VPN_CERT_PASSWORD = Utils.nullToEmpty(certPasswordEditText.getText()
                .toString());

        if (Build.VERSION.SDK_INT > 19) {
            VPNConstants.VPN_ENABLE = vpnToggle.isChecked();
        } else {
            VPNConstants.VPN_ENABLE = vpnSwitch.isChecked();
        }

        VPNDAO vpnDAO = new VPNDAO(this);
        VPNEntity entity = vpnDAO.getVpnEntity();

        // Clears SangforVPNAuth.VPN_INIT when the stored mode differs from VPNConstants.VPN_MODE;
        // getVPNMode must not return null, or equals throws.
        if (!entity.getVPNMode().equals(VPNConstants.VPN_MODE)) {
            SangforVPNAuth.VPN_INIT = false;
        }

        // Built entirely from the VPNConstants values just set; it is written only at the end,
        // after the connection actions, and only when the save box is checked.
        VPNEntity vpnEntity = new VPNEntity();
        vpnEntity.setVPNEnable(VPNConstants.VPN_ENABLE);
        vpnEntity.setVPNType(VPNConstants.VPN_AUTH_TYPE);
        vpnEntity.setSaveSetting(vpnSettingBox.isChecked());
        vpnEntity.setPin(VPNConstants.VPN_PIN);
        vpnEntity.setUserName(VPNConstants.VPN_USER);
        vpnEntity.setPassword(VPNConstants.VPN_PASSWORD);
        vpnEntity.setCertPassword(VPNConstants.VPN_CERT_PASSWORD);
        vpnEntity.setVPNAuthIndex(VPNConstants.VPN_AUTH_INDEX);
        vpnEntity.setVPNMode(VPNConstants.VPN_MODE);

        // When enabled, a failed check returns early with the activity still open; isWriteComplete
        // has already shown the reason.
        if (VPNConstants.VPN_ENABLE) {
            boolean isWriteComplete = isWriteComplete();
            if (isWriteComplete) {
                SystemUtils.showToast(this, utils.getStringId(R.string.vpn_save_success));
            } else {
                return;
            }
            // SIM type with no LoginActivity instance only starts login; every other enabled case
            // may start login when FEATURE_VPN_START_HOME_PAGE is on and then reconnects with no
            // listener.
            if (SangforVPNManager.isSIMType() && LoginActivity.getInstance() == null) {
                VPNUtil.startLogin(VPNSettingPasswordCertActivity.this);
            } else {
                if (VPNConstants.FEATURE_VPN_START_HOME_PAGE) {
                    VPNUtil.startLogin(VPNSettingPasswordCertActivity.this);
                }
                OAApplication.connectionManager.reConnection(VPNSettingPasswordCertActivity.this, null);
            }
        } else {
            // Disabled path skips validation entirely, reports success and closes the connection.
            if (VPNConstants.FEATURE_VPN_START_HOME_PAGE) {
                VPNUtil.startLogin(VPNSettingPasswordCertActivity.this);
            }
            SystemUtils.showToast(this, utils.getStringId(R.string.vpn_save_success));
            OAApplication.connectionManager.close(this, null);
        }

        if (vpnEntity.isSaveSetting()) {
            vpnDAO.saveVPN(vpnEntity);
        }

        finish();
    }

    /**
     * With the certificate feature on, checks depend on VPN_AUTH_INDEX: 1 needs user and password,
     * -10000 also needs a certificate password and an existing certificate file, any other index
     * passes. With it off, only VPN_AUTH_TYPE == 1 is checked. The first missing field shows a
     * toast and returns false.
     */
    private boolean isWriteComplete() {
        if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
            if (VPNConstants.VPN_AUTH_INDEX == 1) {
                if (StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this, utils
                            .getStringId(R.string.vpn_tip_please_input_username));
                    return false;
                }
                if (StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this, utils
                            .getStringId(R.string.vpn_tip_please_input_password));
                    return false;
                }
            } else if (VPNConstants.VPN_AUTH_INDEX == -10000) {
                if(StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this,
                            utils.getStringId(R.string.vpn_tip_please_input_username));
                    return false;
                }
                if(StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this,
                            utils.getStringId(R.string.vpn_tip_please_input_password));
                    return false;
                }
                if(StringHelper.isNullOrEmpty(VPNConstants.VPN_CERT_PASSWORD)) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this, "请输入证书密码");
                    return false;
                }
                // Last gate is the file check; when the file is missing, checkCert shows its own
                // not-found toast.
                return checkCert(false);
            }
        } else {
            // Here the auth type, not the auth index, selects the checks.
            if (VPNConstants.VPN_AUTH_TYPE == 1) {
                if (StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this,
                            utils.getStringId(R.string.vpn_tip_please_input_username));
                    return false;
                }
                if (StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
                    SystemUtils.showToast(VPNSettingPasswordCertActivity.this,
                            utils.getStringId(R.string.vpn_tip_please_input_password));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tapping an item only records the position; the mode changes only on the positive button,
     * through typeMap.
     */
    private void show() {
        AlertDialog mDialog = new AlertDialog.Builder(VPNSettingPasswordCertActivity.this)
                .setTitle(utils.getStringId(R.string.vpn_auth_type))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(type, choiceItemsIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceItemsIndex = which;
                    }
                })
                .setPositiveButton(utils.getStringId(R.string.vpn_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Example: picking the second label gives which 1, typeMap.get(1)
                                // gives -10000, and changeVpnType switches to certificate mode.
                                changeVpnType(getVpnTypeFromIndex(choiceItemsIndex));
                            }

                        }).setNegativeButton(utils.getStringId(R.string.vpn_cancel), null).create();
        mDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shared by the switch and the toggle; only one of them is visible, chosen by API level in
        // initUI.
        setSettingViewCheck(isChecked);
        if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
            if (isChecked) {
                checkCert(false);
            }
        }
    }

    private void setSettingViewCheck(boolean isChecked) {
        vpnSettingView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the global first, then the rows; an index other than 1 or -10000 updates only the
     * global and leaves the views as they were. With the feature off, only index 1 changes the
     * views.
     */
    private void changeVpnType(int vpnAuthIndex) {
        VPNConstants.VPN_AUTH_INDEX = vpnAuthIndex;
        if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
            if (vpnAuthIndex == 1) {
                vpnPasswordView.setVisibility(View.VISIBLE);
                vpnPinView.setVisibility(View.GONE);
                vpnCertPasswordView.setVisibility(View.GONE);
                vpnTypeText.setText(type[0]);
                VPNUtil.moveCursorToEnd(userNameEditText);
            } else if (vpnAuthIndex == -10000) {
                vpnPasswordView.setVisibility(View.VISIBLE);
                vpnPinView.setVisibility(View.GONE);
                vpnCertPasswordView.setVisibility(View.VISIBLE);
                vpnTypeText.setText(type[1]);
                VPNUtil.moveCursorToEnd(userNameEditText);
                // Refreshes the certificate status text as soon as certificate mode is chosen.
                checkCert(false);
            }
        } else {
            if (vpnAuthIndex == 1) {
                vpnPasswordView.setVisibility(View.VISIBLE);
                vpnPinView.setVisibility(View.GONE);
                vpnTypeText.setText(type[0]);
                VPNUtil.moveCursorToEnd(userNameEditText);
            }
        }

    }

    private int getVpnTypeFromIndex(int index) {
        // SparseIntArray.get returns 0 for a key not in the map.
        return typeMap.get(index);
    }

    private int getIndexFromVpnType(int choiceItems) {
        // indexOfValue returns a position in the array; because the keys are 0 and 1 and the array
        // is sorted by key, that position equals the dialog index.
        int value = typeMap.indexOfValue(choiceItems);
        if (value == -1) {
            value = 0;
        }
        return value;
    }
}
