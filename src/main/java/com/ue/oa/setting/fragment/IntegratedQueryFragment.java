/*
 * Shows a pull-to-refresh list of query results filtered either by search text or by a set of
 * selected category module ids, paging through EzwebClient.getIntegratedQuery. onRefresh and
 * onLoadMore fetch into newList and moreList, and onRefreshed and onLoadMored merge those into the
 * shared list behind IntegratedQueryListAdapter. onCreateView inflates the filter popup before
 * initView, because initView looks up the empty-state view inside popupView, and then queues a
 * task that fills the popup's expandable category list. Typing in the search box clears the
 * category filter, and confirming the popup clears the search text; each then refreshes.
 */
package com.ue.oa.setting.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Project;
import com.ue.oa.setting.adapter.CreatedFileAttachmentAdapter;
import com.ue.oa.setting.adapter.CreatedFilterPopupListAdapter;
import com.ue.oa.setting.adapter.IntegratedQueryListAdapter;
import com.ue.oa.setting.entity.FileCategory;
import com.ue.oa.setting.entity.FileCategoryItem;
import com.ue.oa.setting.util.FilterHelper;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.OAUtil;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class IntegratedQueryFragment extends PullListFragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * Shared resolver that every layout, view, string, color and drawable id in this class goes
	 * through.
	 */
	protected static ResourceUtils utils = ResourceUtils.getInstance();

	protected TextView titleTextView;

	protected View parentView;

	protected Dictionary dicID;

	/**
	 * Search text sent with each query; set from the search box and set to null when the filter
	 * popup is confirmed.
	 */
	protected String key = null;

	/**
	 * Comma-linked module ids of the selected categories; set to null whenever the search text
	 * changes.
	 */
	private String type = null;

	/**
	 * Reset to 0 on every refresh and shown in the title by loadData.
	 */
	protected int selectCount = 0;

	/**
	 * Backing list of the result adapter: cleared and refilled on refresh, appended on load more,
	 * and holding one blank-view placeholder when a refresh returns nothing.
	 */
	private List<JSONObject> list = null;

	protected JSONArray newList = null;

	protected JSONArray moreList = null;

	/**
	 * Stays false until the first onResume, so the first resume does not trigger a second load.
	 */
	protected boolean refreshFlag = false;

	private View attachmentView;

	private ImageButton imageButton;

	private View backView;

	private ImageButton filter;

	private LinearLayout listParentsView;

	/**
	 * Raw category data fetched by filterFilesTaskItem and parsed in initListView.
	 */
	private JSONArray array;

	private InitPopup popupWindow;

	private View popupView;

	/**
	 * Categories with a per-item selection flag: toggled by onChildClick, cleared by
	 * changeResetList and read when the popup is confirmed.
	 */
	private List<FileCategory> filterList = new ArrayList<FileCategory>();

	private CreatedFilterPopupListAdapter popupListAdapter;

	private View notContent;

	protected RelativeLayout titlebar;

	public IntegratedQueryFragment() {
		super(utils.getLayoutId(R.layout.oa_created_file_list), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular));

		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// Every refresh restarts at page 0; if the fetch throws, the trace is printed and newList
		// keeps its previous value.
		try {
			pageIndex = 0;
			selectCount = 0;
			newList = EzwebClient.getIntegratedQuery(getActivity(), key, type, pageIndex, limit);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onRefreshed() {
		// Returns true only when newList has rows and ArrayHelper.add reports success; a null or
		// empty result shows a single placeholder row and disables pull-to-load.
		boolean refreshed = true;
		sendInThread(2);
		list.clear();
		if (newList != null && newList.length() > 0) {
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return refreshed;
			}
		} else {	
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}
		refreshed = false;
		return refreshed;
	}

	@Override
	protected void onLoadMore() {

		moreList = EzwebClient.getIntegratedQuery(getActivity(), key, type, pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		boolean added = false;
		// A batch is accepted only if it is non-empty and no longer than limit; with limit 10, a
		// batch of 0 or 11 rows is rejected and a toast is shown instead.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				added = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
		return added;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			parentView = super.onCreateView(inflater, container, savedInstanceState);

			// The popup must exist before initView, which reads not_content from popupView, and
			// before initOnClick, which wires the popup's buttons.
			initPopup();
			initView();
			initOnClick();

			// Category loading runs on the task queue; its update step builds the popup list.
			taskQueue.execute(filterFilesTaskItem);

			pullListView.setDividerHeight(10);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return parentView;
	}

	private void initPopup() {
		try {
			popupView = getActivity().getLayoutInflater().inflate(utils.getLayoutId(R.layout.created_file_view_popup_menu), null);

			popupWindow = new InitPopup(getActivity(), popupView, -1, -1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//初始化类别数据
	private TaskItem filterFilesTaskItem = new TaskItem() {

		@Override
		public void doing() {
			// Uses the fragment's current pageIndex and limit for the category request.
			array = EzwebClient.getCreatedFilterFiles(getActivity(), pageIndex, limit);
		}

		@Override
		public void update(Result result) {
			initListView();
		}

	};

	private void initListView() {
		try {
			// An empty category list reveals the not_content view inside the popup.
			filterList = FilterHelper.getFilterList(array);
			if (filterList.size() == 0) {
				notContent.setVisibility(View.VISIBLE);
			} else {
				notContent.setVisibility(View.GONE);
			}
			// The adapter needs the activity, so the list is left unbuilt if the fragment is
			// already detached.
			if (getActivity() != null) {
				popupListAdapter = new CreatedFilterPopupListAdapter(getActivity(), filterList);

				ExpandableListView listview = (ExpandableListView) popupView.findViewById(utils.getViewId(R.id.upload_file_type_list));

				listview.setAdapter(popupListAdapter);

				listview.setOnChildClickListener(this);
				// 全部展开
				for (int i = 0; i < popupListAdapter.getGroupCount(); i++) {
					listview.expandGroup(i);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initView() {
		try {

			titleTextView = (TextView) parentView.findViewById(utils.getViewId(R.id.txt_title));

			attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));

			backView = parentView.findViewById(utils.getViewId(R.id.back));

			imageButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));

			listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));

			notContent = popupView.findViewById(utils.getViewId(R.id.not_content));

			listAdapter = new IntegratedQueryListAdapter(this, list);

			pullListView.setAdapter(listAdapter);

			titleTextView.setText(utils.getStringId(R.string.title_integrated_query));

			filter = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_filter));
			
			titlebar =  (RelativeLayout) parentView.findViewById(utils.getViewId(R.id.created_title_bar));

			// Each of the three buttons gets its own getDrawable result, because one Drawable
			// object keeps bounds and state for a single view.
			if(Project.PROJECT_JIANGSU_TOBACCO) {
				//set some skin on the title bar
				titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));				
				int id = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);				
				Drawable d = getResources().getDrawable(id);
				backView.setBackgroundDrawable(d);
				d = getResources().getDrawable(id);
				filter.setBackgroundDrawable(d);
				d = getResources().getDrawable(id);
				imageButton.setBackgroundDrawable(d);			
			}        
			
			setBlankViewHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setBlankViewHeight() {
		// Height is read after the first global layout, when listParentsView has been measured;
		// before that it would be 0.
		ViewTreeObserver viewTreeObserver = listParentsView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the height is handed to the adapter only once.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				listParentsView.getWidth();
				((IntegratedQueryListAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight " + blankViewHeight);
			}
		});
	}

	private void initOnClick() {
		try {
			// Every edit in the search box reaches onTextChanged and starts a new query.
			EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
			searchText.addTextChangedListener(this);

			attachmentView.setOnClickListener(this);

			backView.setOnClickListener(this);

			filter.setOnClickListener(this);

			imageButton.setOnClickListener(this);
			//重置Button
			popupView.findViewById(utils.getViewId(R.id.change_reset)).setOnClickListener(this);
			//确认Button
			popupView.findViewById(utils.getViewId(R.id.change_sure)).setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// One handler serves the title bar, the overlay, the popup buttons and the result rows,
		// choosing the action by view id.
		if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
			SystemUtils.hideInputWindow(getActivity());

			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			// The icon's tag is a JSONArray of attachments: exactly one opens directly, any other
			// count shows the attachment overlay.
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			if (attachmentList.size() == 1) {
				JSONObject obj = attachmentList.get(0);
				openFile(obj);
			} else {
				showAttachmentView(view);
			}

		} else if (view.getId() == utils.getViewId(R.id.attachment)) {
			attachmentView.setVisibility(View.GONE);

		} else if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();

		} else if (view.getId() == utils.getViewId(R.id.action_search)) {
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
			
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				titlebar.setBackgroundDrawable(null);
				titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			}

		} else if (view.getId() == utils.getViewId(R.id.itemLinearLayout)) {

			// The row's tag is a Dictionary converted into the form parameters passed to
			// XFormHelper.openXForm.
			dicID = (Dictionary) view.getTag();
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", true);

			String ginfosStatus = xformParams.getString("GINFOS_STATUS");

			xformParams.putBoolean("IS_INPUTVIEW", false);
			// GINFOS_STATUS "0" opens an editable form with send and delete enabled; any other
			// value, including a missing one, opens it read-only with opinions and delay shown.
			if (!"0".equals(ginfosStatus)) {

				//是否在本流程输入过意见？
				String pid = xformParams.getString("PID");
				String pnid = xformParams.getString("PNID");
				// IS_INPUTVIEW becomes true only when OAUtil has a record for this PID and PNID
				// pair.
				if (OAUtil.isPidPnidExist(pid, pnid)) {
					xformParams.putBoolean("IS_INPUTVIEW", true);
				}

				xformParams.putBoolean("READ_ONLY", true);
				xformParams.putBoolean("IS_OPINION_VISIBLE", true);
				xformParams.putBoolean("IS_DELAY_ENABLE", true);
				xformParams.putBoolean("IS_SEND_ENABLE", false);

			} else {
				xformParams.putBoolean("IS_INPUTVIEW", false);
				xformParams.putBoolean("IS_OPINION_VISIBLE", false);
				xformParams.putBoolean("IS_DELAY_ENABLE", false);
				xformParams.putBoolean("IS_SEND_ENABLE", true);
				xformParams.putBoolean("IS_DELETE_ENABLE", true);
			}

			XFormHelper.openXForm(getActivity(), xformParams);

		} else if (view.getId() == utils.getViewId(R.id.action_filter)) {

			popupWindow.showPopup();

		} else if (view.getId() == utils.getViewId(R.id.change_reset)) {
			changeResetList();
			if (popupListAdapter != null) {
				popupListAdapter.notifyDataSetChanged();
			}

		} else if (view.getId() == utils.getViewId(R.id.change_sure)) {
			// Confirming closes the popup, clears the search key and rebuilds type from the
			// selected items of every group; with nothing selected, type stays null.
			sendInThread(1);
			popupWindow.closePopup();
			pageIndex = 0;
			type = null;
			key = null;
			for (int i = 0; i < filterList.size(); i++) {
				List<FileCategoryItem> item = filterList.get(i).getList();
				for (int j = 0; j < item.size(); j++) {
					FileCategoryItem fileCategoryItem = item.get(j);
					if (fileCategoryItem.isSelect()) {
						// StringHelper.linkString links each selected module id onto type with ","
						// as the separator, starting from null.
						type = StringHelper.linkString(type, ",", fileCategoryItem.getModuleId() + "");
					}
				}
			}
			refresh();
			sendInThread(2);
		}
	}

	/**
	 * Only the selection flags are cleared; no new query runs until the popup is confirmed.
	 */
	private void changeResetList() {
		for (int i = 0; i < filterList.size(); i++) {
			List<FileCategoryItem> item = filterList.get(i).getList();
			for (int j = 0; j < item.size(); j++) {
				item.get(j).setSelect(false);
			}
		}
	}

	/**
	 * The overlay's adapter is rebuilt from the tapped icon's attachment array each time.
	 */
	public void showAttachmentView(View view) {
		attachmentView.setVisibility(View.VISIBLE);

		ListView attachmentListView = (ListView) attachmentView.findViewById(utils.getViewId(R.id.attachmentListView));
		attachmentListView.setOnItemClickListener(this);
		attachmentListView.setDividerHeight(0);

		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());

		CreatedFileAttachmentAdapter filesAttachmentAdapter = new CreatedFileAttachmentAdapter(null, getActivity(), attachmentList, null);
		attachmentListView.setAdapter(filesAttachmentAdapter);
	}

	public void refreshCheckBoxNum(int num) {
		// Replaces the title with the selected count, e.g. 3 gives "已选定3个".
		titleTextView.setText("已选定" +num+ "个");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Attachment rows carry their JSONObject as the view tag.
		JSONObject jsonObject = (JSONObject) view.getTag();

		openFile(jsonObject);
	}

	private void openFile(JSONObject jsonObject) {
	}

	public void loadData() {
		refresh();
		refreshCheckBoxNum(selectCount);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the box gives key "" rather than null; type is cleared so the search uses the
		// text alone.
		if (s != null) {
			type = null;
			key = s.toString();
			sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Toggles the tapped item's flag and redraws the popup; a group whose item list is null is
		// ignored.
		FileCategory fileCategory = filterList.get(groupPosition);
		List<FileCategoryItem> list = fileCategory.getList();
		if (list != null) {
			FileCategoryItem fileCategoryItem = list.get(childPosition);
			boolean isSelect = fileCategoryItem.isSelect();
			if (isSelect) {
				fileCategoryItem.setSelect(false);
			} else {
				fileCategoryItem.setSelect(true);
			}
			if (popupListAdapter != null) {
				popupListAdapter.notifyDataSetChanged();
			}
		}
		// Returning false leaves the click to the list's default handling.
		return false;
	}

	@Override
	public void onResume() {
		// Every resume after the first reloads the list, such as when coming back after a row was
		// opened.
		if (refreshFlag) {
			refresh();
		}
		refreshFlag = true;
		super.onResume();
	}

}
