/*
 * Fetches the note list from EzwebClient with listSize as its size argument and passes the string
 * to the JavaScript function func. The array field carries the result from doing() to update().
 */
package com.mitara.appcan.task;

import android.content.Context;

import com.mitara.appcan.util.AppcanUtils;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

import xsf.Result;

public class NoteListTask extends TaskItem {
	private Context context;
	private String func;
	private EUExBase uexSYCOA;
	private int listSize;
	private String array;

	public NoteListTask(int listSize, Context context, EUExBase uexSYCOA, String func) {
		this.context = context;
		this.listSize = listSize;
		this.uexSYCOA = uexSYCOA;
		this.func = func;
	}

	@Override
	public void doing() {
		array = EzwebClient.getNoteList(context, listSize);
	}

	@Override
	public void update(Result result) {
		// If doing() left array null, an error JSON is sent instead, so the callback's argument is
		// never null.
		if (array == null) {
			JSONObject object = new JSONObject();
			JSONHelper.put(object, "status", AppcanUtils.APPCAN_STATUS_ERROR);
			JSONHelper.put(object, "message", AppcanUtils.APPCAN_RESULT_ERROR);
			array = object.toString();
		}
		if (Feature.DEBUG) {
			System.out.println("=====NoteListTask array  " + array);
		}
		// The service string is passed through unchanged whenever it is present.
		uexSYCOA.jsCallback(func, 0, 1, array);
	}
}
