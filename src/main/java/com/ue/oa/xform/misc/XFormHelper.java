/*
 * Static helpers that prepare and launch the form screen, passing parameters around as a Bundle.
 * draft builds a fresh Bundle, preProcessXFormParams adjusts one by operation type, and openXForm
 * hands it to XFormActivity. getXFormUrlParams turns the same Bundle into a query string, and
 * getActions turns its flags into the list of operation buttons. readFormTemplate and readXForm
 * choose between the form cached through XFormDAO and one fetched from the network, caching the
 * new one when its hash differs. Project.DEMO_BUSINESS and several Feature switches change what
 * these helpers produce.
 */
package com.ue.oa.xform.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.xform.XFormBuilder;
import com.ue.asf.xform.entity.Action;
import com.ue.asf.xform.entity.Actions;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.XFormActivity;
import com.ue.oa.xform.dao.XFormDAO;
import com.ue.oa.xform.entity.XForm;
import com.ue.oa.xform.fragment.XFormFormFragment;

import java.util.Iterator;

import xsf.Result;
import xsf.Value;
import xsf.util.StringHelper;

public class XFormHelper {
	/**
	 * Shared resource resolver; inputBackReason uses it to turn R ids into the layout and view ids
	 * it inflates and looks up.
	 */
	public static ResourceUtils utils = ResourceUtils.getInstance();
	
	/**
	 * 读取表单HTML
	 * 
	 * @param context
	 *            上下文对象
	 * @param localXform
	 *            本地存储的表单数据包含表单HTML等
	 * @param newForm
	 *            从网络获取的新的表单数据包含表单HTML等
	 * @return returns
	 *         本地存储表单和网络表单Hash内容一致时（本地存储表单和网络表单没有变化），用本地存储的表单HTML，反之用网络获取的表单HTML
	 */
	public static String readFormTemplate(Context context, XForm localXform,
			XForm newForm) {
		// Stays empty when context is null, so the caller gets "" and nothing is stored.
		String formTemplate = "";
		
		String hash = newForm.getHash();
		String template = newForm.getTemplate();
		
		if(context != null){
			XFormDAO xformDao = new XFormDAO(context);
			if (localXform != null) { // 本地存有表单
				// The hashes are compared case-insensitively, so local "AB12" against network
				// "ab12" reuses the local template without a database write; a null or empty
				// network hash never matches, so the network template wins and replaces the stored
				// row.
				if (StringHelper.isNotNullAndEmpty(hash)
						&& hash.equalsIgnoreCase(localXform.getHash())) {
					formTemplate = localXform.getTemplate();
				} else { // 本地表单过期更新表单
					formTemplate = template;
					xformDao.update(newForm);
				}
			} else { // 本地没有表单，保存网络上表单
				formTemplate = template;
				// A negative id is taken to mean there is no form data, so the network template is
				// returned but not cached.
				if(newForm.getId() >= 0L) // 只在有表单数据时保存网络数据
					xformDao.save(newForm);
			}
		}

		return formTemplate;
	}
	
