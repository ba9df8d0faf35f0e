/*
 * Fetches the current user's message summary from the server and turns it into notifications.
 * getMessage gets the raw text for the user id. onReceived parses that text as JSON and skips a
 * messageId already stored in settings. It then walks the rows: type 1 raises a generic notice.
 * Other positive types with a positive count are broadcast while the app is in the foreground, or
 * else folded into one summary notification.
 */
package com.ue.oa.content;

import android.util.Log;

import com.ue.asf.app.NotificationUtils;
import com.ue.asf.content.BroadcastUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.SplashActivity;
import com.ue.oa.config.Project;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.StringHelper;

public class RefreshDataService extends com.ue.asf.app.RefreshDataService {

	
	/**
	 * Last summary text notified by this service instance; an unchanged summary is not notified
	 * again.
	 */
	private String tempFileMessage = "";

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected String getMessage() {
		
		String userId = UserUtils.getUserId(this);
		Log.e("------userId------", userId);
				
		String msg = EzwebClient.getServerMessage(this, userId, null);
		
		return msg;
	}
	

	@Override
	protected void onReceived(String msg) {
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			return;
		}
		
		SettingDAO settingDao = new SettingDAO(this);
		try {
			JSONObject resultObject = new JSONObject(msg);
			String messageId = JSONHelper.getString(resultObject, "messageId", "");

			// An empty messageId never counts as seen, so such a message is always processed; a
			// repeated non-empty id is skipped.
			if (!settingDao.getFileRemindId().equals(messageId) || StringHelper.isNullOrEmpty(messageId)) {
				// 保存信息ID
				if (StringHelper.isNotNullAndEmpty(messageId)) {
					settingDao.saveFileRemindId(messageId);
				}
				
				
				JSONArray array = JSONHelper.getJSONArray(resultObject, "rows");
				String message = "您有一条新消息！";
				
				// 如果是文件类型的消息
				Map<Integer, String> fileMap = new HashMap<Integer, String>(); 
				// Default titles for the two file types when a row has no title; any other type
				// defaults to null.
				fileMap.put(10000, "待办文件");
				fileMap.put(10001, "待阅文件");
				
				// 信息提醒
				String fileMessage = "";
				
				for (int i = 0; (array != null) && (i < array.length()); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					
					int type = JSONHelper.getInt(jsonObject, "type");
					int num = JSONHelper.getInt(jsonObject, "num");
					
					String title = JSONHelper.getString(jsonObject, "title", fileMap.get(type));
					
					// Always 0 here and passed straight to the broadcast.
					int extra = 0;
					
					// 新消息
					if (type == 1) {
						NotificationUtils.notify(this, type, message, SplashActivity.class);
						
					} else if ((type > 0) && (num > 0)) {
						// 文件提醒
						
						// 如果程序在线
						if (SystemUtils.isFrontRunning(getApplicationContext())) {
							// on-line
							
							BroadcastUtils.sendBroadcast(this, type, num, extra, title);
							
						} else {
							// off-line
		
							if (StringHelper.isNotNullAndEmpty(title)) {
								// Offline rows are appended with a comma separator. For example, a
								// titleless row of type 10000 with num 3 adds 待办文件:3份, while
								// titleless rows of other types are dropped because their title is
								// null.
								fileMessage = StringHelper.linkString(fileMessage, "," , title + ":" + num + "份");
							}
							
						}
						
					}
					
				}
				
				if (StringHelper.isNotNullAndEmpty(fileMessage) && !tempFileMessage.equals(fileMessage)) {
					tempFileMessage = fileMessage;
					String title;
					if (Project.PROJECT_NMG_BGT_ZWJST) {
						// 政务服务
						title = "你有新的信息";
					} else {
						title = "你有新的公文";
					}
					NotificationUtils.notify(this, 10000, title, fileMessage, SplashActivity.class);
				}
			}
		} catch (Exception ex) {
			// Malformed JSON or any other failure is only printed, and nothing is notified for
			// that message.
			ex.printStackTrace();
		}
	}

}
