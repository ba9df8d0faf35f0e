/*
 * Shows a loading screen with the text "正在连接VPN" while the VPN connects, and keeps a static
 * reference to the live instance so other code can reach it through getInstance. The reference is
 * set in onCreate and cleared in onDestroy. After a failure, setting shows a non-cancelable dialog
 * that opens the VPN settings or retries with the caller's listener. Pressing back twice within
 * two seconds on that dialog exits the application.
 */
package com.ue.oa.module.connection.sangfor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.oa.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

public class VPNWaitActivity extends BaseActivity {

    /**
     * The static reference is null whenever no wait screen has been created or the last one has
     * been destroyed.
     */
    private static VPNWaitActivity instance = null;

    private static ResourceUtils utils = ResourceUtils.getInstance();

    private String TAG = VPNWaitActivity.class.getSimpleName();
    /**
     * The field holds the last failure dialog, so a new one is built only when it is absent or no
     * longer showing.
     */
    public Dialog dialog = null;
    /*上次按返回键的时间*/
    private long TIME_PRESS_BACK = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(utils.getLayoutId(R.layout.activity_loading));
        TextView text = (TextView) findViewById(utils.getViewId(R.id.progress_text));
        text.setText("正在连接VPN");
    }

    public static VPNWaitActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        instance = null;
        super.onDestroy();
    }

    /**
     * 设置VPN
     */
    public void setting(final ConnectionListening listening) {

        boolean isShowDialog;
        if (dialog == null) {
            isShowDialog = false;
        } else {
            isShowDialog = dialog.isShowing();
        }
        // Repeated failure calls while the dialog is visible do nothing, so the dialogs don't
        // stack.
        if (dialog == null || !isShowDialog) {
            AlertDialog.Builder alert = new AlertDialog.Builder(VPNWaitActivity.this);
            alert.setTitle("提示");
            alert.setMessage("VPN连接失败，请选择操作");
            alert.setPositiveButton("设置VPN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    SangforVPNManager.startVPNSetting(VPNWaitActivity.this);
                }
            });
            alert.setNegativeButton("继续连接", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    // The original listener is passed on so that the retry reports to the same
                    // caller.
                    OAApplication.connectionManager.reConnection(VPNWaitActivity.this, listening);
                }
            });
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {

                        // The first press, or any press more than 2000 ms after the last one, only
                        // shows a toast and records the time. For example, a press at t and
                        // another at t+1500 ms exits, while one at t+2500 ms shows the toast
                        // again.
                        if ((System.currentTimeMillis() - TIME_PRESS_BACK) > 2000) {
                            Toast.makeText(VPNWaitActivity.this,
                                    "再按一次退出", Toast.LENGTH_SHORT).show();
                            TIME_PRESS_BACK = System.currentTimeMillis();
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Activity activity = VPNWaitActivity.getInstance();
                            SystemUtils.exitApplication(activity);
                        }
                    }
                    // Returning true for every key consumes them all, so the dialog is never
                    // closed by a key. Together with setCancelable(false), only the two buttons or
                    // the double back press can leave it.
                    return true;
                }
            });
            alert.setCancelable(false);
            // If showing the dialog throws, the user is sent straight to the VPN settings instead.
            try {
                dialog = alert.show();
            } catch (Exception e) {
                SangforVPNManager.startVPNSetting(this);
                e.printStackTrace();
            }
        }
    }
}
