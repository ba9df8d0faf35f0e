/*
 * Shows a pull-to-refresh list of query results and lets the user narrow it with a category filter
 * popup or a search box. Arguments from the host activity choose between two remote list calls:
 * the action-based data list or the integrated query. Each reload sends the current key (search
 * text) and type (comma-joined selected module ids) to that call. The fragment holds the rows in
 * one shared list that its adapter draws. Category data for the popup comes from a separate
 * background task started once the views exist.
 */
package com.ue.oa.module.list.ui;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Project;
import com.ue.oa.setting.entity.FileCategory;
import com.ue.oa.setting.entity.FileCategoryItem;
import com.ue.oa.setting.util.FilterHelper;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.Value;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

/**
 * 集成查询列表
 */
public class DataListFragment extends PullListFragment implements 
		View.OnClickListener,
		TextWatcher,
		AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private View attachmentView;
	private View backView;
	private String key = null;
	private String type = null;
	private boolean filterable;//筛选
	private boolean searchable;//搜索
	private boolean readonly;
	/**
	 * Set from the tag of the last clicked row just before its form opens.
	 */
	private Dictionary dicID;
	// 主界面分类查询布局
	private View parentView;
	private LinearLayout listParentsView;
	// 弹出框对象
	private InitPopup popupWindow;
	// 弹出框内容视图
	private View popupView;
	// 弹出框ListView适配器
	private DataListFilterPopupListAdapter popupListAdapter;
	// 筛选数据列表(数据所有)
	private JSONArray array;
	private List<FileCategory> filterList = new ArrayList<FileCategory>();
	private int selectCount = 0;
	// 筛选图标视图
	private ImageButton filterButton;
	private ImageButton searchButton;
	/**
	 * Backing rows for the list adapter; the same instance is always cleared and refilled, never
	 * replaced, so the adapter keeps seeing it.
	 */
	private List<JSONObject> list = null;
	private JSONArray newList = null;
	private JSONArray moreList = null;
	private Bundle arguments = new Bundle();
	private String action = "";
	/**
	 * Extra request parameters: every launch argument except action and type, forwarded to the
	 * action-based list call.
	 */
	private Bundle params;
	private View notContent;
	private TextView titleTextView;
	private RelativeLayout titlebar;

	@Override
	protected void onRefresh() {
		try {
			// A refresh always restarts from the first page and clears the selection count.
			pageIndex = 0;
			selectCount = 0;
			// A non-empty action picks the data-list call with the extra params; otherwise the
			// integrated query runs with only key and type.
			if(StringHelper.isNotNullAndEmpty(action)){
				newList = EzwebClient.getDataList(getActivity(), action, key, type, pageIndex, limit,params);
			}else{
				newList = EzwebClient.getIntegratedQuery(getActivity(), key, type, pageIndex, limit);
			}
		} catch (Exception e) {
			// On failure newList keeps whatever the previous refresh stored, and onRefreshed shows
			// that instead.
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		// Rows are cleared first, so a successful refresh replaces the old rows rather than
		// appending.
		list.clear();
		if (newList != null && newList.length() > 0) {
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return true;
			}
		} else {
			// An empty or missing result becomes one placeholder row, and paging is turned off so
			// there is nothing further to pull.
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}
		// Also reached when ArrayHelper.add reports no change, and then the adapter is not
		// notified.
		return false;
	}

	@Override
	protected void onLoadMore() {
		if(StringHelper.isNotNullAndEmpty(action)){
			// Same choice of call as onRefresh, but with no exception handling here, and pageIndex
			// is sent as it currently stands.
			moreList = EzwebClient.getDataList(getActivity(), action, key, type, pageIndex, limit,params);
		}else{
			moreList = EzwebClient.getIntegratedQuery(getActivity(), key, type, pageIndex, limit);
		}
	}

	@Override
	protected boolean onLoadMored() {
		boolean result = false;
		// A page counts only if it holds 1 to limit entries. With limit 20, a 25-entry page is
		// rejected and only the toast appears.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				result = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	public DataListFragment() {
		// Passes the layout, the id of the pull list view and the progress drawable to the base
		// class.
		super(utils.getLayoutId(R.layout.module_data_list), utils.getViewId(R.id.listView), utils
						.getDrawableId(R.drawable.progress_circular));
		this.list = new ArrayList<JSONObject>();
		params = new Bundle();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Launch arguments are read before the base view is built, so filterable, searchable
			// and the request parameters are ready for initView.
			initData();
			parentView = super.onCreateView(inflater, container, savedInstanceState);
			// The popup must exist before initView, which looks up the empty-state view inside
			// popupView.
			initPopup();
			initView();
			initOnClick();
			// Starts loading the filter categories only after the popup and its views are set up,
			// since the task's update fills them.
			taskQueue.execute(filterFilesTaskItem);
			pullListView.setDividerHeight(10);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return parentView;
	}
	
	private void initData() {
		if (getActivity() != null) {
			// When the activity sent no "ARGUMENTS" bundle, action, type and the flags keep their
			// field defaults.
			arguments = getActivity().getIntent().getBundleExtra("ARGUMENTS");
			if(arguments != null) {
				action = arguments.getString("action");
				type = arguments.getString("type");
				// Flags arrive as strings and are turned into booleans by Value.getBoolean;
				// readonly falls back to false explicitly.
				filterable = Value.getBoolean(arguments.getString("filterable"));
				searchable = Value.getBoolean(arguments.getString("searchable"));
				readonly = Value.getBoolean(arguments.getString("readonly"),false);
				params.putAll(arguments);
			}
			// action and type are removed so they are not sent twice: they already go to the list
			// call as separate arguments.
			params.remove("action");
			params.remove("type");
		}
	}
	
	private void setTheTitle() {
		if (getActivity() != null) {
			String title = getActivity().getIntent().getStringExtra("TITLE");
			// An empty or missing "TITLE" extra falls back to the default title string.
			if(StringHelper.isNullOrEmpty(title)) {
				titleTextView.setText(utils.getStringId(R.string.title_file_found));
			}else {
				titleTextView.setText(title);
			}
		}
	}
	private void initPopup() {
		try {
			popupView = getActivity().getLayoutInflater().inflate(utils.getLayoutId(R.layout.created_file_view_popup_menu), null);
			this.popupWindow = new InitPopup(getActivity(), popupView, -1, -1);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void initListView() {
		try {
			// Rebuilds the category list from the fetched array and shows the empty-state view
			// when it has no categories.
			filterList = FilterHelper.getFilterList(array);
			if(filterList.size() == 0) {
				notContent.setVisibility(View.VISIBLE);
			}else {
				notContent.setVisibility(View.GONE);
			}
			if (getActivity() != null) {
				popupListAdapter = new DataListFilterPopupListAdapter(getActivity(), filterList);
				ExpandableListView listview = (ExpandableListView) popupView.findViewById(utils.getViewId(R.id.upload_file_type_list));
				listview.setAdapter(popupListAdapter);
				listview.setOnChildClickListener(this);
				// Expands every group so all category items are visible as soon as the popup
				// opens.
				for (int i = 0; i < popupListAdapter.getGroupCount(); i++) {
					listview.expandGroup(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private TaskItem filterFilesTaskItem = new TaskItem() {
		@Override
		public void doing() {
			// Runs with the pageIndex and limit current when the task executes, and stores the raw
			// category array for update.
			array = EzwebClient.getCreatedFilterFiles(getActivity(), pageIndex, limit);
		}
		@Override
		public void update(Result result) {
			// Builds the popup list from the array once the task finishes.
			initListView();
		}
	};
	private void initView() {
		try {
			titleTextView = (TextView) parentView.findViewById(utils.getViewId(R.id.txt_title));
			attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));
			backView = parentView.findViewById(utils.getViewId(R.id.back));
			searchButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));
			listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
			notContent = popupView.findViewById(utils.getViewId(R.id.not_content));
			listAdapter = new DataListAdapter(this,list);
			pullListView.setAdapter(listAdapter);
			// Title set to the integrated-query title first; setTheTitle below replaces it with
			// the launch title or the default title.
			titleTextView.setText(utils.getStringId(R.string.title_integrated_query));
			filterButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_filter));
			titlebar = (RelativeLayout) parentView.findViewById(utils.getViewId(R.id.created_title_bar));
			// Project flag swaps the title bar colour and gives back, filter and search buttons
			// each their own copy of the same selector drawable.
			if(Project.PROJECT_JIANGSU_TOBACCO) {
				titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
				int drawableId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
				android.graphics.drawable.Drawable d = getResources().getDrawable(drawableId);
				backView.setBackgroundDrawable(d);
				android.graphics.drawable.Drawable d2 = getResources().getDrawable(drawableId);
				filterButton.setBackgroundDrawable(d2);
				android.graphics.drawable.Drawable d3 = getResources().getDrawable(drawableId);
				searchButton.setBackgroundDrawable(d3);
			}
			if(filterable) {
				filterButton.setVisibility(View.VISIBLE);
			}else {
				filterButton.setVisibility(View.GONE);
			}
			if(searchable) {
				searchButton.setVisibility(View.VISIBLE);
			}else {
				searchButton.setVisibility(View.GONE);
			}
			setTheTitle();
			// Registered last, once listParentsView has been found.
			setBlankViewHeight();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so it runs once, on the first layout pass, when the
				// height is known.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				listParentsView.getWidth();
				((DataListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("=============="+"blankViewHeight "+blankViewHeight);
			}
	    });
	}
	private void initOnClick() {
		try {
			// The text watcher is this fragment, so every edit in the search box goes to
			// onTextChanged.
			EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
			searchText.addTextChangedListener(this);
			attachmentView.setOnClickListener(this);
			backView.setOnClickListener(this);
			filterButton.setOnClickListener(this);
			searchButton.setOnClickListener(this);
			popupView.findViewById(utils.getViewId(R.id.change_reset)).setOnClickListener(this);
			popupView.findViewById(utils.getViewId(R.id.change_sure)).setOnClickListener(this);
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View view) {
		// 关闭公告
		if (view.getId() == utils.getViewId(R.id.attachment)) {
			attachmentView.setVisibility(View.GONE);
			// 返回
		} else if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		}else if (view.getId() == utils.getViewId(R.id.action_search)) {//搜索
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			// The search button toggles the search bar between shown and hidden.
			if(searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			}else {
				searchBar.setVisibility(View.VISIBLE);
			}
			if(Project.PROJECT_JIANGSU_TOBACCO) {
				titlebar.setBackgroundDrawable(null);
				titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			}
			
			//查看
		} else if (view.getId() == utils.getViewId(R.id.item)) {
			dicID = (Dictionary) view.getTag();
			// The clicked row's tag dictionary becomes the form parameters; the flags below turn
			// off upload, input, opinion, delay and send, and readonly comes from the launch
			// arguments.
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", false);
			xformParams.putBoolean("IS_INPUTVIEW", false);
			xformParams.putBoolean("READ_ONLY", readonly);
			xformParams.putBoolean("IS_OPINION_VISIBLE", false);// 隐藏处理意见编辑
			xformParams.putBoolean("IS_DELAY_ENABLE", false);// 隐藏延期办理图标
			xformParams.putBoolean("IS_SEND_ENABLE", false);
			XFormHelper.openXForm(getActivity(), xformParams);
			// 筛选按钮
		} else if (view.getId() == utils.getViewId(R.id.action_filter)) {
			popupWindow.showPopup();
			// 重置(筛选查看)
		} else if (view.getId() == utils.getViewId(R.id.change_reset)) {
			// Reset only clears the selection flags; the list is not reloaded until the confirm
			// button is pressed.
			changeResetList();
			if (popupListAdapter != null) {
				popupListAdapter.notifyDataSetChanged();
			}
			// 确定(筛选查看)
		} else if (view.getId() == utils.getViewId(R.id.change_sure)) {
			sendInThread(1);
			popupWindow.closePopup();
			pageIndex = 0;
			// Confirming clears the search key and rebuilds type from scratch out of every
			// selected item in every category.
			type = null;
			key = null;
			for (int ii = 0; ii < filterList.size(); ii++) {
				List<FileCategoryItem> item = filterList.get(ii).getList();
				for (int i = 0; i < item.size(); i++) {
					FileCategoryItem fileCategoryItem = item.get(i);
					if (fileCategoryItem.isSelect()) {
						// Module ids of the selected items are joined with a comma separator into
						// type. With no selection, type stays null and the filter is dropped.
						type = StringHelper.linkString(type, ",", fileCategoryItem.getModuleId() + "");
					}
				}
			}
			refresh();
			sendInThread(2);
		}
	}
	private void changeResetList() {
		for (int ii = 0; ii < filterList.size(); ii++) {
			List<FileCategoryItem> item = filterList.get(ii).getList();
			for (int i = 0; i < item.size(); i++) {
				item.get(i).setSelect(false);
			}
		}
	}
	public void refreshCheckBoxNum(int selectNum) {
		// Replaces the title text with a count of selected items.
		titleTextView.setText("已选定"+selectNum+"个");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jsonObject = (JSONObject)view.getTag();
		openFile(jsonObject);
	}
	private void openFile(JSONObject jsonObject) {
		
	}
	public void loadData() {
		// Reloads first, then shows the selection count, which onRefresh has just set to 0.
		this.refresh();
		this.refreshCheckBoxNum(selectCount);
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		FileCategory fileCategory = filterList.get(groupPosition);
		List<FileCategoryItem> list = fileCategory.getList();
		if (list != null) {
			FileCategoryItem fileCategoryItem = list.get(childPosition);
			boolean isSelect = fileCategoryItem.isSelect();
			if (isSelect) {
				// Each tap flips the item's selection; the popup adapter is redrawn to show the
				// new state.
				fileCategoryItem.setSelect(false);
			} else {
				fileCategoryItem.setSelect(true);
			}
			if (popupListAdapter != null) {
				popupListAdapter.notifyDataSetChanged();
			}
		}
		// Returning false leaves the tap unconsumed.
		return false;
	}

	/**
	 * Lets the first onResume pass without a reload; later resumes, such as returning from an
	 * opened form, refresh the list.
	 */
	private boolean refreshFlag = false; 
	@Override
	public void onResume() {
		if(refreshFlag) {
			this.refresh();
		}
		refreshFlag = true;
		super.onResume();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null) {
			// Each text change clears the category filter and reloads right away, with the full
			// search text as the key.
			type = null;
			key = s.toString();
			sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
