/*
 * Reads an NFC tag's ID while this screen is in the foreground and turns it into a meeting
 * sign-in. onCreate binds the views, reads ROOMID and TZID from the XFORM_PARAMS bundle, and then
 * handles the launching intent. onStart checks the adapter and builds a PendingIntent back to this
 * class. onResume uses that PendingIntent to enable foreground dispatch, so later scans arrive
 * through onNewIntent. Each tag ID becomes an uppercase hex string; depending on login state and
 * whether a room is known, it leads to a login prompt, a meeting-choice prompt, or a
 * SignMeetingTask on the shared executor. finished() passes a Result to displayResult, and a
 * success closes the screen and sends a broadcast.
 */
package com.ue.oa.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.module.meeting.activity.SignMeetingActivity;
import com.ue.oa.module.meeting.task.SignMeetingTask;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.Locale;

import xsf.Result;
import xsf.util.StringHelper;

/**
 * NFC刷卡签到界面
 * 
 **/
public class NFCActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "NFCActivity";
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private TextView tvNFCTipTitle;
	private TextView tvNFCTipDetail;
	private ImageView ivNFCTipImg;
	private View nfcDetail;
	// 客户卡NFC ID
	private String mClientCardNfcId;
	/**
	 * roomId and tzId come from the launching intent's XFORM_PARAMS bundle and stay null when it
	 * is absent. A null or empty roomId makes a scan ask the user to choose a meeting instead of
	 * submitting.
	 */
	private String roomId;
	private String tzId;
	private TaskPoolExecutor taskExecutor;

	private NfcAdapter nfcAdapter;
	private PendingIntent mPendingIntent;

	/**
	 * The shared task executor is fetched at construction, before any lifecycle callback.
	 */
	public NFCActivity(){
		taskExecutor = TaskPoolExecutor.getInstance();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(utils.getLayoutId(R.layout.activity_nfc));
		initView();
		// initParameter must run before resolveIntent, so roomId and tzId are already set when the
		// launching intent is itself a tag scan.
		initParameter();
		resolveIntent(getIntent());
	}

	/**
	 * 初始化参数
	 */
	private void initParameter() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("XFORM_PARAMS");
			if (bundle != null) {
				this.roomId = bundle.getString("ROOMID");
				this.tzId = bundle.getString("TZID");
			}
		}
	}

	/**
	 * 初始化NFC
	 */
	private void initNfcParse() {
		// getDefaultAdapter gives null on a device without NFC; onResume then skips both the
		// settings dialog and dispatch.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		String errorMsg = "";
		if (nfcAdapter == null) { 
			errorMsg = "不支持NFC功能！";
			Log.i(TAG, "---->Nfc error ！！！" + errorMsg);
		} else if (!nfcAdapter.isEnabled()) {
			errorMsg = "请打开NFC功能！";
			Log.i(TAG, "---->Nfc close ！！！" + errorMsg);
		}

		// Either failed check leaves a message, which is both toasted and shown in red in the
		// result panel.
		if (StringHelper.isNotNullAndEmpty(errorMsg)) {
			Toast.makeText(getApplicationContext(), errorMsg,
					Toast.LENGTH_SHORT).show();
			displayResult(false, "读卡失败", errorMsg);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initNfcParse();
		// The PendingIntent targets this activity's own class with request code 0 and no flags. It
		// is built in onStart, which the platform calls before onResume, so it exists when
		// dispatch is enabled.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resolveIntent(intent);
	}

	/**
	 * 读取NFC 
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "---->onResume");
		// A null adapter does nothing here. A disabled adapter shows the settings dialog.
		// Otherwise dispatch is enabled with null filters and tech lists, so the platform delivers
		// every tag to this activity as ACTION_TAG_DISCOVERED.
		if(nfcAdapter!=null) {
			if (!nfcAdapter.isEnabled()) {
				showWirelessSettingsDialog();
			} else {
				nfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
			} 
		}
	}

	/**
	 * OK opens the wireless settings and keeps this screen; on return, onResume runs again and
	 * repeats the check. Cancel closes the screen.
	 */
	private void showWirelessSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请打开NFC功能");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {

						// 打开无线设置界面，以便用户打开NFC
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);

					}

				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// 取消则关闭当前页面
						NFCActivity.this.finish();
					}
				});
		builder.create().show();
		return;
	}
 

	/**
	 * Intents carrying none of the three NFC actions, such as a plain launch, are ignored. For a
	 * tag the order is: an empty ID is reported as a failure; an anonymous read returning true
	 * would stop here; with no USER_ID the login dialog opens; with no roomId the meeting dialog
	 * opens; otherwise the ID is submitted.
	 */
	private void resolveIntent(Intent intent) {
		// 1. 获取Action
		String action = intent.getAction();
		//如果获取到的Intent不为空 即为当前处于这个页面时刷卡获取的ID
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			//2.获取标签，解析数据
			Parcelable parcelable = intent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG); 
			if (parcelable != null) {
				String nfcId = dumpTagData(parcelable);
				// The hex string is empty only when the tag's ID has zero bytes.
				if (!nfcId.isEmpty()) {
					mClientCardNfcId = nfcId;
					Log.i(TAG, "[NFC ID]:" + mClientCardNfcId);
					// 执行匿名查询
					if (!doAnonymousRead()) {
						// 如果NFC ID 不为空
						if (StringHelper.isNotNullAndEmpty(mClientCardNfcId)) {
							// 如果未登录
							if (StringHelper
									.isNullOrEmpty(OAApplication.USER_ID)) {
								// 弹出提示框，确认是否要登录
								showLoginConfirmDialog();
							} else {
								// 如果未选择会议
								if (StringHelper.isNullOrEmpty(this.roomId)) {
									// 弹出提示框，确认是否要选择会议
									showSignConfirmDialog();
								}
								// 直接提交
								else {
									submitResult(mClientCardNfcId);
	
								}
							}
						} else {
							displayResult(false, "读卡失败", "NFC卡号为空");
						}
					}
				} else {
					displayResult(false, "读卡失败", "识别失败！请重新刷卡！");
				}
			}

		}
	}

	/**
	 * 数据解析操作
	 * 
	 */
	private String dumpTagData(Parcelable p) {
		// The EXTRA_TAG extra is a Tag, so the cast holds for the dispatched intents.
		Tag tag = (Tag) p;
		byte[] id = tag.getId();
		// 返回一个16进制的字符串
		return hexToHexString(id);
	}

	/**
	 * 16进制的字符串转换
	 * 
	 * @param bytes
	 * @return
	 */
	public static String hexToHexString(byte[] bytes) {
		// Each byte becomes two uppercase hex digits, in order: {0x0A, (byte)0xAF} gives "0AAF",
		// and an empty array gives "".
		int len = bytes.length;
		int[] valArr = new int[len];
		String[] val = new String[len];
		StringBuilder temp = new StringBuilder();// 需要迭代的字符串，用StringBuilder更加高效
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff undoes sign extension: (byte)0xAF is -81, and -81 & 0xff is 175,
			// whose hex is "af" rather than "ffffffaf".
			valArr[i] = bytes[i] & 0xff; // int转换
			val[i] = Integer.toHexString(valArr[i]); // 转换为16进制字符串

			// Pads single digits: 0x0A gives "a", which becomes "0a", so every byte takes exactly
			// two characters.
			while (val[i].length() < 2) {
				val[i] = "0" + val[i];
			}

			temp.append(val[i]);
			temp.append("");
		}
		// A fixed Locale.ENGLISH keeps the uppercasing the same regardless of the device language.
		return new String(temp).toUpperCase(Locale.ENGLISH);// StringBuilder转String，并且转为英文大写
	}

	/**
	 * 初始化页面
	 */
	private void initView() {  
		ivNFCTipImg = (ImageView) this.findViewById(utils.getViewId(R.id.nfc_tip_img));
		tvNFCTipTitle = (TextView) this.findViewById(utils.getViewId(R.id.nfc_tip_title));
		tvNFCTipDetail = (TextView) this.findViewById(utils.getViewId(R.id.nfc_tip_detail));
		nfcDetail = this.findViewById(utils.getViewId(R.id.nfc_detail));
		this.findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
		// The result panel stays hidden until the first call to displayResult.
		nfcDetail.setVisibility(View.GONE);
	} 

	/**
	 * 显示结果内容
	 * @param result
	 * @param title
	 * @param detailStr
	 */
	private void displayResult(boolean result, String title, String detailStr) {
		// The result flag selects the check or cross image and green or red detail text.
		nfcDetail.setVisibility(View.VISIBLE);
		if (result) {
			ivNFCTipImg.setImageResource(utils.getDrawableId(R.drawable.result_check));
		} else {
			ivNFCTipImg.setImageResource(utils.getDrawableId(R.drawable.result_cross));
		}
		tvNFCTipTitle.setText(title);
		tvNFCTipDetail.setText(detailStr);
		if (result) {
			tvNFCTipDetail.setTextColor(Color.GREEN);
		} else {
			tvNFCTipDetail.setTextColor(Color.RED);
		}
		if(result) {
			// finish() only schedules closing, so the toast and the broadcast below still run
			// after it.
			this.finish();
			SystemUtils.showToastOnUIThread(this, "签到成功");
			// Any receiver registered for com.ue.oa.FINISH_XFORM is told the sign-in succeeded.
			Intent finishIntent = new Intent("com.ue.oa.FINISH_XFORM");
			sendBroadcast(finishIntent);
		}
	}

	/**
	 * 提交申请
	 * 
	 * @param nfcId
	 *            客户卡NFC ID
	 */
	private void submitResult(String nfcId) {
		// The progress dialog appears before the task is queued; the task receives the card ID
		// with the tzId and roomId read in initParameter.
		showProgressDialog();
		SignMeetingTask task = new SignMeetingTask(this, nfcId, tzId, roomId);
		taskExecutor.execute(task);
	}
	
	/**
	 * 显示登录确认对话框
	 */
	private void showLoginConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(utils.getStringId(R.string.tip_alert_title));
		builder.setMessage(utils.getStringId(R.string.tip_please_login));
		// The dialog cannot be dismissed by back or an outside tap, so one of the two buttons must
		// be chosen, and both buttons close this screen.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// 跳转到登录页面
						Intent loginIntent = new Intent(NFCActivity.this,
								LoginActivity.class);
						startActivity(loginIntent);

						// 关闭当前页面
						NFCActivity.this.finish();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						NFCActivity.this.finish();
					}
				});
		builder.create().show();
	}

	/**
	 * 显示选择会议确认对话框
	 */
	private void showSignConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(utils.getStringId(R.string.tip_alert_title));
		builder.setMessage(utils.getStringId(R.string.tip_please_choose_mission));
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// 跳转到签到页面
						Intent loginIntent = new Intent(NFCActivity.this,
								SignMeetingActivity.class);
						// Opens the meeting sign-in screen so a meeting can be chosen, then closes
						// this one.
						startActivity(loginIntent);

						// 关闭当前页面
						NFCActivity.this.finish();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						NFCActivity.this.finish();
					} 
				});
		builder.create().show();
	}

	/**
	 * 匿名查询
	 * 
	 * @return boolean
	 */
	private boolean doAnonymousRead() {
		// Always false, so resolveIntent always continues to the login and room checks.
		return false; 
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled; it returns RESULT_CANCELED to the caller.
		if(v.getId()==utils.getViewId(R.id.titlebar_back)) {
			setResult(RESULT_CANCELED);
			super.finish();
		}
	}
	
    /**
     * Passes an empty title, so only the Result's flag and message appear.
     */
    public void finished(Result result){
    	displayResult(result.getResult(), "", result.getMessage());
    }

}
