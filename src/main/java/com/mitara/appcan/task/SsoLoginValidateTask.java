/*
 * Performs a single sign-on login and reports the outcome to the JavaScript function func. doing()
 * stores the login response string; update() parses it, copies user and department details into
 * static application fields, and queues a SyncTask. A parse failure yields an error JSON, and the
 * callback runs in both cases.
 */
package com.mitara.appcan.task;

import android.content.Context;

import com.mitara.appcan.util.AppcanUtils;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.Utils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

import xsf.Result;
import xsf.util.StringHelper;

public class SsoLoginValidateTask extends TaskItem {
	private EUExBase uexSYCOA;
	private String domain;
	private String userName;
	private String password;
	private String func;
	private Context context;
	/**
	 * Shared executor instance used to queue the follow-up SyncTask.
	 */
	private TaskPoolExecutor executor = TaskPoolExecutor.getInstance();
	private String resultString;

	public SsoLoginValidateTask(Context context, EUExBase uexSYCOA, String domain, String userName, String password, String func) {
		this.context = context;
		this.uexSYCOA = uexSYCOA;
		this.domain = domain;
		this.userName = userName;
		this.password = password;
		this.func = func;
	}

	@Override
	public void doing() {
		try {
			// The domain is written to a static field, so the value stays set after this task
			// ends.
			Feature.JIANGSU_TOBACCO_DOMAIN = domain;
			resultString = EzwebClient.jsycSsoLoginAction(context, userName, password);
		} catch (Exception e) {
			LogUtil.printLog("================SsoLoginValidateTask49" + Utils.getStackTraceString(e));
			e.printStackTrace();
		}

	}

	@Override
	public void update(Result result) {
		try {
			JSONObject object = new JSONObject(resultString);
			ASFApplication.USER_ID = JSONHelper.getString(object, "userId");
			ASFApplication.USER_NAME = JSONHelper.getString(object, "name");
			OAApplication.DEPT_ID = JSONHelper.getString(object, "deptId");
			String mUrl = JSONHelper.getString(object, "dsoaMoblieUrl");
			if (StringHelper.isNotNullAndEmpty(mUrl)) {
				System.out.println("=====SsoLoginValidateTask dsoaMoblieUrl " + mUrl);
				// A trailing slash is appended, so "base" becomes "base/"; otherwise FLOW_URL is
				// left unchanged.
				OAApplication.FLOW_URL = mUrl + "/";
			}

			// Queued only on the success path, after the login fields above have been set.
			SyncTask task = new SyncTask(context);
			executor.execute(task);

		} catch (Exception e) {
			LogUtil.printLog("================SsoLoginValidateTask72" + Utils.getStackTraceString(e));
			JSONObject object = new JSONObject();
			JSONHelper.put(object, "status", AppcanUtils.APPCAN_STATUS_ERROR);
			JSONHelper.put(object, "message", AppcanUtils.APPCAN_RESULT_ERROR);
			// The exception message is returned under result.
			JSONHelper.put(object, "result", e.getMessage());
			resultString = object.toString();
			e.printStackTrace();
		} finally {
			if (Feature.DEBUG) {
				System.out.println("=====SsoLoginValidateTask  array  " + resultString);
				System.out.println("=====SsoLoginValidateTask OAApplication.FLOW_URL " + OAApplication.FLOW_URL);
			}
			// Runs on both paths, sending the raw login response on success and the error object
			// on failure.
			uexSYCOA.jsCallback(func, 0, 1, resultString);
		}

	}

}
