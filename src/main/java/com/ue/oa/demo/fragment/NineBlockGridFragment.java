/*
 * Loads the list of applications from the server in a queued task and shows them as tiles in a
 * grid. The task's doing step fetches the array. Its update step turns the array into FragmentItem
 * objects in selectedList, which the grid adapter was given. Tapping a tile's image opens either
 * the activity named by its class or a web view of its URL.
 */
package com.ue.oa.demo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.BaseFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.activity.WebViewActivity;
import com.ue.oa.demo.adapter.NineBlockGridAdapter;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.StringHelper;

/**
 * 获取9宫格 NineBlockGridFragment
 */
public class NineBlockGridFragment extends BaseFragment implements View.OnClickListener {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private View view;
	private NineBlockGridAdapter gridAdapter;
	private List<FragmentItem> selectedList = new ArrayList<FragmentItem>();
	private GridView selectedGridView;

	/**
	 * array is written by doing and read by update, so update relies on doing having run first.
	 * sendInThread(1) and sendInThread(2) bracket the whole load.
	 */
	private TaskItem gridDataTaskItem = new TaskItem() {
		// all applications
		private JSONArray array;

		@Override
		public void doing() {
			sendInThread(1);
			array = EzwebClient.getWorkList(getActivity(), null, "application", 0, 0);
		}

		@Override
		public void update(Result result) {
			loadData(array);
			sendInThread(2);
		}
	};

	/**
	 * Shared executor instance. The task is queued once each time the view is created.
	 */
	private TaskQueueExecutor taskQueueExecutor = TaskQueueExecutor.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root takes no layout params from a container.
		view = inflater.inflate(utils.getLayoutId(R.layout.main_selected_tab), null);

		// 加载grid
		selectedGridView = (GridView) view.findViewById(utils.getViewId(R.id.mainselectedGridView));

		// selectedList is handed over once here. loadData changes it in place and then notifies
		// the adapter.
		gridAdapter = new NineBlockGridAdapter(this, selectedList);

		selectedGridView.setAdapter(gridAdapter);

		taskQueueExecutor.execute(gridDataTaskItem);

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the tiles on every resume without fetching again.
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only clicks on a tile image are handled, because their tag is read as a FragmentItem.
		// The activity must also be attached to start an intent.
		if (v.getId() == utils.getViewId(R.id.itemsImage) && getActivity() !=null) {
			FragmentItem item = (FragmentItem) v.getTag();
			String url = item.getConfigurl();
			String title = item.getTitle();
			String cls = item.getClasz();
			String argument = item.getFragment();

			// The class name takes precedence over url. The class branch sets TYPE and
			// ARGUMENT, plus URL and TITLE when it falls back to the web view.
			if (StringHelper.isNotNullAndEmpty(cls)) {
				Class<?> clazz;
				try {
					// An unknown class name falls back to the web view, which is the only case
					// that gets the URL and TITLE extras.
					clazz = Class.forName(cls);
				} catch (ClassNotFoundException e) {
					clazz = WebViewActivity.class;
					e.printStackTrace();
				}
				Intent intent = new Intent(getActivity(), clazz);
				if (clazz == WebViewActivity.class) {
					intent.putExtra("URL", url);
					intent.putExtra("TITLE", title);
				}
				if ("com.ue.oa.oa.activity.MeetingNoticeActivity".equals(cls)) {
					intent.putExtra("TYPE", "MEETINGNOTICE");
				} else if ("com.ue.oa.oa.activity.NoteActivity".equals(cls)) {
					intent.putExtra("TYPE", "NOTE");
				} else if ("com.ue.oa.oa.activity.NoticeActivity".equals(cls)) {
					intent.putExtra("TYPE", "NOTICE");
				}
				// ARGUMENT is sent on every class-based launch, even when it is empty.
				intent.putExtra("ARGUMENT", argument);
				startActivity(intent);
			} else if (StringHelper.isNotNullAndEmpty(url)) {
				// A URI is used as is. Anything else gets SERVER_BASE_URL prepended.
				if (Utils.isUri(url)) {
					// it's a uri
				} else {
					url = ASFApplication.SERVER_BASE_URL + url;
				}
				Intent intent = new Intent();
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				intent.setClass(getActivity(), WebViewActivity.class);
				startActivity(intent);
			} else {
				// Tiles with neither a class nor a URL show the permission-denied message.
				showToast(utils.getStringId(R.string.demo_permission_deny));
			}
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param array
	 */
	private void loadData(JSONArray array) {
		// A null or empty response leaves the previous tiles untouched.
		if (array != null && array.length() > 0) {
			selectedList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = JSONHelper.getJSONObject(array, i);
				String url = JSONHelper.getString(obj, "url", "");

				// URLs that are not qualified become absolute here. For "app/list", the stored
				// configurl is SERVER_BASE_URL followed by "app/list".
				if (StringHelper.isNotNullAndEmpty(url) && !Utils.isQualifiedUrl(url)) {
					url = ASFApplication.SERVER_BASE_URL + url;
				}

				FragmentItem item = new FragmentItem();
				item.setTitle(JSONHelper.getString(obj, "title", ""));
				item.setIcon(JSONHelper.getString(obj, "icon", ""));
				// The JSON "type" field becomes the class name launched on click, and "argument"
				// becomes the ARGUMENT extra.
				item.setClasz(JSONHelper.getString(obj, "type", ""));
				item.setFragment(JSONHelper.getString(obj, "argument", ""));
				item.setConfigurl(url);
				selectedList.add(item);
			}

			gridAdapter.notifyDataSetChanged();
		}
	}

}
