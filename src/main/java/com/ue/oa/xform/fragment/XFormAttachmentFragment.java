/*
 * Shows a form's attachments as an expandable grouped list and opens a file when a child row is
 * tapped. Parameters come from the hosting activity's intent. The XFORM_PARAMS bundle supplies the
 * read-only flags, the type and, when Feature.FEATURE_AUTO_XFORM_TAB is on, the attachment JSON
 * inline. Otherwise onCreateView queues an XFormAttachmentTaskItem, built with this fragment, on
 * the shared TaskPoolExecutor. loadData filters groups in two passes (empty "document" arrays,
 * then "canShow" of 0) before binding the adapter and expanding every group.
 */
package com.ue.oa.xform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.oa.Refreshable;
import com.ue.oa.oa.adapter.FilesAttachmentAdapter;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.task.XFormAttachmentTaskItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Value;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class XFormAttachmentFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,Refreshable {
    /**
     * Every layout and view id in this class is passed through this shared lookup instead of being
     * used directly.
     */
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private ExpandableListView attachmentListView;

    private FilesAttachmentAdapter filesAttachmentAdapter;

    /**
     * Passed to the adapter when it is built.
     */
    private boolean readOnly; //是否只读

    /**
     * Decides in onChildClick whether a file opens through the review call or the normal open
     * call.
     */
    private boolean attachmentReadOnly; //附件是否只读

    /**
     * Only compared with "oa_note" in onChildClick, where it adds a type parameter to the request.
     */
    private String type;
    private TaskPoolExecutor taskQueueExecutor;
    private View blankPage;
    private View permissionPage;
    private Bundle xformParams;

    public XFormAttachmentFragment() {
        // getInstance hands back one shared pool, so this task runs alongside tasks from other
        // screens.
        taskQueueExecutor = TaskPoolExecutor.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(utils.getLayoutId(R.layout.form_attachment_list), container, false);
            attachmentListView = (ExpandableListView) view.findViewById(utils.getViewId(R.id.attachmentListView1));
            blankPage = view.findViewById(utils.getViewId(R.id.blank_page));
            permissionPage = view.findViewById(utils.getViewId(R.id.permission_page));
            // Runs after the views are found because in auto-tab mode it calls loadData, which
            // uses blankPage and permissionPage; it also fills xformParams and requestExtras for
            // the task item.
            initParameters();
            attachmentTaskItem = new XFormAttachmentTaskItem(this, xformParams, requestExtras);
            // In auto-tab mode the data already came inline, so the task is only built here and
            // runs later through refresh.
            if (!Feature.FEATURE_AUTO_XFORM_TAB) {
                taskQueueExecutor.execute(attachmentTaskItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Bundle from the intent's ARGUMENTS extra, forwarded to the task item, the adapter and the
     * file-opening calls.
     */
    private Bundle requestExtras;

    private void initParameters() {
        // With no activity attached nothing is read and the fields keep their previous values.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            xformParams = intent.getBundleExtra("XFORM_PARAMS");
            if (xformParams != null) {
                readOnly = xformParams.getBoolean("READ_ONLY", false);
                attachmentReadOnly = xformParams.getBoolean("READ_ONLY_ATTACHMENT", false);
                type = xformParams.getString("TYPE", "");
                if (Feature.FEATURE_AUTO_XFORM_TAB) {
                    String content = xformParams.getString("ATTCHMENT_LIST_CONTENT", "");
                    JSONArray array = null;
                    if (StringHelper.isNotNullAndEmpty(content)) {
                        try {
                            array = new JSONArray(content);
                        } catch (Exception e) {
                            // Malformed JSON is only logged; array stays null and loadData then
                            // shows the blank page.
                            e.printStackTrace();
                        }
                    }                    
                    loadData(array);
                }
            }
            // Read even when XFORM_PARAMS is absent.
            requestExtras = intent.getBundleExtra("ARGUMENTS");
        }
    }
    
    /**
     * Null or empty input shows the blank page. Example: three groups, one with an empty
     * "document" array and one with canShow 0, leave a single group to bind. If ArrayHelper.add
     * returns false, nothing is bound and the blank page keeps its current visibility.
     */
    public void loadData(JSONArray newList) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (newList != null && newList.length() > 0) {
            list.clear();
            if (ArrayHelper.add(list, newList)) {
                list = removeNull(list);
                if (list.size() != 0) {
                    blankPage.setVisibility(View.GONE);
                    list = dealData(list);
                    setAdapter(list);
                } else {
                    blankPage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            blankPage.setVisibility(View.VISIBLE);
        }
    }

 // 处理附件的展示权限问题
    private List<JSONObject> dealData(List<JSONObject> list) {
        // Indices of hidden groups are collected as strings, then removed from last to first so
        // each removal does not shift indices still waiting. Example: hidden at 1 and 3 in five
        // groups removes 3, then 1, leaving 0, 2 and 4.
        List<String> note = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            boolean hide = JSONHelper.getInt(list.get(i), "canShow") == 0 ? true : false;
            if (hide) {
                note.add(i + "");
            }
        }
        if (note.size() != 0) {
            for (int i = note.size(); i > 0; i--) {
                int temp = Value.getInt(note.get(i - 1));
                list.remove(temp);
            }
        }

        // When every group was hidden, the permission page is shown, but the empty list is still
        // returned and bound.
        if (list.size() == 0) {
            Toast.makeText(getActivity(), "您没有权限查看附件", Toast.LENGTH_SHORT).show();
            permissionPage.setVisibility(View.VISIBLE);
        }
        return list;

    }

    /**
     * Drops any group whose "document" array is missing or empty, using the same last-to-first
     * removal as dealData.
     */
    private List<JSONObject> removeNull(List<JSONObject> list) {
        List<String> note = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            JSONArray array = JSONHelper.getJSONArray(list.get(i), "document");
            if (array != null) {
                int childrenCount = array.length();
                if (childrenCount == 0) {
                    note.add(i + "");
                }
            } else {
                note.add(i + "");
            }
        }
        for (int i = note.size(); i > 0; i--) {
            int temp = Integer.parseInt(note.get(i - 1));
            list.remove(temp);
        }
        return list;
    }
    
    private void setAdapter(List<JSONObject> list) {
        if (getActivity() != null) {
            filesAttachmentAdapter = new FilesAttachmentAdapter(readOnly , getActivity(), list, this, requestExtras);
            attachmentListView.setAdapter(filesAttachmentAdapter);
            // Every group is expanded so all attachments show without a tap.
            for (int i = 0; i < filesAttachmentAdapter.getGroupCount(); i++) {
                attachmentListView.expandGroup(i);
            }
            attachmentListView.setOnChildClickListener(this);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        JSONObject jsonObject = (JSONObject) filesAttachmentAdapter.getChild(groupPosition, childPosition);
        String title = JSONHelper.getString(jsonObject, "title");
        // Read-only attachments go to the review call. Otherwise an "oa_note" type adds
        // "&type=oa_note" to the request, and any other type passes null.
        if (attachmentReadOnly) { 
            EzwebClient.openReviewAttachmentFile(title, jsonObject, getActivity(), requestExtras);
        } else {
            if ("oa_note".equals(type)) {
                String param = "&type=" + type;
                EzwebClient.openAttachmentFile(title, jsonObject, getActivity(), param, requestExtras);
            } else {
                EzwebClient.openAttachmentFile(title, jsonObject, getActivity(), null, requestExtras);
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    private XFormAttachmentTaskItem attachmentTaskItem;

    @Override
    public void refresh() {
        this.initParameters();
        taskQueueExecutor.execute(attachmentTaskItem);
    }
}
