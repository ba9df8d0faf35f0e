package org.sytavik.wbpalmstar.plugin.uexMDM;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.TrafficStats;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexMDM.util.LogUtils;

/**
 * MDM 后台服务: 把 EUExMDM 的请求 (登录, 是否限制使用, 验证码, 通讯录备份与恢复, 流量上报) 发给
 * MDM 服务器 (地址为字符串资源 mdm_host), 结果以 CallbackHandler 监听的广播返回.
 */
public class MDMService extends IntentService {

	static final String ACTION_PREFIX = "org.sytavik.wbpalmstar.plugin.uexMDM.";

	public MDMService() {
		super("MDMService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		String appId = intent.getStringExtra("appId");
		LogUtils.o("MDMService: " + action);
		try {
			if ("mdmLogin".equals(action)) {
				JSONObject reply = post(this, "login", "appId", appId);
				if (reply.optBoolean("success")) {
					broadcast(this, "cbLogin");
				} else {
					broadcast(this, "exit", "msg", null);
				}
			} else if ("mdmIsRestrictMEM".equals(action)) {
				broadcast(this, "isRestrictMEM", "isRestricted", post(this, "restrict", "appId", appId).getString("isRestricted"));
			} else if ("mdmCheckIsNeedVerifyCode".equals(action)) {
				broadcast(this, "checkIsNeedVerifyCode", "isRestricted",
						post(this, "needVerifyCode", "appId", appId).getString("isRestricted"));
			} else if ("mdmCheckVerifyCode".equals(action)) {
				broadcast(this, "checkVerifyCode", "isSuccess",
						post(this, "verifyCode", "appId", appId, "checkCode", intent.getStringExtra("checkCode")).getString("isSuccess"));
			} else if ("mdmBackupContacts".equals(action)) {
				broadcast(this, "cbBackupContacts", "isSuccess",
						post(this, "backupContacts", "contacts", readContacts().toString()).getString("isSuccess"));
			} else if ("mdmRestoreContacts".equals(action)) {
				JSONObject reply = post(this, "restoreContacts");
				if ("1".equals(reply.getString("isSuccess"))) {
					writeContacts(reply.getJSONArray("contacts"));
				}
				broadcast(this, "cbRestoreContacts", "isSuccess", reply.getString("isSuccess"));
			} else if ("mdmReportNetworkTraffic".equals(action)) {
				post(this, "networkTraffic", "rxBytes", String.valueOf(TrafficStats.getTotalRxBytes()),
						"txBytes", String.valueOf(TrafficStats.getTotalTxBytes()));
			}
		} catch (Exception e) {
			LogUtils.o("MDMService " + action + " failed: " + e);
			if ("mdmBackupContacts".equals(action) || "mdmRestoreContacts".equals(action)) {
				broadcast(this, "mdmBackupContacts".equals(action) ? "cbBackupContacts" : "cbRestoreContacts", "isSuccess", "0");
			}
		}
	}

	/** 手机通讯录: [{name, phone}] */
	private JSONArray readContacts() throws Exception {
		JSONArray contacts = new JSONArray();
		Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				contacts.put(new JSONObject().put("name", c.getString(0)).put("phone", c.getString(1)));
			}
			c.close();
		}
		return contacts;
	}

	/** 把备份的联系人写回手机通讯录 */
	private void writeContacts(JSONArray contacts) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			int back = ops.size();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, contact.getString("name")).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
					.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contact.getString("phone")).build());
		}
		getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	static void broadcast(Context context, String action, String... extras) {
		Intent intent = new Intent(ACTION_PREFIX + action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		context.sendBroadcast(intent);
	}

	/** POSTs the fields (with this device's id) to mdm_host + "mdm/" + path and returns the JSON reply. */
	static JSONObject post(Context context, String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder("deviceId=").append(URLEncoder.encode(MDMDeviceManager.getInstance(context).getIMEI(), "UTF-8"));
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(EUExUtil.getResStringID("mdm_host")) + "mdm/" + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return new JSONObject(bytes.toString("UTF-8"));
	}
}
