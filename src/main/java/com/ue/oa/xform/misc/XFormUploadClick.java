/*
 * Handles clicks on a popup list of upload choices. Each row's JSON supplies type and fileType,
 * which are passed to FileBrowserActivity as UPLOAD_PARAMS. The browser is started for a result
 * with request code 99 from the hosting Activity, and the popup is then closed. A row whose
 * fileCount is zero or less shows a toast instead.
 */
package com.ue.oa.xform.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ue.asf.filebrowser.FileBrowserActivity;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.util.InitPopup;

import java.util.List;

import org.json.JSONObject;

public class XFormUploadClick implements AdapterView.OnItemClickListener {

	private InitPopup popupWindow;
	private Context context;
	private List<JSONObject> list;
	
	/**
	 * context must be an Activity because onItemClick casts it, and list indexes must line up with
	 * the adapter positions.
	 */
	XFormUploadClick(Context context, List<JSONObject> list, InitPopup mPopupWindow){
		this.context = context;
		this.list = list;
		popupWindow = mPopupWindow;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject object = list.get(position);
		Intent intent = new Intent("com.ue.asf.filebrowser.SELECT_FILE_ACTION", null,
				context, FileBrowserActivity.class);
		Bundle uploadParams = new Bundle();
		uploadParams.putString("TYPE", JSONHelper.getString(object, "type"));
		uploadParams.putString("FILETYPE",JSONHelper.getString(object, "fileType"));// 文件类型
		int fileCount = JSONHelper.getInt(object, "fileCount");
		if (fileCount > 0) {
			intent.putExtra("UPLOAD_PARAMS", uploadParams);
			((Activity) context).startActivityForResult(intent,99);
			popupWindow.closePopup();
		} else {
			Toast.makeText(context, "不能上传更多文件！", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
