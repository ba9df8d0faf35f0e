/*
 * Fetches form data and renders it into XFormFormFragment. The constructor turns xformParams into
 * URL params and, when XFormHelper.readXForm finds a local copy of the form, appends its hash.
 * doing() sends message 1 to show the progress dialog and downloads the data; update(Result)
 * builds the page and menu from it, then sends message 2 two seconds later. loadData merges the
 * downloaded data into a template that XFormHelper.readFormTemplate derives from the local and the
 * new form.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.FileHelper;
import com.ue.asf.xform.XFormBuilder;
import com.ue.asf.xform.entity.Actions;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.xform.entity.XForm;
import com.ue.oa.xform.fragment.XFormFormFragment;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.Timer;
import java.util.TimerTask;

import xsf.Result;
import xsf.Value;

/**
 * 获取并加载表单的 TaskItem
 * 
 */
public class XFormFormTaskItem extends TaskItem {

	private XFormFormFragment formFragment;
	private String params;
	private Context context;

	private String formData;
	private String formId;
	private XForm localXForm;

	private Bundle requestExtras;

	public XFormFormTaskItem(XFormFormFragment formFragment, String formId, Bundle xformParams, Bundle requestExtras) {
		this.formFragment = formFragment;
		this.formId = formId;
		params = XFormHelper.getXFormUrlParams(xformParams);
		this.context = formFragment.getActivity();
		this.requestExtras = requestExtras;
		// initParams reads context, formId and params, so it runs only after they are set.
		initParams();
	}

	public void doing() {
		// A fragment with no activity yields a null context; then no dialog is shown, no request
		// is made and formData stays null.
		if (context != null) {
			// 显示进度对话框
			formFragment.sendInThread(1);
			formData = EzwebClient.getXForm(context, formId, this.params, requestExtras);
		}
	}

	public void update(Result result) {
		loadData(formData);
		// 延时取消进度对话框
		if (context != null) {
			removeProgressDelay(2000);
		}
	}

	/**
	 * Runs once on a Timer thread after delay milliseconds: the task cancels its own timer and
	 * sends message 2 to the fragment.
	 */
	private void removeProgressDelay(long delay) {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				if (formFragment != null) {
					formFragment.sendInThread(2);
					Log.d("XFormFormTaskItem", "remove xform progress");
				}
			}
		};
		timer.schedule(timerTask, delay);
	}

	private void initParams() {
		localXForm = XFormHelper.readXForm(context, formId);
		if (localXForm != null) {
			String hash = localXForm.getHash();
			params += "&hash=" + hash;
		}
	}

	public void loadData(String formData) {
		// When the builder is null, formContent and formActions stay null and the fragment still
		// receives loadPage(null) and loadMenu(null).
		XFormBuilder builder = XFormHelper.createXFormBuilder(formData);

		Actions formActions = null;
		String formContent = null;
		if (builder != null) {
			formActions = builder.getActions();

			String description = builder.getDescription();
			long theFormId = Value.getLong(formId, -1);
			XForm newForm = new XForm(theFormId, builder.getTemplate(), builder.getHash());
			String formTemplate = XFormHelper.readFormTemplate(context, localXForm, newForm);
			formContent = builder.build(formTemplate);

			if (Feature.DEBUG) {
				Log.i("XForm-description", description + "");
				Log.i("XForm-Data", formData + "");
				Log.i("XForm-Template", formTemplate + "");
				Log.i("XForm-inflate", formContent + "");

				FileHelper.setFileContent(ASFApplication.getWorkDir() + "oa_log_xform_content.log", formContent);
			}
		}
		formFragment.loadPage(formContent);
		formFragment.loadMenu(formActions);
	}
}
