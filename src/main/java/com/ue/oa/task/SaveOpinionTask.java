/*
 * Saves the text typed in an EditText as an opinion on an item identified by info_id, pid and
 * pnid, then reports the outcome with toasts. The constructor captures the text when the task is
 * created. doing sends it through EzwebClient.saveOpinion and stores the Result. update then
 * interprets that Result against the fragment.
 */
package com.ue.oa.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.ue.asf.Dictionary;
import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.util.SystemUtils;

import xsf.Result;
import xsf.util.StringHelper;

public class SaveOpinionTask extends TaskItem {
    private Bundle requestExtras;
    private EditText inputMessageEditText;
    private String infoId;
    private String pid;
    private String pnid;
    private String opinion;
    private Fragment fragment;

    public SaveOpinionTask(Dictionary dicID, EditText inputMessageEditText, Fragment fragment, Bundle requestExtras) {
        this.inputMessageEditText = inputMessageEditText;
        this.fragment = fragment;
        this.infoId = dicID.getString("info_id");
        this.pid = dicID.getString("pid");
        this.pnid = dicID.getString("pnid");
        // The text is read once here, so anything typed after the task is constructed is not sent.
        this.opinion = inputMessageEditText.getText().toString();
        this.requestExtras = requestExtras;
    }

    @Override
    public void doing() {
        Result result = EzwebClient.saveOpinion(fragment.getActivity(), infoId, pid, pnid, opinion, requestExtras);
        setResult(result);
    }

    @Override
    public void update(Result result) {
        saveOpinion(result);
    }

    private void saveOpinion(Result result) {
        // A null result shows a generic save error and returns, so only a non-null
        // result reaches the code below.
        if (result == null) {
            SystemUtils.showToast(fragment.getActivity(), "保存出错");
            return;
        }
        // On success the input is cleared, the keyboard is hidden and fragment.onResume is called
        // directly to run the fragment's resume logic again.
        if (result.getResult()) {
            inputMessageEditText.setText("");
            SystemUtils.showToast(fragment.getActivity(), "意见已保存");
            SystemUtils.hideInputWindow(fragment.getActivity());
            fragment.onResume();
        } else {
            // A server message is shown only when it is non-empty and not the literal text "null";
            // otherwise a generic failure toast appears.
            if (StringHelper.isNotNullAndEmpty(result.getMessage()) && !"null".equalsIgnoreCase(result.getMessage())) {
                SystemUtils.showToast(fragment.getActivity(), result.getMessage());
            } else {
                SystemUtils.showToast(fragment.getActivity(), "保存失败");
            }
        }
    }

}
