/*
 * Shows a paged, searchable list of followed items fetched through EzwebClient.getFocus, plus a
 * long-press selection mode for deleting several at once. onRefresh and onLoadMore fetch a page
 * into newList or moreList, and onRefreshed and onLoadMored merge that page into list, which
 * MyFocusListAdapter renders. Selection state is kept in three places that setCheckBox updates
 * together: the "isChecked" flag on each JSON row, the id strings in deleteNum, and selectCount,
 * which refreshCheckBoxNum shows in the title. Deleting joins deleteNum into ids and runs
 * deleteTaskItem on taskQueue, which calls the server and then refreshes the list.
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
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.ue.oa.setting.adapter.MyFocusListAdapter;
import com.ue.oa.task.SetFocusTask;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class MyFocusFragment extends PullListFragment implements
		View.OnClickListener, View.OnLongClickListener, TextWatcher {

	/**
	 * Shared resolver through which every layout, view, drawable, string and color id in this
	 * class is looked up.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private View parentView;
	private View attachmentView;
	private View backView;
	private View backButton;
	private TextView titleTextView;
	private CheckBox allCheckBox;
	private ImageButton imageButton;
	private ImageButton deleteImage;
	private ImageButton setImage;
	private RelativeLayout titlebar;
	private LinearLayout listParentsView;

	/**
	 * Search text passed to getFocus; null until the search box first changes.
	 */
	private String key = null;// 关键字
	/**
	 * Number of checked rows shown in the title; changed by setCheckBox and reset on refresh, long
	 * press and after a delete.
	 */
	private int selectCount = 0;
	/**
	 * Rows rendered by the adapter; the same instance is handed to MyFocusListAdapter and
	 * SetFocusTask, so it is cleared and refilled in place and never reassigned.
	 */
	private List<JSONObject> list = null;
	/**
	 * Page fetched by onRefresh and merged by onRefreshed; moreList plays the same role for
	 * onLoadMore and onLoadMored.
	 */
	private JSONArray newList = null;
	private JSONArray moreList = null;
	private Dictionary dicID;

	public MyFocusFragment() {
		super(utils.getLayoutId(R.layout.oa_focus_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// A refresh always restarts at page 0 and drops the selection count.
		pageIndex = 0;
		selectCount = 0;
		newList = EzwebClient
				.getFocus(getActivity(), key, pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		list.clear();
		// The checked ids refer to rows that are being replaced, so they are discarded with them.
		deleteNum.clear();
		// An empty or null page shows a single placeholder row and turns off load-more, so no
		// paging follows the placeholder.
		if (newList == null || newList.length() <= 0){
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
			return false;
		}
		if(ArrayHelper.add(list, newList)){
			pullListView.setPullLoadEnable(true);
			listAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	protected void onLoadMore() {
		moreList = EzwebClient
				.getFocus(getActivity(), key, pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		boolean isDo = false;
		// A page longer than limit is treated like an empty one: a toast is shown, nothing is
		// appended and false is returned.
		if (moreList == null || moreList.length() <= 0
				|| moreList.length() > limit) {
			Toast.makeText(getActivity(),
					utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT)
					.show();
		} else {
			if(ArrayHelper.add(list, moreList)) {
				isDo = true;
			}
		}
		return isDo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = super.onCreateView(inflater, container,
				savedInstanceState);

		attachmentView = parentView
				.findViewById(utils.getViewId(R.id.attachment));
		attachmentView.setOnClickListener(this);
		backView = parentView.findViewById(utils.getViewId(R.id.back));
		backView.setOnClickListener(this);
		titleTextView = (TextView) parentView.findViewById(utils
				.getViewId(R.id.txt_title));
		backButton = parentView.findViewById(utils
				.getViewId(R.id.arrow_back));
		allCheckBox = (CheckBox) parentView
				.findViewById(utils.getViewId(R.id.allCheckBox));
		allCheckBox.setOnClickListener(this);
		setImage = (ImageButton) parentView
				.findViewById(utils.getViewId(R.id.action_set_show));
		setImage.setOnClickListener(this);
		imageButton = (ImageButton) parentView
				.findViewById(utils.getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);

		EditText searchText = ((EditText) parentView
				.findViewById(utils.getViewId(R.id.search)));
		searchText.addTextChangedListener(this);

		titlebar = (RelativeLayout) parentView.findViewById(utils
				.getViewId(R.id.common_titlebar));
		// 变换标题栏样式和返回、搜索按钮样式
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			int resId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			Drawable btn_back = getResources().getDrawable(resId);
			backView.setBackgroundDrawable(btn_back);
			Drawable imgbtn_search = getResources().getDrawable(resId);
			imageButton.setBackgroundDrawable(imgbtn_search);
		}
		// Divider height is in pixels.
		pullListView.setDividerHeight(10);
		
		listAdapter = new MyFocusListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		deleteImage = (ImageButton) parentView
				.findViewById(utils.getViewId(R.id.action_delete_all));
		deleteImage.setOnClickListener(this);
		

		listParentsView = (LinearLayout) parentView.findViewById(utils
				.getViewId(R.id.list_parents_view));

		// Must run after listParentsView is found, because the listener reads its size.
		setBlankViewHeight();

		// Same id as titleTextView; the title comes from the activity's "TITLE" extra, falling
		// back to a fixed label when absent or empty.
		TextView txt_title = (TextView) parentView.findViewById(utils
				.getViewId(R.id.txt_title));
		if (getActivity() != null) {
			String title = getActivity().getIntent().getStringExtra("TITLE");
			if (StringHelper.isNullOrEmpty(title))
				title = "我的关注";
			txt_title.setText(title);
		}
		
		return parentView;
	}

	/**
	 * Heights are 0 before layout, so this waits for the first global layout, removes the listener
	 * at once so later layouts don't repeat it, and passes the container's measured height to the
	 * adapter.
	 */
	private void setBlankViewHeight(){
		ViewTreeObserver vto = listParentsView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
        	public void onGlobalLayout() { 
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
        		int blankViewHeight = listParentsView.getHeight();
        		int blankViewWidth = listParentsView.getWidth();
        		((MyFocusListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
        		System.out.println("==============blankViewHeight "+blankViewHeight); 
        	} 
		});
	}
	
	/**
	 * Dispatches by view id, covering title-bar buttons and the row views itemsContent,
	 * itemCheckBox and itemsAttentionIcon, whose tags carry row data; any other view ends
	 * selection mode.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.attachment)) {
			attachmentView.setVisibility(View.GONE);
		} else if (v.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		} else if (v.getId() == utils.getViewId(R.id.action_search)) {
			View searchBar = parentView.findViewById(utils
					.getViewId(R.id.search_bar));
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
			
			// 重设标题栏背景
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				titlebar.setBackgroundDrawable(null);
				titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			}
		} else if (v.getId() == utils.getViewId(R.id.itemsContent)) {
			// The row's Dictionary tag becomes the bundle for a read-only form with the opinion
			// section visible.
			dicID = (Dictionary) v.getTag();
			Bundle bundle = Utils.dict2Bundle(dicID);
			bundle.putBoolean("READ_ONLY", true);
			bundle.putBoolean("IS_OPINION_VISIBLE", true);
			XFormHelper.openXForm(getActivity(), bundle);
		} else if (v.getId() == utils.getViewId(R.id.action_delete_all)) {
			if(deleteNum != null && deleteNum.size() > 0){
				// Ids are prepended, so deleteNum [a, b] gives "b,a," with a trailing comma.
				ids = "";
				for (String id : deleteNum) {
					ids = id + "," +ids;
				}
				// The delete task's update resets selectCount to 0 anyway once the server answers.
				selectCount = selectCount - deleteNum.size();
				taskQueue.execute(deleteTaskItem);
			}
		} else if (v.getId() == utils.getViewId(R.id.allCheckBox)) {
			// Cleared first because setCheckBox(null, true) appends every row id without clearing,
			// which would otherwise leave duplicates.
			deleteNum.clear();
			if (isAllSelectCheckBox) {
				setCheckBox(null, false);
				isAllSelectCheckBox = false;
			} else {
				// setCheckBox then sets selectCount to list.size().
				selectCount = 0;
				setCheckBox(null, true);
				isAllSelectCheckBox = true;
			}
			refreshCheckBoxNum(selectCount);
			listAdapter.notifyDataSetChanged();
		} else if (v.getId() == utils.getViewId(R.id.itemCheckBox)) {
			CheckBox checkBox = (CheckBox) v;
			checkBox.setChecked(checkBox.isChecked());
			// The box's tag is the row id; setCheckBox updates that row's flag, deleteNum and
			// selectCount.
			setCheckBox((String) checkBox.getTag(), checkBox.isChecked());
			refreshCheckBoxNum(selectCount);
		} else if (v.getId() == utils.getViewId(R.id.itemsAttentionIcon)) {
			dicID = (Dictionary) v.getTag();
			// The task gets list and listAdapter so it can change the rows it shows.
			SetFocusTask focusTask = new SetFocusTask(this, dicID, list, listAdapter, null);
			taskQueue.execute(focusTask);
		} else if (v.getId() == utils.getViewId(R.id.action_set_show)) {
			Toast.makeText(getActivity(),
					"功能暂不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			hideCheckBox();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public boolean onLongClick(View v) {
		// Enters selection mode with every row unchecked; setCheckBox(null, false) already empties
		// deleteNum and zeroes selectCount.
		isHaveCheckBox = true;
		setCheckBox(null, false);
		listAdapter.notifyDataSetChanged();
		resetTitleBar();
		selectCount = 0;
		deleteNum.clear();
		refreshCheckBoxNum(selectCount);
		return true;
	}

	/**
	 * isHaveCheckBox marks selection mode; isAllSelectCheckBox records the state of the select-all
	 * toggle.
	 */
	public boolean isHaveCheckBox = false;
	public boolean isAllSelectCheckBox = false;
	/**
	 * Ids of checked rows, built as "" + the row's "id" value.
	 */
	private List<String> deleteNum = new ArrayList<String>();

	/**
	 * 设置复选框是否选定 若id==null 那就是点击 全选或全不选按钮
	 * 
	 * @param id
	 *            复选框所在的item id
	 * @param isChecked
	 *            是否选择
	 */
	public void setCheckBox(String id, boolean isChecked) {
		try {
			// Only the first row whose id matches is changed; an id with no match changes nothing.
			// Checking adds the id, while unchecking removes one occurrence and also clears the
			// select-all box.
			if (id != null) {
				for (int i = 0; i < list.size(); i++) {
					// String concatenation lets numeric and text ids compare alike, e.g. 42
					// matches "42".
					if (("" + list.get(i).get("id")).equals(id)) {
						list.get(i).put("isChecked", isChecked);
						if (isChecked) {
							selectCount++;
							deleteNum.add(id);
							return;
						}
						selectCount--;
						deleteNum.remove(id);
						isAllSelectCheckBox = isChecked;
						allCheckBox.setChecked(isChecked);
						return;
					}
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("isChecked", isChecked);
				}
				if (isChecked) {
					for (int i = 0; i < list.size(); i++) {
						deleteNum.add("" + list.get(i).get("id"));
					}
					selectCount = list.size();
				} else {
					deleteNum.clear();
					selectCount = 0;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void hideCheckBox() {
		isHaveCheckBox = false;
		listAdapter.notifyDataSetChanged();
		resetTitleBar();
	}

	/**
	 * 根据是否显示复选框切换titleBar
	 */
	private void resetTitleBar() {
		// Selection mode swaps the back arrow and search button for the count, select-all, set and
		// delete controls and disables the back view; normal mode reverses this and restores the
		// title.
		if (isHaveCheckBox) {
			backView.setClickable(false);
			backButton.setVisibility(View.GONE);
			imageButton.setVisibility(View.GONE);
			refreshCheckBoxNum(selectCount);
			allCheckBox.setVisibility(View.VISIBLE);
			setImage.setVisibility(View.VISIBLE);
			deleteImage.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
			imageButton.setVisibility(View.VISIBLE);
			titleTextView.setText(utils.getStringId(R.string.title_focus));
			allCheckBox.setVisibility(View.GONE);
			setImage.setVisibility(View.GONE);
			deleteImage.setVisibility(View.GONE);
			backView.setClickable(true);
		}
	}

	/**
	 * 选定的checkbox的数量展示
	 * 
	 * @param num
	 *            数量
	 */
	public void refreshCheckBoxNum(int num) {
		titleTextView.setText("已选定" + num + "个");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke stores the text as key and refreshes, so each change triggers a page-0
		// fetch.
		if (s != null) {
			key = s.toString();
			sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Comma-joined ids built in onClick and read by deleteTaskItem.doing.
	 */
	private String ids = "";
	/**
	 * doing sends ids with the current pageIndex and limit to getDeleteFocus and stores the
	 * Result; update then refreshes, zeroes the count and reports through loadData.
	 */
	private TaskItem deleteTaskItem = new TaskItem() {
		
		@Override
		public void update(Result result) {
			refresh();
			selectCount = 0;
			refreshCheckBoxNum(selectCount);
			loadData(result);
		}

		@Override
		public void doing() {
			sendInThread(1);
			Result result = EzwebClient.getDeleteFocus(getActivity(), ids, pageIndex,
					limit);
			this.setResult(result);
		}
	};
	
	/**
	 * Success resets the select-all state; a null or failed result shows a failure toast.
	 */
	public void loadData(Result result) {
		sendInThread(2);
		if (result != null && result.getResult()) {
			isAllSelectCheckBox = false;
			allCheckBox.setChecked(false);
		} else {
			Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
		}
	}
}
