/*
 * Edits the VPN connection settings: on creation it reads the stored VPNEntity through VPNDAO,
 * fills the user name, password and PIN fields and selects the matching authentication type. The
 * user can pick another type from a single-choice dialog and then confirm. The current type lives
 * in the shared Constants.VPN_AUTH_TYPE, which changeVpnType writes and which saving and
 * validation read. Confirming copies the fields into Constants, validates them when the switch is
 * on, then reconnects (or starts a SIM login) or closes the connection, and stores the entity only
 * when the save box is checked.
 */
package com.ue.oa.module.connection.sangfor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.oa.R;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import xsf.util.StringHelper;

public class VPNSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private EditText pinEditText;
    private String[] type;
    private TextView titleText;
    private CheckBox vpnSettingBox;
    private EditText passwordEditText;
    private Switch vpnSwitch;
    private EditText userNameEditText;
    private TextView vpnTypeText;
    private View vpnSettingView;
    private View vpnPasswordView;
    private View vpnPinView;
    private SparseIntArray typeMap;
    private String TAG = VPNSettingActivity.class.getSimpleName();
    private int choiceItemsIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SangforVPNManager.finishWaitActivity is called here and again in onResume, so it runs
        // each time this screen comes back to the front.
        SangforVPNManager.finishWaitActivity();
        super.onCreate(savedInstanceState);
        setContentView(utils.getLayoutId(R.layout.activity_vpn_setting));
        // Order matters: init builds the type labels that initUI reads (type[0]), and initUI looks
        // up the views that initParameter then fills.
        init();
        initUI();
        initParameter();
        Log.i(TAG, "VPNActivity onCreate()");
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        SangforVPNManager.finishWaitActivity();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * The SIM entry is added only when Constants.FEATURE_VPN_SIM is set, so the dialog offers two
     * or three choices.
     */
    private void init() {
        List<String> typeList = new ArrayList<String>();
        typeList.add("用户密码认证");
        typeList.add("数字证书认证");
        if (Constants.FEATURE_VPN_SIM) {
            typeList.add("SIM卡认证");
        }
        type = typeList.toArray(new String[0]);
        // 列表下标 -> VPN认证类型
        typeMap = new SparseIntArray(3);
        // Index 0 maps to type 1 (password), 1 to type 5 (certificate with PIN), 2 to type 16
        // (SIM). The SIM pair is present even when the dialog shows only two items.
        typeMap.put(0, 1);
        typeMap.put(1, 5);
        typeMap.put(2, 16);
    }

    private void initParameter() {
        VPNEntity entity;
        VPNDAO vpndao = new VPNDAO(this);
        entity = vpndao.getVpnEntity();
        // The stored type goes into the shared constant first; changeVpnType below writes the same
        // value again.
        Constants.VPN_AUTH_TYPE = entity.getVPNType();
        boolean isSaveSetting = entity.isSaveSetting();
        passwordEditText.setText(entity.getPassword());
        userNameEditText.setText(entity.getUserName());
        pinEditText.setText(entity.getPin());

        changeVpnType(entity.getVPNType());
        // An unknown stored type falls back to index 0, so the password entry is preselected. For
        // example, a stored 16 gives index 2, but a stored 7 gives 0.
        choiceItemsIndex = getIndexFromVpnType(entity.getVPNType());

        // The listener was registered in initUI, so setChecked(true) also runs onCheckedChanged.
        // The section stays hidden when the stored setting is off.
        if (entity.isVPNEnable()) {
            vpnSettingView.setVisibility(View.VISIBLE);
            vpnSwitch.setChecked(true);
        }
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
        vpnSettingBox = (CheckBox) findViewById(utils.getViewId(R.id.vpn_check_box));
        vpnTypeText = (TextView) findViewById(utils.getViewId(R.id.vpn_tpye_text));
        vpnPasswordView = findViewById(utils.getViewId(R.id.vpn_password_view));
        vpnPinView = findViewById(utils.getViewId(R.id.vpn_pin_view));
        vpnSettingView = findViewById(utils.getViewId(R.id.hide));

        titleText.setText(utils.getStringId(R.string.vpn_title));
        vpnTypeText.setText(type[0]);
        vpnSwitch.setOnCheckedChangeListener(this);

        findViewById(utils.getViewId(R.id.back)).setOnClickListener(this);
        findViewById(utils.getViewId(R.id.action_edit)).setOnClickListener(this);
        findViewById(utils.getViewId(R.id.vpn_tpye)).setOnClickListener(this);

        // When Constants.VPN_SWITCH is false the user cannot change the enabled state, and the
        // stored value is kept as it is.
        if(Constants.VPN_SWITCH == false)
        {
            vpnSwitch.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == utils.getViewId(R.id.back)) {
            this.finish();
        } else if (v.getId() == utils.getViewId(R.id.action_edit)) {
            okButtonClick();
        } else if (v.getId() == utils.getViewId(R.id.vpn_tpye)) {
            show();
        }
    }

    private void okButtonClick() {
        // The values are copied into Constants before validation, so they stay updated even when
        // validation fails and the screen stays open.
        Constants.VPN_USER = Utils.nullToEmpty(userNameEditText.getText().toString());
        Constants.VPN_PASSWORD = Utils.nullToEmpty(passwordEditText.getText().toString());
        Constants.VPN_PIN = Utils.nullToEmpty(pinEditText.getText().toString());
        Constants.VPN_ENABLE = vpnSwitch.isChecked();

        VPNEntity vpnEntity = new VPNEntity();
        vpnEntity.setVPNEnable(Constants.VPN_ENABLE);
        vpnEntity.setVPNType(Constants.VPN_AUTH_TYPE);
        vpnEntity.setSaveSetting(vpnSettingBox.isChecked());
        vpnEntity.setPin(Constants.VPN_PIN);
        vpnEntity.setUserName(Constants.VPN_USER);
        vpnEntity.setPassword(Constants.VPN_PASSWORD);

        if (Constants.VPN_ENABLE) {
            // Incomplete input leaves the activity open and saves nothing; isWriteComplete has
            // already shown the toast.
            if (!isWriteComplete()) {
                return;
            }
            SystemUtils.showToast(this, utils.getStringId(R.string.vpn_save_success));
            // A SIM login is started only when no LoginActivity instance exists; in every other
            // case the existing connection is re-established.
            if (SangforVPNManager.isSIMType() && LoginActivity.getInstance() == null) {
                SangforVPNManager.startLogin(this);
            } else {
                OAApplication.connectionManager.reConnection(this, null);
            }
        } else {
            SystemUtils.showToast(this, utils.getStringId(R.string.vpn_save_success));
            OAApplication.connectionManager.close(this, null);
        }
        // Without the save box checked, the settings live only in Constants and are lost when the
        // process ends.
        if (vpnEntity.isSaveSetting()) {
            VPNDAO vpndao = new VPNDAO(this);
            vpndao.saveVPN(vpnEntity);
        }
        this.finish();
    }

    private boolean isWriteComplete() {
        // Type 1 needs both a user name and a password, and type 5 needs a PIN. Any other type,
        // such as SIM (16), passes with no checks.
        if (Constants.VPN_AUTH_TYPE == 1) {
            if (StringHelper.isNullOrEmpty(Constants.VPN_USER)) {
                SystemUtils.showToast(this, utils.getStringId(R.string.vpn_tip_please_input_username));
                return false;
            }
            if (StringHelper.isNullOrEmpty(Constants.VPN_PASSWORD)) {
                SystemUtils.showToast(this, utils.getStringId(R.string.vpn_tip_please_input_password));
                return false;
            }
        } else if (Constants.VPN_AUTH_TYPE == 5) {
            if (StringHelper.isNullOrEmpty(Constants.VPN_PIN)) {
                SystemUtils.showToast(this, utils.getStringId(R.string.vpn_tip_please_input_pin));
                return false;
            }
        }
        return true;
    }

    private void show() {
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle(utils.getStringId(R.string.vpn_auth_type))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(type,
                        choiceItemsIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index changes on every tap, even if the dialog is later
                                // cancelled, so the next opening preselects the last tapped item
                                // while the active type stays as it was.
                                choiceItemsIndex = which;

                            }
                        })
                .setPositiveButton(utils.getStringId(R.string.vpn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The type only takes effect on OK: the index is mapped through
                                // typeMap and applied.
                                changeVpnType(getVpnTypeFromIndex(choiceItemsIndex));
                            }
                        })
                .setNegativeButton(utils.getStringId(R.string.vpn_cancel),
                        null).create();
        mDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch off hides the credential fields but keeps their text, which is still
        // saved on confirm.
        vpnSettingView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void changeVpnType(int vpnType) {
        Constants.VPN_AUTH_TYPE = vpnType;
        // Types 5 and 1 choose which input block is visible and put the cursor at the end of its
        // first field.
        if (vpnType == 5) {
            vpnPasswordView.setVisibility(View.GONE);
            vpnPinView.setVisibility(View.VISIBLE);
            vpnTypeText.setText(type[1]);
            SangforVPNManager.moveCursorToEnd(pinEditText);
        } else if (vpnType == 1) {
            vpnPasswordView.setVisibility(View.VISIBLE);
            vpnPinView.setVisibility(View.GONE);
            vpnTypeText.setText(type[0]);
            SangforVPNManager.moveCursorToEnd(userNameEditText);
        }
        // The SIM layout is guarded by the feature flag because type[2] exists only then. Without
        // the flag, type 16 only sets the constant and leaves the views unchanged.
        if (Constants.FEATURE_VPN_SIM && vpnType == 16) {
            vpnPasswordView.setVisibility(View.GONE);
            vpnPinView.setVisibility(View.GONE);
            vpnTypeText.setText(type[2]);
        }
    }

    private int getVpnTypeFromIndex(int index) {
        // SparseIntArray.get returns 0 for a key that was never put, for example index 3.
        return typeMap.get(index);
    }

    private int getIndexFromVpnType(int choiceItems) {
        // indexOfValue gives a position in the array, which equals the key here because keys 0 to
        // 2 were inserted in order. A value that is not found (-1) becomes 0.
        int value = typeMap.indexOfValue(choiceItems);
        return value == -1 ? 0 : value;
    }
}
