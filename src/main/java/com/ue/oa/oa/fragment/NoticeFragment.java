/*
 * Shared list screen for notices, meeting notices or notes, chosen by the "TYPE" fragment
 * argument, which defaults to NOTE. onRefresh and onLoadMore call the matching EzwebClient
 * endpoint with the search key, and onRefreshed and onLoadMored merge the results into list, which
 * backs NoticeListAdapter. A long press enters a selection mode. While it is active, setCheckBox
 * keeps each row's "isChecked" flag, selectCount and the deleteNum id list in step, and
 * resetTitleBar swaps the title-bar buttons. Tapping a row's content opens a read-only XForm, or
 * MeetingActivity in the meeting demo build.
 */
package com.ue.oa.oa.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Project;
import com.ue.oa.demo.activity.MeetingActivity;
import com.ue.oa.oa.adapter.NoticeListAdapter;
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
import xsf.util.StringHelper;

/**
 * 列表页面：公告、会议通知和便笺
 */
public class NoticeFragment extends PullListFragment implements
		View.OnClickListener, View.OnLongClickListener, TextWatcher,
		AdapterView.OnItemClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/** 附件 */
	private View attachmentView;

	/** 返回按钮 */
	private View backView;
	private View backButton;

	/** 标题 */
	private TextView titleTextView;

	/** 搜索按钮 */
	private ImageButton actionSearch;

	/** 查询条件 */
	private String key = null;

	/**
	 * Tag of the last tapped content row, converted into the XForm parameters.
	 */
	private Dictionary dicID;

	private ImageButton setImage;

	/** 删除按钮 */
	private ImageButton deleteImage;

	/** 选定个数 */
	private int selectCount = 0;

	/**
	 * Rows shown by NoticeListAdapter; each row's "isChecked" key holds its selection state.
	 */
	private List<JSONObject> list = null;

	private JSONArray newList = null;
	private JSONArray moreList = null;
	

	// 是否显示选择框
	public boolean isHaveCheckBox = false;

	// 用来标志是否点击全选
	public boolean isAllSelectCheckBox = false;

	/**
	 * Ids of the selected rows as strings, kept in step with selectCount by setCheckBox.
	 */
	private List<String> deleteNum = new ArrayList<String>();
	private CheckBox allCheckBox;

	private View blankPage;

	/**
	 * Comma-joined ids built by the delete button.
	 */
	private String ids;

	/**
	 * One of MEETINGNOTICE, NOTE or NOTICE; it picks the endpoint, the title and the XForm type.
	 */
	private String type;

	private View parentView;
	
	private RelativeLayout titlebar;

	public NoticeFragment() {
		super(utils.getLayoutId(R.layout.oa_focus_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// A refresh always starts again at the first page and clears the selection count; an
		// unknown type leaves newList unchanged.
		pageIndex = 0;
		selectCount = 0;
		if (StringHelper.isNotNullAndEmpty(type)) {
			if (type.equals("MEETINGNOTICE")) {
				newList = EzwebClient.getMeetingNotice(getActivity(), key,
						pageIndex, limit);
			} else if (type.equals("NOTE")) {
				newList = EzwebClient.getNote(getActivity(), key, pageIndex,
						limit);
			} else if (type.equals("NOTICE")) {
				newList = EzwebClient.getNotice(getActivity(), key, pageIndex,
						limit);
			}
		}
	}

	@Override
	protected boolean onRefreshed() {
		boolean result = false;
		
		// result becomes true only when rows arrived and were copied into list.
		sendInThread(2);

		// The old rows are replaced when data arrives. An empty result empties the list and shows
		// the blank page.
		if (newList != null && newList.length() > 0) {
			list.clear();
			if (ArrayHelper.add(list, newList)) {
				blankPage.setVisibility(View.GONE);
				result = true;
			}
		} else {
			list.clear();
			listAdapter.notifyDataSetChanged();
			blankPage.setVisibility(View.VISIBLE);
		}
		return result;
	}

	@Override
	protected void onLoadMore() {
		// The next page uses the same endpoint and search key as onRefresh.
		if (type.equals("MEETINGNOTICE")) {
			moreList = EzwebClient.getMeetingNotice(getActivity(), key,
					pageIndex, limit);
		} else if (type.equals("NOTE")) {
			moreList = EzwebClient.getNote(getActivity(), key, pageIndex, limit);
		} else if (type.equals("NOTICE")) {
			moreList = EzwebClient
					.getNotice(getActivity(), key, pageIndex, limit);
		}
	}

	@Override
	protected boolean onLoadMored() {
		boolean result = false;
		// An empty page, or one longer than limit, counts as no more data: a toast is shown and
		// false is returned.
		if (moreList == null || moreList.length() <= 0 || moreList.length() > limit) {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title),Toast.LENGTH_SHORT).show();
			return result;
		}

		if (ArrayHelper.add(list, moreList)) {
			result = true;
		}

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// type must be read from the arguments before the view is built, because the title and
		// buttons depend on it; the arguments bundle must be present.
		this.initParameters();

		parentView = super.onCreateView(inflater, container,
				savedInstanceState);
		titleTextView = (TextView) parentView
				.findViewById(utils.getViewId(R.id.txt_title));
		// This default title is replaced just below for the three known types.
		titleTextView.setText(utils.getStringId(R.string.title_history));

		attachmentView = parentView
				.findViewById(utils.getViewId(R.id.attachment));
		attachmentView.setOnClickListener(this);

		backView = parentView.findViewById(utils.getViewId(R.id.back));
		backView.setOnClickListener(this);
		
		actionSearch = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));
		actionSearch.setOnClickListener(this);

		EditText searchText = (EditText) parentView.findViewById(utils
				.getViewId(R.id.search));
		searchText.addTextChangedListener(this);

		pullListView.setDividerHeight(10);

		// The adapter gets this fragment, so its rows can call back into setCheckBox and the click
		// handlers.
		listAdapter = new NoticeListAdapter(this, list);

		pullListView.setAdapter(listAdapter);

		// 全选按钮
		CheckBox selectAll=(CheckBox) parentView.findViewById(utils.getViewId(R.id.allCheckBox));
		selectAll.setOnClickListener(this);
		allCheckBox = (CheckBox) parentView.findViewById(utils
				.getViewId(R.id.allCheckBox));
		allCheckBox.setOnClickListener(this);

		deleteImage = (ImageButton) parentView.findViewById(utils
				.getViewId(R.id.action_delete_all));
		deleteImage.setOnClickListener(this);
		
		backButton = parentView.findViewById(utils.getViewId(R.id.arrow_back));
		setImage = (ImageButton) parentView.findViewById(utils
				.getViewId(R.id.action_set_show));
		//空白页面
		blankPage = parentView.findViewById(utils.getViewId(R.id.blank_page));
		
		if (type.equals("MEETINGNOTICE")) {
			titleTextView.setText("会议通知");
		} else if (type.equals("NOTE")) {
			titleTextView.setText("便笺");
		} else if (type.equals("NOTICE")) {
			titleTextView.setText("公告");
		}
		if(Project.PROJECT_JIANGSU_TOBACCO) {
			titlebar = (RelativeLayout) parentView
					.findViewById(utils
							.getViewId(R.id.common_titlebar));
			titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			View back = parentView.findViewById(utils.getViewId(R.id.back));
			int drawableId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			// Each of the three buttons gets its own Drawable object loaded from the same
			// resource.
			Drawable bg=this.getResources().getDrawable(drawableId);
			Drawable bg2=this.getResources().getDrawable(drawableId);
			Drawable bg3=this.getResources().getDrawable(drawableId);
			backButton.setBackgroundDrawable(bg);
			actionSearch.setBackgroundDrawable(bg2);
			back.setBackgroundDrawable(bg3);
		}

		return parentView;
	}

	/**
	 * 初始化参数
	 */
	private void initParameters() {
		Bundle b = this.getArguments();
		type = b.getString("TYPE", "NOTE");
	}

	@Override
	public void onClick(View view) {
		// 附件
		if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
			SystemUtils.hideInputWindow(getActivity());

			List<JSONObject> list = new ArrayList<JSONObject>();

			ArrayHelper.add(list, (JSONArray) view.getTag());

			// A file is opened only when the attachment tag holds exactly one entry.
			if (list.size() == 1) {
				JSONObject obj = list.get(0);
				// 打开文件
				openFile(obj);
			}
		} else if (view.getId() == utils.getViewId(R.id.attachment)) {
			// 关闭附件
			attachmentView.setVisibility(View.GONE);
		} else if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		} else if (view.getId() == utils.getViewId(R.id.action_search)) {
			// 展开搜索栏
			View searchBar = parentView.findViewById(utils
					.getViewId(R.id.search_bar));
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
			// The title bar's green background is set again after the search bar is toggled.
			if(Project.PROJECT_JIANGSU_TOBACCO) {
				 titlebar.setBackgroundDrawable(null);
				 titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			 	}
			
		} else if (view.getId() == utils.getViewId(R.id.itemsContent)) {
			// 读取数据
			dicID = (Dictionary) view.getTag();

			// The row's Dictionary tag becomes the XForm parameters, opened read-only.
			Bundle xformParams = Utils.dict2Bundle(dicID);

			xformParams.putBoolean("READ_ONLY", true);
			xformParams.putBoolean("IS_INPUTVIEW", false);

			if (type.equals("MEETINGNOTICE")) {
				// The meeting demo build opens MeetingActivity, not editable, and returns before
				// the XForm is opened.
				boolean flag = Project.DEMO_MEETING;
				if (flag) {
					Intent intent = new Intent(getActivity(),
							MeetingActivity.class);
					intent.putExtra("ID", dicID.getString("ID"));
					intent.putExtra("CANEDIT", false);
					startActivity(intent);
					return;
				} else {
					xformParams.putString("TYPE", "oa_meetnotice");
				}
			} else if (type.equals("NOTE")) {
				xformParams.putString("TYPE", "oa_note");
			} else if (type.equals("NOTICE")) {
				xformParams.putString("TYPE", "oa_notice");
			}
			XFormHelper.openXForm(getActivity(), xformParams);

		} else if (view.getId() == utils.getViewId(R.id.action_delete_all)) {
			// 批量删除按钮
			if (deleteNum == null || deleteNum.size() <= 0) {
				return;
			}

			// The list is reloaded before ids is built, and each id is put in front, so deleteNum
			// [a, b] gives "b,a,".
			loadData();
			ids = "";
			for (String id : deleteNum) {
				ids = id + "," + ids;
			}
			selectCount = selectCount - deleteNum.size();

		} else if (view.getId() == utils.getViewId(R.id.allCheckBox)) {
			// 全选按钮
			deleteNum.clear();
			if (isAllSelectCheckBox) {
				this.setCheckBox(null, false);
				isAllSelectCheckBox = false;
			} else {
				selectCount = 0;
				this.setCheckBox(null, true);
				isAllSelectCheckBox = true;
			}
			refreshCheckBoxNum(selectCount);
			listAdapter.notifyDataSetChanged();
		} else if (view.getId() == utils.getViewId(R.id.itemCheckBox)) {
			// 选择框的选中事件产生的操作
			CheckBox checkBox = (CheckBox) view;
			checkBox.setChecked(checkBox.isChecked());
			// The checkbox tag holds the row id as a string, the same form stored in deleteNum.
			this.setCheckBox((String) checkBox.getTag(), checkBox.isChecked());
			refreshCheckBoxNum(selectCount);
		} else {
			// A click on any other view leaves selection mode.
			this.hideCheckBox();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// 不管当前点击的是哪条记录都设置为不选中
		this.setCheckBox(null, false);
		// A long press on any row enters selection mode with nothing selected and the title
		// showing "已选定0个".
		isHaveCheckBox = true;
		listAdapter.notifyDataSetChanged();

		resetTitleBar();

		selectCount = 0;
		deleteNum.clear();
		// 显示当前选择数
		refreshCheckBoxNum(selectCount);

		return true;
	}

	/**
	 * 设置 CheckBox
	 * 
	 * @param itemId
	 *            主键ID
	 * @param isChecked
	 *            是否选中
	 */
	public void setCheckBox(String itemId, boolean isChecked) {
		// null表示全选或反选
		try {
			// A non-null id changes just the first matching row and returns; unchecking it also
			// clears the select-all state.
			if (itemId != null) {
				for (int i = 0; i < list.size(); i++) {
					if (("" + list.get(i).get("id")).equals(itemId)) {
						list.get(i).put("isChecked", isChecked);
						if (isChecked) {
							// 选中时加一
							selectCount++;
							deleteNum.add(itemId);
						} else {
							// 未选中减一
							selectCount--;
							deleteNum.remove(itemId);
							isAllSelectCheckBox = isChecked;
							allCheckBox.setChecked(isChecked);
						}
						return;
					}
				}
			} else {
				// With a null id, every row is set; when unchecking, the count is lowered once per
				// row but never below 0, and each row's id is removed from deleteNum.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("isChecked", isChecked);
					if (isChecked) {
						selectCount++;
						deleteNum.add(list.get(i).get("id") + "");
					} else {
						selectCount--;
						if (selectCount < 0) {
							selectCount = 0;
						}
						for (int j = 0; j < deleteNum.size(); j++) {
							if (("" + list.get(i).get("id"))
									.equals(deleteNum.get(j))) {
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

	private void resetTitleBar() {
		// 保证返回键和选项停岗互斥
		if (isHaveCheckBox) {
			backView.setClickable(false);
			backButton.setVisibility(View.GONE);
			actionSearch.setVisibility(View.GONE);
			refreshCheckBoxNum(selectCount);

			allCheckBox.setVisibility(View.VISIBLE);
			setImage.setVisibility(View.VISIBLE);
			deleteImage.setVisibility(View.VISIBLE);
		} else {
			// Leaving selection mode restores the title for the current type.
			backButton.setVisibility(View.VISIBLE);
			actionSearch.setVisibility(View.VISIBLE);
			titleTextView.setText(utils.getStringId(R.string.title_history));
			if ("MEETINGNOTICE".equals(type)) {
				titleTextView.setText("会议通知");
			} else if ("NOTE".equals(type)) {
				titleTextView.setText("便笺");
			} else if ("NOTICE".equals(type)) {
				titleTextView.setText("公告");
			}

			allCheckBox.setVisibility(View.GONE);
			setImage.setVisibility(View.GONE);
			deleteImage.setVisibility(View.GONE);
			backView.setClickable(true);
		}
	}

	public void refreshCheckBoxNum(int num) {
		titleTextView.setText("已选定" + num + "个");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's tag holds the JSONObject passed to openFile.
		JSONObject jsonObject = (JSONObject) view.getTag();
		openFile(jsonObject);
	}

	private void openFile(JSONObject jsonObject) {
	}

	/**
	 * 重新加载数据
	 */
	public void loadData() {
		// Reloading from page 0 also clears selectCount, and the title then shows that count.
		refresh();
		refreshCheckBoxNum(selectCount);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Each text change stores the new search key and reloads from the first page.
		if (s != null) {
			key = s.toString();
			sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
