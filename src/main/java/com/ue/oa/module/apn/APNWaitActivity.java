/*
 * Shows a loading screen while the mobile connection comes up, and closes it in one of three ways.
 * It closes on a broadcast with ACTION_FINISH_WAIT_ACTIVITY, or on a FinishHandler message after
 * 10 seconds. It also closes on a connectivity change that leaves mobile data connected, Wi-Fi not
 * connected, and a default network name equal to APNHelper.APN_NAME ignoring case. Both receivers
 * are registered in onCreate and unregistered in onDestroy, so those two methods must stay paired.
 */
package com.ue.oa.module.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.lang.ref.WeakReference;

public class APNWaitActivity extends BaseActivity {

	public static final String ACTION_FINISH_WAIT_ACTIVITY = "com.ue.oa.module.apn.FINISH_WAIT";

	private String TAG = APNWaitActivity.class.getSimpleName();
	private FinishBroadcast finishBroadCast;
	private NetworkReceiver networkReceiver;
	private Handler handler;
	private static ResourceUtils utils = ResourceUtils.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.activity_loading));
		TextView milestoneTextView = (TextView) findViewById(utils
				.getViewId(R.id.progress_text));
		milestoneTextView.setText("正在连接VPDN");
		// 注册广播
		finishBroadCast = new FinishBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH_WAIT_ACTIVITY);
		this.registerReceiver(finishBroadCast, filter);
		// 避免一直阻塞
		handler = new FinishHandler(APNWaitActivity.this);
		// Any message finishes the screen, so the what value 1 is never checked. 10 * 1000 gives
		// 10000 ms, after which the screen closes even without a connection.
		handler.sendEmptyMessageDelayed(1, 10 * 1000);

		// 注册网络切换监听
		networkReceiver = new NetworkReceiver();
		IntentFilter filterNetwork = new IntentFilter();
		filterNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkReceiver, filterNetwork);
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
		// Each receiver registered in onCreate must be unregistered here, or the platform reports
		// it as leaked. The pending timeout message stays queued, and FinishHandler then finishes
		// an already finished activity or finds none.
		this.unregisterReceiver(finishBroadCast);
		this.unregisterReceiver(networkReceiver);
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	/** 正常结束等待界面 */
	public class FinishBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			APNWaitActivity.this.finish();
		}
	}

	/**
	 * Static with a WeakReference, so the delayed message does not keep the activity reachable for
	 * the full 10 seconds after it is destroyed.
	 */
	static class FinishHandler extends Handler {

		WeakReference<APNWaitActivity> mActivity;

		FinishHandler(APNWaitActivity activity) {
			mActivity = new WeakReference<APNWaitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			APNWaitActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.finish();
			}
		}
	}

	/** 监听网络变化 **/
	public class NetworkReceiver extends BroadcastReceiver {
		State wifiState = null;
		State mobileState = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(intent.getAction())) {
				// 获取手机的联接服务管理器，这里是连接管理器类
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getNetworkInfo can return null for a network type the device lacks. The states
				// then fall back to null, and each branch needs both to be non-null.
				NetworkInfo wifiInfo = cm.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = cm.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE);
				wifiState = wifiInfo != null ? wifiInfo.getState() : null;
				mobileState = mobileInfo != null ? mobileInfo.getState() : null;
				if (wifiState != null && mobileState != null
						&& State.CONNECTED != wifiState
						&& State.CONNECTED == mobileState) {

					// The constant sits on the left because String.equalsIgnoreCase returns false
					// for null, so a missing name keeps the screen open. Example: Wi-Fi
					// DISCONNECTED, mobile CONNECTED and a name differing from APN_NAME only in
					// letter case, so finish runs.
					String apnName = Utils.trim(SystemUtils
							.getDefaultNetworkInfo(getApplicationContext()));
					if (APNHelper.APN_NAME.equalsIgnoreCase(apnName)) {
						try {
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (wifiState != null && mobileState != null
						&& State.CONNECTED == wifiState
						&& State.CONNECTED != mobileState) {
				} else if (wifiState != null && mobileState != null
						&& State.CONNECTED != wifiState) {
				}
			}
		}
	}
}
