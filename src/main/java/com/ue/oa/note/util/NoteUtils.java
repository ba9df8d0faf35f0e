/*
 * Helpers for notes: build the JSON body sent for a note, join the ID and NICK_NAME values of a
 * list of maps into range strings, and open a local attachment with a viewer chosen by its file
 * extension.
 */
package com.ue.oa.note.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.wps.WPSClient;
import com.ue.oa.note.entity.Note;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.SystemUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import xsf.util.StringHelper;

public class NoteUtils {

	/**
	 * Returns an empty object for a null note; otherwise it holds the note fields plus the current
	 * user id and name from ASFApplication.
	 */
	public static JSONObject getNoteContent(Note note) {
		JSONObject json = new JSONObject();
		if (note != null) {
			JSONHelper.put(json, "id", note.getId());
			JSONHelper.put(json, "state", note.getState());
			JSONHelper.put(json, "content", note.getContent());
			JSONHelper.put(json, "range", note.getRangeIds());
			JSONHelper.put(json, "rangeName", note.getRangeNames());
			JSONHelper.put(json, "userId", ASFApplication.USER_ID);
			JSONHelper.put(json, "userName", ASFApplication.USER_NAME);
		}
		return json;
	}

	public static String getStringRangeId(List<Map<String, String>> datas) {
		String rangeIds = "";
		// The null check sits in the loop condition, so a null or empty list returns ""; each ID
		// is appended with a "," separator by StringHelper.linkString.
		for (int i = 0; datas != null && i < datas.size(); i++) {
			String itemId = datas.get(i).get("ID");
			rangeIds = StringHelper.linkString(rangeIds, ",", itemId);
		}
		return rangeIds;
	}

	public static String getStringRangeName(List<Map<String, String>> datas) {
		String rangeNames = "";
		for (int i = 0; datas != null && i < datas.size(); i++) {
			String  itemName = datas.get(i).get("NICK_NAME");
			rangeNames = StringHelper.linkString(rangeNames, ",", itemName);
		}
		return rangeNames;
	}
	
	/**
	 * Extensions are tested in order: images, then HTML, then office and text types. The first
	 * matching group decides how the file opens, and an unmatched file gets a toast.
	 */
	public static void openNativeFile(Context context, String path) {
		if(StringHelper.isNotNullAndEmpty(path)) {
			File f = new File(path);
			if(AttachmentHelper.isHaveEnds(path, ".gif," + ".jpg,"  + ".jpeg," + ".png," + ".bmp")){
				FileHelper.openFile(context, f);
			} else if(AttachmentHelper.isHaveEnds(path, ".html,.htm")){
				Uri mUri = Uri.fromFile(f);
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// NEW_TASK lets the view intent start even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(mUri, "text/html");
				context.startActivity(intent);
			} else if(AttachmentHelper.isHaveEnds(path, ".doc,.docx,.xls," + ".ppt," + ".txt," + ".wps," + ".pdf," + ".pptx," + ".xlsx," + ".wpt," + ".et," + ".dpt," + ".tif," + ".txt," + ".log")){
				WPSClient wpsClient = new WPSClient(context);
				wpsClient.openFile(path);
			} else {
				SystemUtils.showToast(context, "暂时不支持打开此格式");
			}
		}
	}
}
