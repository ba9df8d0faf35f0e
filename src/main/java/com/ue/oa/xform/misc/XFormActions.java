/*
 * Connects a form page shown in a WebView with the Android host. Methods marked
 * @JavascriptInterface are called by the page's script: save, user selection, parameter sync,
 * handwriting image and URL parameters. The other public methods are called from native code and
 * either run workflow actions as TaskItems on the shared TaskQueueExecutor or open screens.
 * Native-to-page calls go through execute, which posts a "javascript:" URL to the WebView.
 * initParameters reads the identifiers from xformParams and is rerun before delete and upload
 * listing, so values written into that bundle later, such as INFO_ID by syncXFormParams, are
 * picked up.
 */
package com.ue.oa.xform.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.oa.adapter.UploadFileAdapter;
import com.ue.oa.setting.util.ImageDownload;
import com.ue.oa.task.SetFileReadTask;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.xform.XFormActivity;
import com.ue.oa.xform.fragment.XFormFormFragment;
import com.ue.oa.xform.menu.XFormMenu;
import com.ue.oa.xform.task.XFormDelayTaskItem;
import com.ue.oa.xform.task.XFormDeleteTaskItem;
import com.ue.oa.xform.task.XFormFallBackTaskItem;
import com.ue.oa.xform.task.XFormReviewedTaskItem;
import com.ue.oa.xform.task.XFormSetFocusTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Config;
import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class XFormActions {

	public static boolean isShowAlertMsg = true;

	private XFormFormFragment formFragment;
	private Context context;
	private String gInboxId;// 流程私信ID
	private String infoId;
	private String operationType;
	private View popupView;
	private InitPopup popupWindow;
	private View notContent;

	private TaskQueueExecutor taskQueueExecutor;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private WebView webView;

	private XFormSaveListener saveListener;
	/**
	 * Assigned true only after a successful save while Feature.DOT_NET is on, and not reset in
	 * this class; loadUpload checks it before letting a .NET draft upload attachments.
	 */
	private boolean isSaved = false;
	private Bundle xformParams;
	private Bundle requestExtras;

	private String url_params;
	private String formId;
	/**
	 * Written by uploadListTask's doing step and read by initListView from its update step, so it
	 * carries the fetched file list between the two phases.
	 */
	private JSONArray jsonArray;

	public XFormActions(XFormFormFragment formFragment, WebView webView, Bundle xformParams, Bundle requestExtras) {
		this.formFragment = formFragment;
		// getActivity gives null when the fragment is detached; initPopup then builds no upload
		// popup.
		this.context = formFragment.getActivity();
		this.webView = webView;
		this.xformParams = xformParams;
		this.requestExtras = requestExtras;
		taskQueueExecutor = TaskQueueExecutor.getInstance();
		initParameters();
		// 上传附件组件
		initPopup();
	}

	/**
	 * 初始化上传附件弹出框
	 */
	private void initPopup() {
		if (context != null) {
			// Inflated with a null root because the view is handed to InitPopup rather than
			// attached to a parent; layout and view IDs are resolved through ResourceUtils.
			popupView = ((Activity) context).getLayoutInflater().inflate(utils.getLayoutId(R.layout.input_view_upload_file_popup_menu), null);
			popupWindow = new InitPopup((Activity) context, popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			notContent = popupView.findViewById(utils.getViewId(R.id.not_content));
		}
	}

	/**
	 * 初始化参数
	 */
	public void initParameters() {
		// With a null bundle the fields keep their old values. OPERATION_TYPE defaults to an empty
		// string, while the other keys give null when they are absent.
		if (xformParams != null) {
			gInboxId = xformParams.getString("ID");
			formId = xformParams.getString("FORMID");
			infoId = xformParams.getString("INFO_ID");
			operationType = xformParams.getString("OPERATION_TYPE", "");
		}
	}

	/**
	 * 手动触发保存表单，JS获取保存参数
	 */
	public void saveForm(boolean isShowAlertMsg) {
		// 重置保存监听者
		setSaveListener(null);
		// The JSON becomes the second argument of the page's ASF.saveForm; save reads a key of the
		// same name from its obj parameter.
		JSONObject object = new JSONObject();
		try {
			object.put("isShowAlertMsg", isShowAlertMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String param = object.toString();
		String cmd = "ASF.saveForm(false, " + param + ");";
		execute(cmd);
	}

	/**
	 * 手动触发保存表单，JS获取保存参数
	 */
	public void saveForm() {
		// Clearing the listener keeps a listener left by an earlier caller from being told about
		// this save.
		setSaveListener(null);
		String cmd = "ASF.saveForm();";
		execute(cmd);
	}

	/**
	 * 保存表单
	 * 
	 * @param data 保存参数
	 * @param isAutoSave 是否自动保存
	 * @param obj 附加参数（JSON）
	 */
	@JavascriptInterface
	public void save(String data, boolean isAutoSave, String obj) {
		// Runs on the WebView's JavaScript bridge thread rather than the UI thread, so
		// EzwebClient.saveXForm is called synchronously here.
		boolean result = false;
		Result res = null;
		String msg = "";
		boolean isShowAlertMsg = true;
		try {
			if (Config.DEBUG) {
				Log.i("XFormActions-save", data);
			}
			// The page can pass the literal text "undefined"; that text, like a parse error,
			// leaves isShowAlertMsg at its default true.
			if (StringHelper.isNotNullAndEmpty(obj) && !"undefined".equals(obj)) {
				JSONObject object = new JSONObject(obj);
				if (object != null) {
					isShowAlertMsg = JSONHelper.getBoolean(object, "isShowAlertMsg", true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An auto-save alerts only on failure. A manual save also alerts on success unless obj
		// turned isShowAlertMsg off. Example: a manual save with isShowAlertMsg false that
		// succeeds shows nothing, and a null res shows "保存失败".
		if (isAutoSave) {
			res = EzwebClient.saveXForm(context, formId, data, requestExtras);
			if (res != null) {
				result = res.getResult();
			}
			if (!result) {
				msg = getMessage(res);
				alert(msg);
			}

			// 通知监听者保存成功
			if (saveListener != null) {
				saveListener.saved(result, res);
			}
		} else {
			res = EzwebClient.saveXForm(context, formId, data, requestExtras);
			if (res != null) {
				result = res.getResult();
			}
			if (!result || isShowAlertMsg) {
				msg = getMessage(res);
				alert(msg);
			}
			// .net保存成功后，刷新表单信息
			if (Feature.DOT_NET && result) {
				afterSave(res);
			}
			// 通知监听者保存成功
			if (saveListener != null) {
				saveListener.saved(result, res);
			}

		}
		if (Feature.DOT_NET && result) {
			isSaved = true;
		}

	}

	/**
	 * .net草稿箱保存成功后根据参数，重新加载表单
	 * 
	 * @param result 保存结果
	 */
	private void afterSave(Result result) {
		if (xformParams != null && xformParams.getBoolean("IS_DRAFT", false)) {
			XFormHelper.refreshDotNetForm(formFragment, xformParams, result);
		}
	}

	/**
	 * 根据result对象返回消息
	 * 
	 * @param res
	 * @return
	 */
	private String getMessage(Result res) {
		// res null gives "保存失败". A successful res always gives "保存成功", whatever message it
		// carries. A failed res whose message is empty or the text "null" also falls back to
		// "保存失败".
		boolean result = false;
		String msg = "保存失败";
		if (res != null) {
			result = res.getResult();
			msg = res.getMessage();
		}
		if (result) {
			msg = "保存成功";
		} else if (StringHelper.isNullOrEmpty(msg) || "null".equalsIgnoreCase(msg)) {
			msg = "保存失败";
		}
		return msg;
	}

	/**
	 * 删除
	 */
	public void confirmDelete() {
		// Without a context no dialog is shown and nothing is deleted; delete runs only from the
		// positive button.
		if (context != null) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);

			dialog.setTitle("提示");
			dialog.setMessage("确定删除吗？");

			dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			});

			dialog.setNegativeButton("取消", null);

			dialog.show();
		}
	}

	/**
	 * 删除
	 */
	private void delete() {
		// Rereads the bundle so infoId reflects an INFO_ID that syncXFormParams may have written
		// after construction.
		initParameters();
		XFormDeleteTaskItem deleteTask = new XFormDeleteTaskItem(context, infoId);
		taskQueueExecutor.execute(deleteTask);
	}

	/**
	 * 延办
	 */
	public void delay() {
		// Keyed by gInboxId (the ID key), whereas delete and reviewed use infoId; the parameters
		// are not reread here.
		XFormDelayTaskItem delayTask = new XFormDelayTaskItem(context, gInboxId, requestExtras);
		taskQueueExecutor.execute(delayTask);
	}

	/**
	 * 设为已阅
	 */
	public void reviewed() {
		XFormReviewedTaskItem delayTask = new XFormReviewedTaskItem(context, infoId);
		taskQueueExecutor.execute(delayTask);
	}

	/**
	 * 部分处理
	 */
	public void partReviewed() {
		if (context instanceof Activity) {
			Intent intent = new Intent(context, UserSelectActivity.class);
			intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder(OperationType.ToDo.toString().equals(operationType) ? 15 : 4));
			intent.putExtra("USER_SINGLE_SELECT", false);// 是否单选
			intent.putExtra("USER_NOT_SELECT_SELF", true);// 是否不允许选择自己
			intent.putExtra("USER_EXTRA_PARAMS", xformParams);
			((Activity) context).startActivity(intent);
		}
	}

	/**
	 * 重点关注
	 */
	public void setFocus(boolean isFocus,XFormMenu xFormMenu) {
		XFormSetFocusTask fallBackTask = new XFormSetFocusTask(context, isFocus, xformParams,xFormMenu,requestExtras);
		taskQueueExecutor.execute(fallBackTask);
	}
	
	/**
	 * 设置文件为已阅
	 */
	public void setFileRead() {
		// Requires xformParams to be non-null; it reads the same ID key that initParameters stores
		// in gInboxId.
		String id = xformParams.getString("ID");//要设置的文件ID
		SetFileReadTask task = new SetFileReadTask(formFragment, id);
		taskQueueExecutor.execute(task);
	}

	/**
	 * 退回重办
	 */
	public void fallBack(String message) {
		XFormFallBackTaskItem fallBackTask = new XFormFallBackTaskItem(context, xformParams, message, requestExtras);
		taskQueueExecutor.execute(fallBackTask);
	}

	/**
	 * 打开人员选择
	 * 
	 * @param controlId
	 */
	@JavascriptInterface
	public void openUserSelect(String controlId) {
		// context is cast to Activity without a check. The control ID travels in
		// USER_EXTRA_PARAMS, and the selector is started with request code 100.
		Intent intent = new Intent(context, UserSelectActivity.class);
		intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder());
		Bundle extras = new Bundle();
		extras.putString("CONTROL_ID", controlId);
		intent.putExtra("USER_EXTRA_PARAMS", extras);
		((Activity) context).startActivityForResult(intent, 100);
	}

	/**
	 * 同步表单参数
	 */
	@JavascriptInterface
	public void syncXFormParams(String jsonStr) {
		// .net
		boolean isSendEnable = xformParams.getBoolean("IS_SEND_ENABLE", false);
		// If jsonStr cannot be parsed, json stays null and is still passed to the JSONHelper
		// getters below.
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 属于草稿
		if (xformParams.getBoolean("IS_DRAFT", false)) {
			final String wfId = JSONHelper.getString(json, "WFID", "");// 流程ID
			final String infoId = JSONHelper.getString(json, "INFO_ID", "");// 信息ID
			if (context != null) {
				final XFormActivity activity = (XFormActivity) context;
				// Button visibility is view work, so it is posted to the UI thread instead of
				// being done on the bridge thread.
				activity.runOnUiThread(new Runnable() {

					public void run() {
						// 初始化流程ID参数
						if (StringHelper.isNotNullAndEmpty(wfId)) {
							// Storing WFID and INFO_ID in the shared bundle lets later
							// initParameters calls and send actions see the new draft's
							// identifiers.
							xformParams.putString("WFID", wfId);
							xformParams.putString("INFO_ID", infoId);
							// The send button appears only when a flow ID came back and
							// IS_SEND_ENABLE was set.
							activity.setSendButtonVisible(isSendEnable);
						} else {
							activity.setSendButtonVisible(false);
						}
					}

				});
			}
		} else {
			// 表单是否存在
			formFragment.formExist = JSONHelper.getBoolean(json, "FORM_EXIST", false);
		}

		// 获取参数结束，发送远程请求
		if (formFragment != null) {
			// 获取到请求参数，准备发送远程请求
			formFragment.sendInThread(2);
			Log.d("syncXFormParams", "remove xform progress");
		}
	}

	/**
	 * 打开手写图片
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void openHandWriteImage(final String url) {
		if (context != null) {
			if (StringHelper.isNotNullAndEmpty(url)) {

				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {

						public void run() {

							ImageDownload imageDownloader = new ImageDownload(context);
							View popupView = ((Activity) context).getLayoutInflater().inflate(utils.getLayoutId(R.layout.image_popup), null);
							ImageView imageView = (ImageView) popupView.findViewById(utils.getViewId(R.id.handWriteImage));
							InitPopup initPopup = new InitPopup((Activity) context, popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							// A current-time parameter gives each opening a distinct URL so a
							// cached image is not reused; joining with "&" assumes the URL already
							// has a query string.
							String imageUrl = url + "&t=" + System.currentTimeMillis();
							LogUtil.printLog("[XFormActions.openHandWriteImage()] \n url=" + imageUrl);
							imageDownloader.display(imageView, imageUrl);
							initPopup.showPopup();
						}
					});

				}
			} else {
				// A null or empty URL only shows the open-failure toast.
				SystemUtils.showToast(context, utils.getStringId(R.string.tip_open_fail));
			}
		}
	}

	/**
	 * 获取url请求参数
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getUrlParams() {
		return XFormHelper.getXFormUrlParams(xformParams);
	}

	/**
	 * 展示上传附件
	 * 
	 * @param view onclick产生的view
	 */
	public void loadUpload(View view) {
		if (Feature.DOT_NET) {
			// .net 需要判断是否保存
			initParameters();
			boolean isDraft = false;
			if (xformParams != null) {
				isDraft = xformParams.getBoolean("IS_DRAFT", false);
			}
			// .net 草稿箱需要保存成功后才能上传附件
			if (isDraft && (!isSaved || StringHelper.isNullOrEmpty(infoId) || "0".equals(infoId))) {
				Toast.makeText(context, "请先保存", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		taskQueueExecutor.execute(uploadListTask);
	}

	/**
	 * 获取上传附件数据集合
	 */
	private TaskItem uploadListTask = new TaskItem() {

		// Fetches the attachment list into jsonArray; update then builds the list view from it and
		// shows the popup.
		public void doing() {
			// 获取表单参数<infoId>
			initParameters();
			url_params = XFormHelper.getXFormUrlParams(xformParams);
			String params = url_params + "&formId=" + formId + "&v=0&infoId=" + infoId;
			jsonArray = EzwebClient.getXFormUploadFiles(context, params, requestExtras);
			if (Config.DEBUG) {
				Log.e("XFormActions", "nodeTask params: " + params);
				Log.e("XFormActions", "nodeTask info_id: " + infoId);
			}
		}

		public void update(Result result) {
			// 初始化数据集合
			initListView();
			popupWindow.showPopup();
		}

	};

	/**
	 * 初始化上传附件列表
	 */
	private void initListView() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		ArrayHelper.add(list, jsonArray);
		// An empty or absent result shows the not_content placeholder instead of an empty list.
		if (list.size() == 0) {
			notContent.setVisibility(View.VISIBLE);
		} else {
			notContent.setVisibility(View.GONE);
		}
		UploadFileAdapter adapter = new UploadFileAdapter(context, list);
		XFormUploadClick listener = new XFormUploadClick(context, list, popupWindow);
		popupWindow.initListView(listener, adapter, utils.getViewId(R.id.upload_file_type_list));
	}

	/**
	 * JS人员选择完成
	 * 
	 * @param controlId 控件ID
	 * @param resultJson 结果参数
	 */
	public void afterUserSelect(String controlId, String resultJson) {
		// Both values are escaped because they are placed inside single-quoted script literals.
		String cmd = "ASF.afterUserSelect('" + escapeJs(controlId) + "','" + escapeJs(resultJson) + "')";
		execute(cmd);
	}

	/**
	 * JS警告信息
	 * 
	 * @param text
	 */
	public void alert(String text) {
		String cmd = "alert('" + escapeJs(text) + "');";
		execute(cmd);
	}

	/**
	 * 转义放入JS单引号字符串中的文本
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes must be doubled first; otherwise the backslashes added for quotes and
		// newlines would be doubled again. Example: a'b\c becomes a\'b\\c. A null input returns
		// null, which string concatenation writes into the script as the word null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 执行Javascript脚本
	 * 
	 * @param command 执行命令
	 */
	public void execute(final String command) {
		// loadUrl must run on the WebView's thread, and callers such as save run on the bridge
		// thread, so the call is posted. The command is wrapped as "javascript: cmd;".
		webView.post(new Runnable() {
			public void run() {
				String cmd = "javascript: " + command + ";";
				webView.loadUrl(cmd);
			}
		});

	}

	public XFormSaveListener getSaveListener() {
		return saveListener;
	}

	public void setSaveListener(XFormSaveListener saveListener) {
		this.saveListener = saveListener;
	}
}
