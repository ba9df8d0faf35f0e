/*
 * Toggles the follow state of an item on the server and mirrors it in the UI. The constructor
 * reads id, info_id, type and isAttention from dicID, and doing sends them through
 * EzwebClient.setFocus. update refreshes a MyFocusFragment; for any other fragment it rewrites
 * matching list rows and flips the icon, the text and the flag stored in dicID. dicID is shared
 * with the caller and changed here.
 */
package com.ue.oa.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.setting.fragment.MyFocusFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.List;

import org.json.JSONObject;

import xsf.Result;

public class SetFocusTask extends TaskItem {
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private String id;
    private String type;
    private String isAttention;
    private String infoId;
    private Fragment fragment;
    private List<JSONObject> list = null;
    private Dictionary dicID;
    private BaseAdapter listAdapter;
    private Bundle requestExtras;

    public SetFocusTask(Fragment fragment, Dictionary dicID, List<JSONObject> list, BaseAdapter listAdapter,
            Bundle requestExtras) {
        this.fragment = fragment;
        this.id = dicID.getString("id");
        this.infoId = dicID.getString("info_id");
        this.type = dicID.getString("type");
        this.dicID = dicID;
        this.list = list;
        this.listAdapter = listAdapter;
        // On MyFocusFragment the value sent is always "false", whatever dicID holds.
        if (fragment instanceof MyFocusFragment) {
            isAttention = "false";
        } else {
            isAttention = dicID.getString("isAttention");
        }
        this.requestExtras = requestExtras;
    }

    @Override
    public void doing() {
        Result focusResult = EzwebClient.setFocus(fragment.getActivity(), infoId, id, isAttention, type, requestExtras);
        setResult(focusResult);
    }

    @Override
    public void update(Result result) {
        if (fragment instanceof MyFocusFragment) {
            if (result != null && result.getResult()) {
                Toast.makeText(fragment.getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                ((MyFocusFragment) fragment).refresh();
            } else {
                Toast.makeText(fragment.getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            focusLoadData(result);
        }
    }

    private void focusLoadData(Result result) {
        // dicID must hold an ImageButton under "attentionIcon" and a TextView under
        // "attentionText"; they are only touched on success.
        ImageButton attentionIcon = (ImageButton) dicID.get("attentionIcon");
        TextView attentionText = (TextView) dicID.get("attentionText");
        if (result != null && result.getResult()) {
            // Every row whose "id" equals dicID's id receives the isAttention value that was sent,
            // and the adapter is notified once per match.
            for (int i = 0; i < list.size(); i++) {
                String id1 = JSONHelper.getString(list.get(i), "id");
                if (id1 != null && id1.equals(dicID.getString("id"))) {
                    JSONHelper.put(list.get(i), "isAttention", dicID.getString("isAttention"));
                    listAdapter.notifyDataSetChanged();
                }
            }
            // The flag is flipped after success, so the next task built from the same dicID sends
            // the opposite value; sending "true" leaves "false" in dicID and shows ic_attention
            // with "已关注".
            if (dicID.getBoolean("isAttention")) {
                dicID.put("isAttention", "false");
                attentionIcon.setImageDrawable(SystemUtils.getDrawable(fragment, utils
                        .getDrawableId(R.drawable.ic_attention)));
                attentionText.setText("已关注");
            } else {
                dicID.put("isAttention", "true");
                attentionIcon.setImageDrawable(SystemUtils.getDrawable(fragment, utils
                        .getDrawableId(R.drawable.ic_no_attention)));
                attentionText.setText("关注");
            }
        } else {
            SystemUtils.showToast(fragment.getActivity(), "设置失败");
        }
    }

}
