/*
 * Reports this device to the server and polls the server for a device state that drives locking
 * and wiping. sendDeviceInfo runs the report once on a short-lived looper thread. queryDeviceState
 * starts a Timer whose task maps state 0, 1 and 2 to unlock, lock, or wipe then lock. The static
 * OAApplication.isLocked flag is shared by lock and unlock. Call queryDeviceState once per
 * instance, because a TimerTask cannot be scheduled twice.
 */
package com.ue.oa.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Configuration;
import com.ue.oa.oa.activity.LockActivity;
import com.ue.oa.setting.util.FileSizeUtil;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.entity.LoginUser;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceClient {

	private Context context;

	public DeviceClient(Context context) {
		super();
		this.context = context;
	}

	// 用于设备状态申请计时调度任务
	private Timer timer = new Timer();

	/**
	 * Runs on the Timer's own background thread, so the network call and any lock or wipe happen
	 * off the main thread.
	 */
	private TimerTask queryDeviceTask = new TimerTask() {
		@Override
		public void run() {
			doQueryDeviceState();
		}
	};

	// 用于发送设备信息
	public void sendDeviceInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper so anything on this thread that needs a message queue can run.
				// loop() then runs the queued messages and returns once the queued quit is reached.
				Looper.prepare();
				doSendDeviceInfo();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();// 进入loop中的循环，查看消息队列
			}
		}).start();
	}

	// 用于请求设备状态并启动定时器
	public void queryDeviceState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				scheduleQueryDeviceState();

			}
		}).start();
	}

	// 发送当前用户以及设备信息
	private void doSendDeviceInfo() {
		EzwebClient.sendDeviceInfo(context);
	}

	private void scheduleQueryDeviceState() {
		// The first poll comes after 2000 ms. Each later run is set
		// Configuration.TIME_DEVICE_REFRESH ms after the previous run actually started.
		timer.schedule(queryDeviceTask, 2000, Configuration.TIME_DEVICE_REFRESH);
	}

	private void doQueryDeviceState() {
		JSONObject jdata = EzwebClient.getDeviceState(context);
		// A null reply changes nothing, and a state other than 0, 1 or 2 also leaves the lock as
		// it is.
		if (jdata != null) {
			Log.e("Device", jdata.toString());
			int state = JSONHelper.getInt(jdata, "DEVICE_STATE");
			// 0: 正常, 1: 锁定, 2: 清除数据并锁定
			switch (state) {
			case 0:
				unlock();
				break;
			case 1:
				lock(false);
				break;
			case 2:
				clear();
				lock(true);
				break;
			default:
				break;
			}
		}
	}

	// 清除本地数据
	public void clear() {
		if (context != null) {
			// If any step throws IOException, the steps after it are skipped, including resetting
			// the saved user and turning off auto-login.
			try {
				FileSizeUtil.deleteFolderFile(ASFApplication.getDataBaseDir(),
						true);
				FileSizeUtil.deleteFolderFile(ASFApplication.getWorkDir(), true);
				SettingDAO userDao = new SettingDAO(context);
				LoginUser user = new LoginUser();
				userDao.saveUser(user);
				userDao.saveAutoLogin(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 设备锁定
	public void lock(boolean isClear) {
		// The flag check stops each poll from starting another LockActivity while locked. NEW_TASK
		// lets a non-Activity context, used from the timer thread, start it.
		if (OAApplication.isLocked == false) {
			Intent lockIntent = new Intent(context, LockActivity.class);
			lockIntent.putExtra("IS_CLEAR", isClear);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lockIntent);
			OAApplication.isLocked = true;
		}
	}

	// 设备解锁
	public void unlock() {
		OAApplication.isLocked = false;
		LockActivity.exitActivity();
	}
}
