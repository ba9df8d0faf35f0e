/*
 * Shows a pageable, searchable history list fetched with EzwebClient.getHistory and adds a
 * multi-select mode for choosing entries. onRefresh and onLoadMore fetch a page into newList or
 * moreList, and onRefreshed and onLoadMored then merge that page into the shared list that
 * HistoryListAdapter renders. A long click turns on selection mode: per-row and select-all
 * checkboxes write an "isChecked" flag into each row's JSON and keep selectCount and deleteNum in
 * step, while resetTitleBar switches the title bar between its normal and selection layouts. Text
 * typed in the search box is stored in key, which every later getHistory call receives.
 */
package com.ue.oa.setting.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.setting.adapter.HistoryAttachmentAdapter;
import com.ue.oa.setting.adapter.HistoryListAdapter;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.XFormHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class HistoryFragment extends PullListFragment implements View.OnClickListener, View.OnLongClickListener, TextWatcher, AdapterView.OnItemClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private CheckBox allCheckBox;
	private View attachmentView;
	private View backButton;
	private View backView;
	private ImageButton deleteImage;
	/**
	 * Dictionary tag of the last row layout clicked, converted to a Bundle to open the form.
	 */
	private Dictionary dicID;
	/**
	 * Comma-joined ids of the selected rows, built by the delete-all click.
	 */
	private String ids;
	/**
	 * Search text passed to every getHistory call; null until the user first types.
	 */
	private String key = null;
	private ImageButton imageButton;
	private LinearLayout listParentsView;
	private View parentView;
	/**
	 * Number of checked rows shown in the title; setCheckBox raises or lowers it, and refresh,
	 * long click and select-all reset it.
	 */
	private int selectCount = 0;
	private ImageButton setImage;
	private TextView titleTextView;

	/**
	 * Backing rows shared with HistoryListAdapter by reference, so changes made in place appear
	 * after notifyDataSetChanged.
	 */
	private List<JSONObject> list = null;
	/**
	 * Pages fetched in onRefresh and onLoadMore, held until the matching completion method merges
	 * them.
	 */
	private JSONArray newList = null;
	private JSONArray moreList = null;
	/**
	 * Selection-mode flags, set by onLongClick, hideCheckBox and the select-all click.
	 */
	public boolean isHaveCheckBox = false;
	public boolean isAllSelectCheckBox = false;
	/**
	 * String ids of checked rows, kept in step with selectCount by setCheckBox.
	 */
	private List<String> deleteNum = new ArrayList<String>();

	public HistoryFragment() {
		super(utils.getLayoutId(R.layout.oa_focus_list), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// A refresh replaces every row, so the paging and the checked count restart from zero.
		pageIndex = 0;
		selectCount = 0;
		newList = EzwebClient.getHistory(getActivity(), key, pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		boolean hasNewData = true;
		sendInThread(2);
		list.clear();
		if ((newList != null) && (newList.length() > 0)) {
			// When ArrayHelper.add reports false, hasNewData becomes false and the adapter is not
			// notified.
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
			} else {
				hasNewData = false;
			}
		} else {
			// A null or empty page leaves one placeholder row, sized by setBlankViewHeight, and
			// turns off load-more.
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
			hasNewData = false;
		}
		return hasNewData;
	}

	@Override
	protected void onLoadMore() {
		// pageIndex is not reset here, unlike onRefresh, so the fetch continues from the current
		// page.
		moreList = EzwebClient.getHistory(getActivity(), key, pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		boolean hasNewData = false;
		// A page is merged only if it has between 1 and limit rows; with limit 10, a page of 0 or
		// 11 rows goes to the toast and returns false.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				hasNewData = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}

		return hasNewData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass inflates the layout and provides pullListView, which must exist before
		// the adapter is attached below.
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		titleTextView = (TextView) parentView.findViewById(utils.getViewId(R.id.txt_title));
		titleTextView.setText(utils.getStringId(R.string.title_history));
		attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));
		attachmentView.setOnClickListener(this);
		backView = parentView.findViewById(utils.getViewId(R.id.back));
		backView.setOnClickListener(this);
		imageButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);
		EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);

		pullListView.setDividerHeight(10);
		listAdapter = new HistoryListAdapter(this, list);
		pullListView.setAdapter(listAdapter);

		CheckBox selectAll = (CheckBox) parentView.findViewById(utils.getViewId(R.id.allCheckBox));
		selectAll.setOnClickListener(this);

		// Same view id as selectAll above, so this reference is the one the selection code shows,
		// hides and unchecks.
		allCheckBox = (CheckBox) parentView.findViewById(utils.getViewId(R.id.allCheckBox));
		allCheckBox.setOnClickListener(this);

		deleteImage = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_delete_all));
		deleteImage.setOnClickListener(this);

		backButton = parentView.findViewById(utils.getViewId(R.id.arrow_back));
		titleTextView.setText(utils.getStringId(R.string.title_history));
		setImage = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_set_show));

		listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		// Registered while no view has been measured yet; the real height arrives in the layout
		// callback.
		setBlankViewHeight();
		return parentView;
	}

	/***
	 * 设置list view中 blank view的高度使其可以覆盖全？
	 */
	private void setBlankViewHeight() {
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout pass, so the height is read only
				// once.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();
				((HistoryListAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight " + blankViewHeight);
			}
		});
	}

	@Override
	public void onClick(View view) {
		

		// Clicks are dispatched by view id; the row tags are read as a JSONArray of attachments, a
		// Dictionary, or an id String, depending on the view.
		if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {

			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			// A single attachment is opened directly; two or more fill the overlay list through
			// showAttachmentView.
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
		} else if (view.getId() == utils.getViewId(R.id.itemLinearLayout)) {
			dicID = (Dictionary) view.getTag();
			Bundle xformParams = Utils.dict2Bundle(dicID);
			// The form opens read-only, with opinions shown and no input view.
			xformParams.putBoolean("READ_ONLY", true);
			xformParams.putBoolean("IS_OPINION_VISIBLE", true);
			xformParams.putBoolean("IS_INPUTVIEW", false);
			XFormHelper.openXForm(getActivity(), xformParams);
		} else if (view.getId() == utils.getViewId(R.id.action_delete_all)) {// 删除事件
			if ((deleteNum != null) && deleteNum.size() > 0) {

				loadData();
				ids = "";
				for (String id : deleteNum) {
					// Each id is prepended, so deleteNum ["a","b"] yields "b,a,".
					ids = id + "," + ids;
				}
				selectCount -= deleteNum.size();
			}
		} else if (view.getId() == utils.getViewId(R.id.allCheckBox)) {// 全选事件
			// Cleared first because setCheckBox(null, true) adds every row id again, and ids would
			// otherwise repeat.
			deleteNum.clear();
			if (isAllSelectCheckBox == true) {// 全部取消事件
				setCheckBox(null, false);
				isAllSelectCheckBox = false;
			} else {
				// 将选择计数器清零
				selectCount = 0;
				setCheckBox(null, true);
				isAllSelectCheckBox = true;
			}
			// 刷新标题框已选择个数
			refreshCheckBoxNum(selectCount);
			// 刷新列表数据
			listAdapter.notifyDataSetChanged();
		} else if (view.getId() == utils.getViewId(R.id.itemCheckBox)) {// 多选事件

			CheckBox checkBox = (CheckBox) view;
			// The click has already toggled the box, so its current state is the new selection.
			checkBox.setChecked(checkBox.isChecked());
			setCheckBox((String) checkBox.getTag(), checkBox.isChecked());
			// 刷新标题框已选择个数
			refreshCheckBoxNum(selectCount);

		} else {// (在LinearLayout中)点击列表数据，隐藏CheckBox
			// Any other view registered with this listener leaves selection mode.
			hideCheckBox();
		}

	}

	/**
	 * The JSONArray tag is copied into a list for HistoryAttachmentAdapter, and taps on its rows
	 * go to onItemClick.
	 */
	public void showAttachmentView(View view) {
		attachmentView.setVisibility(View.VISIBLE);
		ListView attachmentListView = (ListView) attachmentView.findViewById(utils.getViewId(R.id.attachmentListView));
		attachmentListView.setOnItemClickListener(this);
		attachmentListView.setDividerHeight(0);

		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());

		HistoryAttachmentAdapter filesAttachmentAdapter = new HistoryAttachmentAdapter(this, attachmentList);
		attachmentListView.setAdapter(filesAttachmentAdapter);
	}

	@Override
	public boolean onLongClick(View v) {
		// Unchecks every row before selection mode starts; selectCount and deleteNum are then
		// reset, so selection begins empty.
		setCheckBox(null, false);
		isHaveCheckBox = true;
		listAdapter.notifyDataSetChanged();
		resetTitleBar();
		selectCount = 0;
		deleteNum.clear();
		refreshCheckBoxNum(selectCount);
		return true;
	}

	/***
	 * 设置多选框
	 * 
	 * @param itemId
	 *            为null ,则要求设置所有行的多选框，否及，根据id来定位要设置的多选框
	 * @param isChecked
	 *            是否被设置为选中状态
	 */
	public void setCheckBox(String itemId, boolean isChecked) {
		// A row matches when the string form of its "id" equals itemId, so numeric ids still match
		// String checkbox tags.
		try {
			if (itemId != null) { // 点击单个CheckBox(设置多选框状态为被选中)
				for (int i = 0; i < list.size(); i++) {
					if ((list.get(i).get("id") + "").equals(itemId)) {
						list.get(i).put("isChecked", isChecked);
						if (isChecked == true) {
							selectCount++;
							deleteNum.add(itemId);
						} else {
							selectCount--;
							deleteNum.remove(itemId);
							// 如果有取消选择其中一个，则全选按钮修改为全部取消状态
							isAllSelectCheckBox = isChecked;
							allCheckBox.setChecked(isChecked);
						}
						break;
					}
				}
			} else {// 点击全选,并勾上其他的多选框或取消勾上全部多选框

				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("isChecked", isChecked);
					if (isChecked == true) {
						selectCount++;
						deleteNum.add(list.get(i).get("id") + "");
					} else {
						selectCount--;
						// The count is clamped at zero, because deselecting all can run when fewer
						// rows were checked than the list holds.
						if (selectCount < 0) {
							selectCount = 0;
						}

						for (int j = 0; j < deleteNum.size(); j++) {
							if ((list.get(i).get("id") + "").equals(deleteNum.get(j))) {
								deleteNum.remove(j);
							}
						}

					}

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
	 * 重置标题栏
	 */
	private void resetTitleBar() {
		// Selection mode hides the back arrow and search button, makes the back area unclickable,
		// shows the count in the title, and shows the select-all, settings and delete controls.
		if (isHaveCheckBox == true) {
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
			// Normal mode restores the history title that refreshCheckBoxNum replaced.
			titleTextView.setText(utils.getStringId(R.string.title_history));
			allCheckBox.setVisibility(View.GONE);
			setImage.setVisibility(View.GONE);
			deleteImage.setVisibility(View.GONE);
			backView.setClickable(true);
		}
	}

	/***
	 * 刷新多选框中的计数器
	 * 
	 * @param num
	 */
	public void refreshCheckBoxNum(int num) {
		// The title reads "已选定N个", meaning N items selected.
		titleTextView.setText("已选定" + num + "个");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each attachment row carries its own JSONObject as its tag.
		JSONObject jsonObject = (JSONObject) view.getTag();
		openFile(jsonObject);
	}

	private void openFile(final JSONObject jsonObject) {

	}

	/***
	 * 重新加载列表，刷新已选择数量
	 */
	public void loadData() {

		// The title count is rewritten right after refresh is requested, from the current
		// selectCount.
		refresh();
		refreshCheckBoxNum(selectCount);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// s:输入的文字
		// start:起始下标
		// before:替换字符数
		// count:新增字符
		if (s != null) {
			// Every change, deletions included, stores the whole text as key and refreshes the
			// list, so an empty box sends an empty key rather than null.
			key = s.toString();
			sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
