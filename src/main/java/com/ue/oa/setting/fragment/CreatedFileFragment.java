/*
 * Shows a pull-to-refresh list of JSON rows fetched page by page from EzwebClient. It uses
 * getDataList with a row adapter of ZhuanBanFileListAdapter when the activity's ARGUMENTS bundle
 * carries a non-empty "action", and getCreatedFiles with CreatedFileListAdapter otherwise. A
 * queued task loads filter categories into an expandable list inside a popup; confirming it
 * rebuilds `type` from the selected items and reloads. Typing in the search box sets `key`, clears
 * `type` and reloads. Tapping a row opens a form through XFormHelper, and tapping an attachment
 * icon opens the attachment or an overlay list of them.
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
import com.ue.oa.setting.adapter.CreatedFileListAdapter;
import com.ue.oa.setting.adapter.CreatedFilterPopupListAdapter;
import com.ue.oa.setting.adapter.ZhuanBanFileListAdapter;
import com.ue.oa.setting.entity.FileCategory;
import com.ue.oa.setting.entity.FileCategoryItem;
import com.ue.oa.setting.util.FilterHelper;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.JsonUtils;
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

public class CreatedFileFragment extends PullListFragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * Resolves layout, view, string, drawable and color ids for every lookup in this class.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private LinearLayout listParentsView;
	/**
	 * Search text sent with each fetch; null until the search box changes, and reset to null when
	 * a filter is confirmed.
	 */
	private String key = null;
	/**
	 * Module ids of the selected filter items, joined with "," by StringHelper.linkString on
	 * confirm; null means no filter is sent, and typing resets it to null.
	 */
	private String type = null;
	private Dictionary dicID;
	private ImageButton imageButton;
	private View parentView;
	private View backView;
	private View attachmentView;
	/**
	 * Rows shown by listAdapter; the adapter is built on this same list, so every change is
	 * followed by notifyDataSetChanged. After an empty refresh it holds a single blank-view
	 * placeholder row.
	 */
	private List<JSONObject> list = null;
	/**
	 * Filled by onRefresh and read by onRefreshed; moreList below plays the same role for
	 * onLoadMore and onLoadMored.
	 */
	private JSONArray newList = null;
	private JSONArray moreList = null;
	private Bundle arguments = new Bundle();
	private CreatedFilterPopupListAdapter popupListAdapter;
	private ImageButton filter;
	private InitPopup popupWindow;
	private View popupView;
	/**
	 * Each item's select flag is the live filter state, shared by the popup adapter, onChildClick,
	 * changeResetList and the confirm button.
	 */
	private List<FileCategory> filterList = new ArrayList<FileCategory>();
	private View notContent;
	/**
	 * Empty by default; a non-empty value switches both the fetch method and the row adapter, so
	 * the same test must be used wherever the adapter is cast.
	 */
	private String action = "";
	/**
	 * Raw filter data written by filterFilesTaskItem.doing and turned into filterList in
	 * initListView.
	 */
	private JSONArray array;
	/**
	 * False on the first onResume so that resume does not reload; every later resume reloads the
	 * list.
	 */
	private boolean refreshFlag = false;
	private TextView titleTextView;
	private RelativeLayout titlebar;
		
	public CreatedFileFragment() {
		super(utils.getLayoutId(R.layout.oa_created_file_list), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular));
		this.list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// Starting from page 0 makes a refresh fetch the first page again; the result waits in
		// newList for onRefreshed.
		pageIndex = 0;
		if(StringHelper.isNotNullAndEmpty(action)){
			newList = EzwebClient.getDataList(getActivity(),action,key,type,pageIndex,limit);
		}else{
			newList = EzwebClient.getCreatedFiles(getActivity(), key, type, pageIndex, limit);
		}
	}

	@Override
	protected boolean onRefreshed() {
		// On data, rows are replaced, load-more is enabled and true is returned. With a null or
		// empty result, one blank-view row is shown, load-more is disabled and false is returned.
		boolean hasItems = true;// 是否有数据
		sendInThread(2);
		list.clear();
		if (newList != null && newList.length() > 0) {
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return hasItems;
			}
		} else {
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}
		return false;
	}

	@Override
	protected void onLoadMore() {
		if(StringHelper.isNotNullAndEmpty(action)){
			moreList = EzwebClient.getDataList(getActivity(),action,key,type,pageIndex,limit);
		}else{
			moreList = EzwebClient.getCreatedFiles(getActivity(), key, type, pageIndex, limit);
		}
	}

	@Override
	protected boolean onLoadMored() {
		boolean hasMore = false;
		// A page is appended only when it has between 1 and limit entries, e.g. with a limit of 10
		// a page of 10 is added and true is returned; otherwise a toast is shown and false is
		// returned.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				hasMore = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
		return hasMore;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initData must run first so `action` is known when initView picks the adapter. initPopup
		// must precede initView and initOnClick, which look up notContent and the popup buttons in
		// popupView. The filter task's update later calls initListView, which needs both.
		initData();
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		initPopup();
		initView();	
		initOnClick();
		taskQueue.execute(filterFilesTaskItem);
		pullListView.setDividerHeight(10);
		return parentView;
	}

	private void initData() {
		if(getActivity()!= null){
			// The bundle may be null, in which case `action` keeps its empty default.
			arguments = getActivity().getIntent().getBundleExtra("ARGUMENTS");  
			if(arguments!=null){
				action = arguments.getString("action");
			}
		}
	}	
	
	private void initPopup(){
		popupView = getActivity().getLayoutInflater().inflate(utils.getLayoutId(R.layout.created_file_view_popup_menu), null);
		popupWindow = new InitPopup(getActivity(),popupView,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
	}

	private void initListView(){
		// An empty category list shows the not_content view inside the popup. The adapter is only
		// bound while the fragment still has an activity, since this runs when the filter task
		// finishes.
		filterList = FilterHelper.getFilterList(array);
		if(filterList.size()==0){
			notContent.setVisibility(View.VISIBLE);
		}else{
			notContent.setVisibility(View.GONE);			
		}
		if(getActivity()!=null){
			popupListAdapter = new CreatedFilterPopupListAdapter(getActivity(), filterList);
			ExpandableListView listview = (ExpandableListView)popupView.findViewById(utils.getViewId(R.id.upload_file_type_list));
			listview.setAdapter(popupListAdapter);
			listview.setOnChildClickListener(this);
			//默认展开所有一级标题
			for (int i = 0; i < popupListAdapter.getGroupCount(); i++) {
				listview.expandGroup(i);
			}  
		}
	}
	
	private void initView() {
		titleTextView = (TextView)parentView.findViewById(utils.getViewId(R.id.txt_title));
		attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));
		backView = parentView.findViewById(utils.getViewId(R.id.back));
		imageButton = (ImageButton)parentView.findViewById(utils.getViewId(R.id.action_search));
		listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		notContent = popupView.findViewById(utils.getViewId(R.id.not_content));
		filter = (ImageButton)parentView.findViewById(utils.getViewId(R.id.action_filter));
		if(StringHelper.isNotNullAndEmpty(action)){
			listAdapter = new ZhuanBanFileListAdapter(this, list);
		}else{
			listAdapter = new CreatedFileListAdapter(this, list);
		}
		pullListView.setAdapter(listAdapter);
		if(getActivity()!=null){
			String title = getActivity().getIntent().getStringExtra("TITLE");
			if (StringHelper.isNullOrEmpty(title)) {
				titleTextView.setText(utils.getStringId(R.string.title_file_found));
			}else{
				titleTextView.setText(title);
			}
			
		}
		titlebar = (RelativeLayout)parentView.findViewById(utils.getViewId(R.id.created_title_bar));
		// A separate Drawable is loaded for each button because a Drawable instance keeps its
		// bounds and callback for one view.
		if(Project.PROJECT_JIANGSU_TOBACCO){
			titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			int drawableId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			Drawable backDrawable = getResources().getDrawable(drawableId);
			backView.setBackgroundDrawable(backDrawable);
			Drawable filterDrawable = getResources().getDrawable(drawableId);
			filter.setBackgroundDrawable(filterDrawable);
			Drawable searchDrawable = getResources().getDrawable(drawableId);
			imageButton.setBackgroundDrawable(searchDrawable);
		}
		setBlankViewHeight();
	}

	private void setBlankViewHeight() {
		// Height is 0 until the first layout pass, so it is read in a global layout callback. The
		// callback removes itself, so it runs once, and hands the height to whichever adapter
		// initView created.
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();
				if(StringHelper.isNotNullAndEmpty(action)){
					((ZhuanBanFileListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
				}else{
					((CreatedFileListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
				}
				System.out.println("==============blankViewHeight " + blankViewHeight);
			}
		});
	}
	
	private void initOnClick() {
		EditText searchText = (EditText)parentView.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		attachmentView.setOnClickListener(this);
		backView.setOnClickListener(this);
		filter.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		popupView.findViewById(utils.getViewId(R.id.change_reset)).setOnClickListener(this);
		popupView.findViewById(utils.getViewId(R.id.change_sure)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// The icon's tag is a JSONArray of attachments: one entry is opened directly, while two or
		// more fill the overlay list.
		if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
			SystemUtils.hideInputWindow(getActivity()); // 使输入法关闭
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray)view.getTag());
			if(attachmentList.size()==1){
				JSONObject obj = attachmentList.get(0);
				openFile(obj);
			}else{
				showAttachmentView(view);
			}
		} else if (view.getId() == utils.getViewId(R.id.attachment)) {
			// Tapping the overlay hides it again.
			attachmentView.setVisibility(View.GONE);
		} else if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		} else if (view.getId() == utils.getViewId(R.id.action_search)) {
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			if(searchBar.getVisibility() == View.VISIBLE){
				searchBar.setVisibility(View.GONE);
			}else{
				searchBar.setVisibility(View.VISIBLE);
			}
			
			// Re-applies the green title bar background after the search bar is toggled.
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				titlebar.setBackgroundDrawable(null);
				titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			}
		} else if (view.getId() == utils.getViewId(R.id.itemsContent) || view.getId() == utils.getViewId(R.id.itemsImage) || view.getId() == utils.getViewId(R.id.itemLinearLayout)) {
			// The row's Dictionary tag becomes the form's parameters. A GINFOS_STATUS of exactly
			// "0" opens the form editable with send and delete enabled. Any other value, including
			// a missing one, opens it read-only with opinion and delay enabled and send disabled.
			dicID = (Dictionary)view.getTag();
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", true);
			String ginfosStatus = xformParams.getString("GINFOS_STATUS");

			//状态不为0则不可编辑，否则可以编辑
			if(!"0".equals(ginfosStatus)){
				xformParams.putBoolean("READ_ONLY", true);
				xformParams.putBoolean("IS_OPINION_VISIBLE", true);
				xformParams.putBoolean("IS_DELAY_ENABLE", true);
				xformParams.putBoolean("IS_SEND_ENABLE", false);
			}else{
				xformParams.putBoolean("IS_OPINION_VISIBLE", false);
				xformParams.putBoolean("IS_DELAY_ENABLE", false);
				xformParams.putBoolean("IS_SEND_ENABLE", true);
				xformParams.putBoolean("IS_DELETE_ENABLE", true);
			}
			
			XFormHelper.openXForm(getActivity(), xformParams);
		} else if(view.getId() == utils.getViewId(R.id.action_filter)){
			popupWindow.showPopup();
		} else if(view.getId() == utils.getViewId(R.id.change_reset)){
			changeResetList();
			if(popupListAdapter != null){
				popupListAdapter.notifyDataSetChanged();
			}
		} else if(view.getId() == utils.getViewId(R.id.change_sure)){
			// Paging, type and key are reset before type is rebuilt from every selected item in
			// all categories, so with nothing selected type stays null and the reload is
			// unfiltered.
			sendInThread(1);
			popupWindow.closePopup();
			pageIndex = 0;
			type = null;
			key = null;
			for(int i=0;i<filterList.size();i++){
				List<FileCategoryItem> item = filterList.get(i).getList();
				for (int j=0;j<item.size();j++) {
					FileCategoryItem fileCategoryItem = item.get(j);
					if(fileCategoryItem.isSelect()){
						type = StringHelper.linkString(type, ",", fileCategoryItem.getModuleId()+"");
					}
				}
			}
			refresh();
			sendInThread(2);
		}
	}
	

	/**
	 * Only clears the select flags; the active `type` changes only when the filter is confirmed.
	 */
	private void changeResetList(){
		for(int i=0;i<filterList.size();i++){
			List<FileCategoryItem> item = filterList.get(i).getList();
			for (int j=0;j<item.size();j++) {
				item.get(j).setSelect(false);
			}
		}
	}
	
	/**
	 * Builds the overlay from the same JSONArray tag; item taps go to onItemClick, which reads
	 * each row's tag as the attachment JSONObject.
	 */
	public void showAttachmentView(View view) {
		attachmentView.setVisibility(View.VISIBLE);
		ListView attachmentListView = (ListView) attachmentView.findViewById(utils.getViewId(R.id.attachmentListView));
		attachmentListView.setOnItemClickListener(this);
		attachmentListView.setDividerHeight(0);
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray)view.getTag());
		CreatedFileAttachmentAdapter filesAttachmentAdapter = new CreatedFileAttachmentAdapter(null, getActivity(), attachmentList, null);
		attachmentListView.setAdapter(filesAttachmentAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject jsonObject = (JSONObject)view.getTag();
		openFile(jsonObject);
	}

	private void openFile(JSONObject jsonObject) {
	}
	
	/**
	 * Queued once from onCreateView. doing fetches the filter categories with the current
	 * pageIndex and limit, and update builds the popup list from them.
	 */
	private TaskItem filterFilesTaskItem = new TaskItem() {
		@Override
		public void doing() {
			array = EzwebClient.getCreatedFilterFiles(getActivity(), pageIndex, limit);
		}
		@Override
		public void update(Result result) {
			initListView();
		}
	};

	/**
	 * Public entry point that reloads the list from the first page.
	 */
	public void loadData() {
		refresh();
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Toggles the tapped item's select flag and redraws the popup. Returning false leaves the
		// click unconsumed.
		FileCategory fileCategory = filterList.get(groupPosition);
		List<FileCategoryItem> list = fileCategory.getList();
		if(list != null){
			FileCategoryItem fileCategoryItem = list.get(childPosition);
			boolean isSelect = fileCategoryItem.isSelect();
			if(isSelect){
				fileCategoryItem.setSelect(false);
			}else{
				fileCategoryItem.setSelect(true);
			}
			if(popupListAdapter != null){
				popupListAdapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		if (refreshFlag) {
			refresh();
		}
		refreshFlag = true;
		super.onResume();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change clears the filter and reloads with the whole current text as the key,
		// so clearing the box searches with an empty string rather than null.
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
}