	/**
	 * 读取本地存储的表单，若本地不存在该表单记录，则返回null
	 * 
	 * @param context
	 *            上下文对象
	 * @param formId
	 *            表单ID
	 * @return 本地存储的表单
	 */
	public static XForm readXForm(Context context, String formId){
		// A missing or non-numeric formId becomes -1, and the method then returns null without
		// opening the DAO.
		long id = Value.getLong(formId, -1L);
		XForm xform = null;
		if(context != null && id >= 0L){
			XFormDAO xformDao = new XFormDAO(context);
			xform = xformDao.get(id);
		}
		return xform;
	}
	
	
	/**
	 * 根据json格式的表单数据创建XFormBuilder
	 * 
	 * @param formData
	 *            json格式的表单数据
	 * @return returns XFormBuilder
	 */
	public static XFormBuilder createXFormBuilder(String formData) {
		XFormBuilder builder = null;
		// Parse failures are only logged, so callers must handle a null builder.
		try {
			builder = new XFormBuilder(formData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder;
	}
	
	
	
	/**
	 * 获取表单操作按钮
	 * 
	 * @param actions
	 *            actions
	 * @param xformParams
	 *            xformParams
	 * @return returns 根据xformParams中的标志补充或清除后的操作按钮
	 */
	public static Actions getActions(Actions actions, Bundle xformParams, Bundle requestExtras){
		// 配置文件中应显示的按钮
		boolean isDelayEnable = false;
		boolean isUploadEnable = false;
		boolean readOnly = false;
		boolean isDeleteEnable = false;
		boolean isBusinessEnable = false; // 是否显示业务按钮
		boolean isFromXForm = false; //是否表单嵌套
		boolean isFallBack = false;
		boolean isPartReview = false;
		boolean isFocus = false;//是否有关注按钮
		boolean isFocusValue = false;//是否已经关注
		String userId = "";	//判断是否自己发布的业务
		String operationType = "";
		// With a null Bundle or an absent key, every flag stays false and every string stays "";
		// ISATTENTION is stored as a string and converted to a boolean.
		if (xformParams != null) {
			isDelayEnable = xformParams.getBoolean("IS_DELAY_ENABLE", false);
			isUploadEnable = xformParams.getBoolean("IS_UPLOAD_ENABLE", false);
			isDeleteEnable = xformParams.getBoolean("IS_DELETE_ENABLE", false);
			readOnly = xformParams.getBoolean("READ_ONLY", false);
			isBusinessEnable = xformParams.getBoolean("IS_BUSINESS_ENABLE", false);
			isFallBack = xformParams.getBoolean("IS_FALL_BACK", false);
			isPartReview = xformParams.getBoolean("IS_PART_REVIEW", false);
			operationType = xformParams.getString("OPERATION_TYPE", "");
			isFocus = xformParams.getBoolean("IS_FOCUS", false);
			isFocusValue = Value.getBoolean(xformParams.getString("ISATTENTION", "false"));
			if(Project.DEMO_BUSINESS) {
				isFromXForm = xformParams.getBoolean("IS_FROM_XFORM", false);
				userId = xformParams.getString("USERID", "");
			}
		}
		// In business mode the save button is labelled one of three ways: the one fixed form id
		// gets "发布", nested or business forms get "报价" when it has to be added ("发布" when it
		// already exists), and all others keep "保存".
		if(Project.DEMO_BUSINESS){
			if("418017483809".equalsIgnoreCase(xformParams.getString("FORMID", "")))
				processSaveAndDelete(actions, isDeleteEnable, true, false);
			else if(isFromXForm || isBusinessEnable)
				processSaveAndDelete(actions, isDeleteEnable, true, true);
			else
				processSaveAndDelete(actions, isDeleteEnable, false, false);
		}else {
			// 处理存和删除按钮
			processSaveAndDelete(actions, isDeleteEnable, false, false);
		}
		
		// 检查是否需要增加缓办按钮
		if (isDelayEnable) {
			// Each extra button gets a fixed id, a display name and a bracketed action keyword set
			// through setAction.
			Action action = new Action("9990480101", "缓办", "");
			action.setAction("[DELAY]");
			actions.add(action);
		}

		// 检查是否需要增加上传附件按钮
		if (isUploadEnable) {
			if(Project.DEMO_BUSINESS){
				// In business mode the upload button is withheld for nested forms and for the
				// fixed form id.
				if(!(isFromXForm || "418017483809".equalsIgnoreCase(xformParams.getString("FORMID", "")))) {
					Action action = new Action("9990480102", "上传附件", "");
					action.setAction("[UPLOAD]");
					actions.add(action);
				}
			}else {
				Action action = new Action("9990480102", "上传附件", "");
				action.setAction("[UPLOAD]");
				actions.add(action);
			}
		}
		//退回按钮
		if(isFallBack){
			Action action = new Action("9990480105", "退回", "");
			action.setAction("[FALLBACK]");
			actions.add(action);
		}
		
		// 如果只读，清掉所有操作按钮
		if (readOnly) {
			// Clearing runs after the save, delete, delay, upload and fall-back buttons are added,
			// so a read-only form loses all of them. Buttons added below still appear: with
			// READ_ONLY and IS_PART_REVIEW both true, only "分阅" remains.
			actions.clear();
		}
		
		// 业务相关操作按钮
		if (Project.DEMO_BUSINESS && isBusinessEnable) {
			Action action = null;
			// 联系对方
			action = new Action("9990480103", "联系对方", "");
			action.setAction("[CHAT]");
			actions.add(action);
			// 报价
			action = new Action("9990480104", "报价", "");
			action.setAction("[OFFER]");
			actions.add(action);

			// 自己发布的业务不显示操作按钮
			if(ASFApplication.USER_ID.equalsIgnoreCase(userId))
				actions.clear();
		}
		
		// 待阅时允许用户手工完成审阅
		if(Feature.FEATURE_MANUAL_REVIEWED && OperationType.ToRead.toString().equals(operationType)){
			Action action = new Action("9990480106", "阅毕", "");
			action.setAction("[REVIEWED]");
			actions.add(action);
		}
		// 是否为分阅操作
		if(isPartReview){
			Action action = new Action("9990480108", "分阅", "");
			action.setAction("[PART_REVIEW]");
			actions.add(action);
		}
		// 是否为关注操作
		if(isFocus){
			// isFocusValue true gives the label "关注" with [FOCUS]; false gives "已关注" with
			// [CANCEL_FOCUS].
			String focus = isFocusValue ? "关注" : "已关注";
			String action = isFocusValue ? "[FOCUS]" : "[CANCEL_FOCUS]";
			Action mAction = new Action("9990480107",focus, "");
			mAction.setAction(action);
			actions.add(mAction);
		}
		
		return actions;
	}
	
	/**
	 * 处理保存和删除操作
	 * 
	 * @param actions
	 * @param isDeleteEnable
	 * @param isBusiness
	 * @param isBaojia
	 */
	private static void processSaveAndDelete(Actions actions, boolean isDeleteEnable, boolean isBusiness, boolean isBaojia) {
		// Buttons are matched by display name, ignoring case, so a server-sent "保存" or "删除"
		// prevents the matching default button from being added.
		boolean saveExist = false;
		boolean deleteExist = false;
		
		// 检查actions中是否有默认保存,删除按钮
		for (Action action : actions) {
			
			if("保存".equalsIgnoreCase(action.getName())) {
				
				// The rename happens in place during the scan; the renamed button still counts as
				// the existing save button.
				if(Project.DEMO_BUSINESS && isBusiness)
					action.setName("发布");
				
				saveExist = true;
			}
			
			if("删除".equalsIgnoreCase(action.getName())) deleteExist = true;
		}
		
		// 如果不存在，则将默认保存操作添加进去
		if(!saveExist){
			Action action;
			if(Project.DEMO_BUSINESS){
				
				if(isBusiness){
					if(isBaojia)
						action = new Action("9990480001", "报价", "");
					else 
						action = new Action("9990480001", "发布", "");
				}else 
					action = new Action("9990480001", "保存", "");
			}else {
				action = new Action("9990480001", "保存", "");
			}
			action.setAction("[SAVE]");
			actions.add(action);
		}
		
		// 如果不存在，则将默认删除操作添加进去
		if (!deleteExist) {
			Action action = new Action("9990480002", "删除", "");
			action.setAction("[DELETE]");
			actions.add(action);
		}
		
		// 如果要隐藏删除按钮
		if (!isDeleteEnable) {
			// When delete is disabled, the first button named "删除" is removed, including one that
			// came from the server. The loop stops right after that removal, so only one such
			// entry is dropped.
			for (Iterator<Action> iterator = actions.iterator(); iterator.hasNext();) {
				Action action = iterator.next();
				if ("删除".equalsIgnoreCase(action.getName())) {
					actions.remove(action);
					break;
				}
			}
		}
	}
	
	/**
	 * 生成打开表单Url参数列表
	 * 
	 * @param xformParams
	 *            XFormActivity指定的xFormParams参数
	 * @return returns
	 */
	public static String getXFormUrlParams(Bundle xformParams) {
		// Returns "" for a null Bundle.
		String urlParams = "";
		if (xformParams != null) {
			// 获取信息操作参数
			String pid = xformParams.getString("PID", "");
			String pnid = xformParams.getString("PNID", "");
			String moduleId = xformParams.getString("MODULEID", "");
			String infoId = xformParams.getString("INFO_ID", "");
			String wfId = xformParams.getString("WFID", "");
			String attachType = xformParams.getString("ATTACH_TYPE", "");
			String formId = xformParams.getString("FORMID", "");
			boolean readOnly = xformParams.getBoolean("READ_ONLY", false);
			String fid = xformParams.getString("FID", "");
			String type = xformParams.getString("TYPE", "");

			// Absent keys give empty values, so every key still appears. Example: INFO_ID "12" and
			// PID "3" with nothing else set give
			// "info_id=12&pid=3&pnid=&WF_ID=&moduleId=&formId=&type=&attachType=&fid=".
			urlParams = "info_id=" + infoId + "&pid=" + pid + "&pnid=" + pnid
					+ "&WF_ID=" + wfId + "&moduleId=" + moduleId + "&formId="
					+ formId + "&type=" + type + "&attachType=" + attachType + "&fid="	+ fid;
			//处理平台参数
			if (readOnly) {
				// The read-only marker differs by platform: "&IsView=1" on .NET and "&v=1"
				// otherwise.
				if (Feature.DOT_NET) {
					urlParams += "&IsView=1";
				} else {
					urlParams += "&v=1";
				}
			}
			
		}
		return urlParams;
	}

	/**
	 * 打开表单界面
	 * 
	 * @param context
	 *            上下文对象
	 * @param xformParams
	 *            打开表单所需的参数
	 */
	public static void openXForm(Context context, Bundle xformParams) {
		// Opens the form with no request extras.
		openXForm(context, xformParams, null);
	}
	
	/**
	 * 打开表单界面
	 * 
	 * @param context
	 *            上下文对象
	 * @param xformParams
	 *            打开表单所需的参数
	 */
	public static void openXForm(Context context, Bundle xformParams,
	        Bundle requestExtras) {
		if (context != null) {
			// A failure to start the activity is only logged; the caller is not told.
			try {
				Intent intent = new Intent();
				intent.setClass(context, XFormActivity.class);
				intent.putExtra("XFORM_PARAMS", xformParams);
				intent.putExtra("ARGUMENTS", requestExtras);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *DOTNET平台上使用，当.netform的存操作存回来是，应该给info_id,pid,pnid重新赋值。因为要使attachnode的ownerid使用info_id。防止重复调用.net的接口。
	 * @param formFragment
	 * @param xformParams
	 * @param result
	 */
	public static void refreshDotNetForm(XFormFormFragment formFragment, Bundle xformParams, Result result){
		if(formFragment != null && result != null){
			// The ids come from the .NET save response. INFO_ID is always overwritten, even with
			// an empty value, while PID and PNID are replaced only when they are non-empty.
			// refresh() then reloads the fragment with the updated Bundle.
			String infoId = result.getString("info_id");
			String pid = result.getString("pid");
			String pnid = result.getString("pnid");
			if(xformParams != null){
				xformParams.putString("INFO_ID", infoId);
				if(StringHelper.isNotNullAndEmpty(pid))
					xformParams.putString("PID", pid);
				if(StringHelper.isNotNullAndEmpty(pnid))
					xformParams.putString("PNID", pnid);
			}
			formFragment.refresh();
		}
	}
	/**************************      为库开启的Api      ********************************************/
    /**
     * 打开拟稿表单
     * 
     * @param context
     *            上下文对象
     * @param moduleId
     *            模块ID
     * @param formId
     *            表单ID
     */
	public static void draft(Context context,String moduleId,String formId) {
		draft(context, moduleId, formId, null);
	}
	
    /**
     * 打开拟稿表单
     * 
	 * @param context
	 *            上下文对象
     * @param moduleId
     *            模块ID
     * @param formId
     *            表单ID
     * @param params
     *            附加参数
     */
	public static void draft(Context context,String moduleId,String formId,Bundle params) {
		// Caller params are copied first, so the fixed keys set below override any of the same
		// name; IS_FROM_XFORM is the only caller key read again later.
		Bundle xformParams = new Bundle();
		// 添加附加参数
		if(params != null)
			xformParams.putAll(params);
		xformParams.putString("FORMID", formId);
		xformParams.putString("MODULEID", moduleId);
		// A new draft uses PID and PNID "0" and an empty INFO_ID, which becomes "0" on .NET.
		xformParams.putString("PID", "0");
		xformParams.putString("PNID", "0");
		xformParams.putString("INFO_ID", "");

		xformParams.putBoolean("IS_SEND_ENABLE", true);
		xformParams.putBoolean("IS_UPLOAD_ENABLE", true);
		xformParams.putBoolean("IS_DELETE_ENABLE", true);
		xformParams.putBoolean("IS_DRAFT", true);
		xformParams.putBoolean("IS_OPINION_VISIBLE", false);
		
		if (Feature.DOT_NET) {
			xformParams.putString("INFO_ID", "0");
		}
		
		if (Project.DEMO_BUSINESS && xformParams.getBoolean("IS_FROM_XFORM", false)) {
			xformParams.putBoolean("IS_ATTACHMENT_VISIBLE", false);
		}

		// 打开表单
		openXForm(context, xformParams, null);
	}
	
    /**
     * 处理指定XForm参数，以方便XForm模块开启
     * 
     * @param xFormParams
     *            XForm参数
     * @return returns 处理后的结果
     */
    public static Bundle preProcessXFormParams(Bundle xFormParams) {
        if (xFormParams != null) {
            boolean isUnifiedXForm = xFormParams.getBoolean("IS_UNIFIED_XFORM", false);
            String operationType = xFormParams.getString("OPERATION_TYPE", "");
            if (isUnifiedXForm) {
                String theType = "";
                if (OperationType.ToDo.toString().equals(operationType)) {
                    theType = "g_inbox";
                } else if (OperationType.ToRead.toString().equals(operationType)) {
                    theType = "g_issue";
                }
                
                if(StringHelper.isNotNullAndEmpty(theType)) 
                	xFormParams.putString("TYPE", theType);
                
                // 如果是待阅，添加只读标记
                if (OperationType.ToRead.toString().equals(operationType)) {
                    xFormParams.putBoolean("READ_ONLY", true);
                    //待阅里程碑可以添加是否需要部分审阅的标志
                    if(Feature.FEATURE_PART_REVIEW){
                    	xFormParams.putBoolean("IS_PART_REVIEW", true);
                    }
                } else if (OperationType.ToDo.toString().equals(operationType)) {
                	//待办里程碑可以添加是否需要部分审阅的标志
                    if(Feature.FEATURE_TODO_PART_REVIEW){
                    	xFormParams.putBoolean("IS_PART_REVIEW", true);
                    }
                } else if (OperationType.Attention.toString().equals(operationType)) {
                    // 如果是关注，添加只读标记
                    xFormParams.putBoolean("READ_ONLY", true);
                }
            }
        }
        return xFormParams;
    }
	
	/**
	 * 输入退回原因
	 * 
	 * @param xformActions
	 *            动作处理器
	 * @param context
	 *            上下文对象
	 */
	@SuppressWarnings("static-access")
    public static void inputBackReason(final XFormActions xformActions, final Context context) {
		// Without a context no dialog is shown. Empty input shows a toast instead of calling
		// fallBack, and the dialog still closes.
		if (context != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("请输入退回原因");
			LayoutInflater inflater = LayoutInflater.from(context);
			// Layout and view ids are resolved through utils instead of being used directly.
			View layout = inflater.inflate(utils.getLayoutId(R.layout.inputview_alert), null);
			final EditText messageText = (EditText) layout.findViewById(utils.getViewId(R.id.alert_message));
			alert.setView(layout);
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String message = messageText.getText().toString();
					if (StringHelper.isNotNullAndEmpty(message)) {
						xformActions.fallBack(message);
					} else {
						Toast.makeText(context, "内容不允许为空", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			alert.setNegativeButton("取消", null);
			// 显示
			alert.show();
		}
	}
}
