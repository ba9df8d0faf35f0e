/*
 * Marks a file as read on the server by id and then updates the calling fragment. doing stores the
 * Result. update shows a success or failure toast, treating a null result as failure. On success,
 * a FileFragment is refreshed and an XFormFormFragment's activity is closed.
 */
package com.ue.oa.task;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ue.asf.task.TaskItem;
import com.ue.oa.EzwebClient;
import com.ue.oa.oa.fragment.FileFragment;
import com.ue.oa.xform.fragment.XFormFormFragment;

import xsf.Result;

public class SetFileReadTask extends TaskItem {
    private String id;
    private Fragment fragment;

    public SetFileReadTask(Fragment fragment, String id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void doing() {
        Result focusResult = EzwebClient.setFileRead(fragment.getActivity(), id, null);
        setResult(focusResult);
    }

    @Override
    public void update(Result result) {

        if (result != null && result.getResult()) {
            Toast.makeText(fragment.getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
            // Fragments of any other type get only the success toast.
            if (fragment instanceof FileFragment) {
                ((FileFragment) fragment).refresh();
            } else if (fragment instanceof XFormFormFragment) {
                ((XFormFormFragment) fragment).getActivity().finish();
            }
        } else {
            Toast.makeText(fragment.getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
        }
    }

}
