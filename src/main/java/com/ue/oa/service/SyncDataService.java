package com.ue.oa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ue.oa.EzwebClient;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.sync.UserInfoSync;

/**
 * 后台同步通讯录: runs the same sync as SyncActivity, records whether it succeeded (a failed
 * sync keeps the first-sync flag set) and stops.
 */
public class SyncDataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		EzwebClient.syncAll(this, new UserInfoSync.DataSyncCallback() {
			@Override
			public void onSynced(boolean success, String msg) {
				new SettingDAO(SyncDataService.this).setFirstSync(!success);
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
