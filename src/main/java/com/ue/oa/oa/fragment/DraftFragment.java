/*
 * Lists the forms a user can start as a new draft, grouped in an expandable list, and opens the
 * chosen form. onCreateView sets up the title bar and list, then queues newFileTaskItem on the
 * shared TaskQueueExecutor. Its doing() fetches the groups into array, and update() calls
 * loadData. loadData wraps the groups in newFileList, builds a NewFileFatherAdapter and expands
 * every group. A child click reads that group's "modules" entry and passes its moduleId and formId
 * to XFormHelper.draft. An OK result from a launched activity is passed on as the host activity's
 * result.
 */
package com.ue.oa.oa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.adapter.NewFileFatherAdapter;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;

public class DraftFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, View.OnClickListener {

	private ResourceUtils utils = ResourceUtils.getInstance();
	private TaskQueueExecutor executor = TaskQueueExecutor.getInstance();
	private ExpandableListView newFileListView;
	private JSONArray array;
	private ArrayList<JSONObject> newFileList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			// sendInThread(1) here is paired with the sendInThread(2) at the start of loadData.
			sendInThread(1);
			view = inflater.inflate(
					utils.getLayoutId(R.layout.appcan_draft_fragment), null);

			TextView title = (TextView) view.findViewById(utils
					.getViewId(R.id.titlebar_title));
			LinearLayout back = (LinearLayout) view.findViewById(utils
					.getViewId(R.id.titlebar_back));
			
			RelativeLayout contanarLayout = (RelativeLayout) view.findViewById(utils
					.getViewId(R.id.title));
			
			// Under this flag the title bar turns green and the back button uses a selector
			// drawable.
			if(Project.PROJECT_JIANGSU_TOBACCO) {
				contanarLayout.setBackgroundResource(utils.getColorId(R.color.plugin_green));
				int rId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
				Drawable d = getResources().getDrawable(rId);
				back.setBackgroundDrawable(d);
			}
			
			back.setOnClickListener(this);
			title.setText("事项申请");

			initNewFileUI(view);
			// Queued only after the list view is found, because loadData later sets its adapter.
			executor.execute(newFileTaskItem);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void initNewFileUI(View view) {
		newFileListView = (ExpandableListView) view.findViewById(utils.getViewId(R.id.newFileListView));
		newFileListView.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Before data has loaded, or after detaching, the click is consumed with no action.
		if (newFileList == null || getActivity() == null) {
			return true;
		}
		openXForm(groupPosition, childPosition);
		return true;
	}

	private void openXForm(int groupPosition, int childPosition) {
		// The group position picks a group object, and the child position indexes its "modules"
		// array.
		JSONArray modules = JSONHelper.getJSONArray(newFileList.get(groupPosition), "modules");
		JSONObject module = JSONHelper.getJSONObject(modules, childPosition);
		String moduleId = JSONHelper.getString(module, "moduleId");
		String formId = JSONHelper.getString(module, "formId");
		if (getActivity() != null) {
			XFormHelper.draft(getActivity(), moduleId, formId);
		}
	}

	/**
	 * doing() fills array from EzwebClient, and update() then builds the list from it.
	 */
	private TaskItem newFileTaskItem = new TaskItem() {
		@Override
		public void doing() {
			if (getActivity() != null) {
				array = EzwebClient.getNewFileList(getActivity(), null, 0,0);
			}
		}

		@Override
		public void update(Result result) {
			loadData();
		}
	};

	public void loadData() {
		sendInThread(2);
		// A null array means the request failed and shows a toast; an empty array returns
		// silently.
		if (array == null || array.length() <= 0) {
			if (array == null && getActivity() != null) {
				Toast.makeText(getActivity(), "请求新建文件列表失败",
						Toast.LENGTH_SHORT).show();;
			}
			return;
		}
		newFileList = new ArrayList<JSONObject>();
		ArrayHelper.add(newFileList, array);
		if (newFileList.size() == 0) {
			return;
		}
		// The adapter needs the activity, so nothing is shown once the fragment has detached.
		if (getActivity() == null) {
			return;
		}
		NewFileFatherAdapter newFileAdapter = new NewFileFatherAdapter(getActivity(), newFileList);
		newFileListView.setAdapter(newFileAdapter);

		// Every group is expanded so all forms are visible at once.
		for (int i = 0; i < newFileAdapter.getGroupCount(); i++) {
			newFileListView.expandGroup(i);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back view uses this listener, so any click finishes the activity.
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is forwarded; other result codes are ignored.
		if(resultCode == Activity.RESULT_OK) {
			if(getActivity() != null) {
				getActivity().setResult(resultCode, data);
			}
		}
	}

}
