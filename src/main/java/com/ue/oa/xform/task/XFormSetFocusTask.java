/*
 * Toggles the focus mark on a form item: the constructor copies ID, INFO_ID and TYPE out of dicID,
 * doing sends them with the wanted state to EzwebClient.setFocus, and update refreshes the menu's
 * focus actions only on success, with a short toast either way.
 */
package com.ue.oa.xform.task;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.xform.menu.XFormMenu;

import xsf.Result;

public class XFormSetFocusTask extends TaskItem {
	private Context context;
	private String id;
	private String infoId;
	private String type;
	private XFormMenu xFormMenu;
	private boolean isFocus;
	private Bundle requestExtras;
	public XFormSetFocusTask(Context context,boolean isFocus,Bundle dicID,XFormMenu xFormMenu,Bundle requestExtras){
		this.context = context;
		// dicID must be non-null; a missing key leaves its field null.
		this.id = dicID.getString("ID");
		this.infoId = dicID.getString("INFO_ID");
		this.type = dicID.getString("TYPE");
		this.xFormMenu = xFormMenu;
		this.isFocus = isFocus;
		this.requestExtras = requestExtras;
	}
	
	@Override
	public void doing() {
		// The boolean goes out as the string "true" or "false".
		Result r = EzwebClient.setFocus(context, infoId, id, isFocus + "", type,requestExtras);
		setResult(r);
	}

	@Override
	public void update(Result result) {
		if(result == null || !result.getResult()){
			Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
		}else{
			xFormMenu.setFocusActions(isFocus);
			Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
		}
	}

}
