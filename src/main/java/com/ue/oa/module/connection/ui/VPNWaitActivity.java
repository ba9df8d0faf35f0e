/*
 * Shows a loading screen with a VPN-connecting message and keeps itself reachable through a static
 * instance that onCreate sets and onDestroy clears. Other code calls setting(listening) to raise a
 * non-cancelable failure dialog offering either to open VPN settings or to retry through
 * connectionManager.reConnection with the same listener. Pressing back twice within two seconds
 * while the dialog is up exits the application.
 */
package com.ue.oa.module.connection.ui;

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
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.module.connection.ConnectionListening;
import com.ue.oa.module.connection.common.VPNUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

public class VPNWaitActivity extends BaseActivity {

	private String TAG = VPNWaitActivity.class.getSimpleName();

	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Null before onCreate and after onDestroy.
	 */
	private static VPNWaitActivity instance;
	/**
	 * Last dialog shown by setting, kept so a second call does not stack another one on top.
	 */
	public Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(utils.getLayoutId(R.layout.activity_loading));
		
        TextView progressText = (TextView) this.findViewById(utils.getViewId(R.id.progress_text));
        progressText.setText("正在连接VPN");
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
	 * Does nothing while the stored dialog is showing; the local builder shadows the field, which
	 * is assigned only when show() succeeds.
	 */
	public void setting(final ConnectionListening listening) {

		boolean isShowDialog = false;
		if (dialog != null && dialog.isShowing()) {
			isShowDialog = true;
		}

		if (dialog == null || !isShowDialog) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("VPN连接失败，请选择操作");
			dialog.setPositiveButton("设置VPN", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					VPNUtil.startVPNSetting(VPNWaitActivity.this, true);
				}

			});
			dialog.setNegativeButton("继续连接", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					
					// Retries with the same listener the caller passed in.
					OAApplication.connectionManager.reConnection(VPNWaitActivity.this, listening);
				}

			});

			// back pressed twice within two seconds exits the application
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    
                    // Only the down event of back counts; returning true consumes every key, so no
                    // key reaches the dialog's default handling.
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN) {

                        // TIME_PRESS_BACK starts at 0, so the first press always shows the hint
                        // and records the time; a second press within 2000 ms exits.
                        if((System.currentTimeMillis()- TIME_PRESS_BACK)>2000) {
                            Toast.makeText(VPNWaitActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                            TIME_PRESS_BACK  = System.currentTimeMillis();
                        } else {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            Activity activity = getInstance();
                            SystemUtils.exitApplication(activity);
                        }
                        
                    }
                    return true;
                }
            });
			
			// Non-cancelable, so back never dismisses the dialog by itself; the key listener above
			// is the only handler.
			dialog.setCancelable(false);
			try {
				// If show() throws, the VPN settings screen opens instead and the field keeps its
				// previous value.
				this.dialog = dialog.show();
			} catch (Exception e) {
				VPNUtil.startVPNSetting(this, true);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Time of the last back press in milliseconds, read and written only by the dialog's key
	 * listener.
	 */
	private long TIME_PRESS_BACK = 0L;

}
