/*
 * Shows one mailbox's emails from the local database in a pull-to-refresh list, filtered by the
 * typeKey/typeValue pair that each subclass sets and by the search text in key. Loading is split
 * into fetch and apply steps: getDataByLocal and onLoadMore query EmailDAO into array and
 * moreList, then setDataToList and onLoadMored copy those rows into jsonObjects, which
 * EmailBaseAdapter renders. A long click turns on selection mode. Checkbox clicks then keep
 * emailIdList and each row's "isChecked" value in step, and report the count to the host
 * EmailBoxActivity. Tapping a row's content opens the compose screen for drafts and the reader for
 * every other box.
 */
package com.ue.oa.email.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.email.activity.EmailBoxActivity;
import com.ue.oa.email.activity.EmailComposeActivity;
import com.ue.oa.email.activity.EmailReadActivity;
import com.ue.oa.email.adapter.EmailBaseAdapter;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.LogUtils;
import com.ue.oa.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Value;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class EmailBaseFragment extends PullListFragment implements View.OnLongClickListener, View.OnClickListener, TextWatcher {

	/**
	 * Shared lookup that resolves the layout, view, drawable and string ids used throughout the
	 * class.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	protected EmailBoxActivity activity;

	/**
	 * Current search text, passed as the filter to every dao query; it is null until the search
	 * box first changes.
	 */
	protected String key;

	protected View parentView;
	protected TaskQueueExecutor taskQueue = TaskQueueExecutor.getInstance();
	/**
	 * True while multi-select is active: set by the first long click, and cleared by hideCheckBox
	 * or onResume.
	 */
	public boolean showCheckBox = false;

	/**
	 * Ids of the checked rows, kept in step with the "isChecked" value stored on each row object.
	 */
	protected List<String> emailIdList = new ArrayList<String>();
	/**
	 * Page most recently read by getDataByLocal; a null dao result leaves the previous value in
	 * place.
	 */
	protected JSONArray array = null;
	/**
	 * Next page read by onLoadMore, waiting for onLoadMored to append it.
	 */
	protected JSONArray moreList = null;
	/**
	 * 该邮件是否为垃圾邮件
	 */
	protected boolean isSpam = false;
	/**
	 * 该属性代表邮件的类型key，例如收件箱是“TYPE”，重点邮件是“IS_FOCUS”
	 */
	protected String typeKey = "";
	/**
	 * 该属性代表邮件的类型值，例如".TYPE"="INBOX"收件箱，".TYPE"="DRAFT"草稿箱，".IS_FOCUS"="1"重点邮件
	 */
	protected String typeValue = "";
	/**
	 * Container whose measured height is handed to the adapter for the blank placeholder row.
	 */
	private LinearLayout listParentsView;
	/**
	 * 邮件数据库操作类
	 */
	private EmailDAO dao = new EmailDAO(getActivity());

	/**
	 * 数据集合
	 */
	protected List<JSONObject> jsonObjects = new ArrayList<JSONObject>();

	public EmailBaseFragment() {
		// Gives PullListFragment the layout, the id of its list view and the progress drawable.
		super(utils.getLayoutId(R.layout.email_inbox), utils.getViewId(R.id.listView), utils.getDrawableId(R.drawable.progress_circular));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call inflates the layout and creates pullListView, so it must run before the
		// adapter is attached.
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		if (getActivity() != null) {
			// The host must be an EmailBoxActivity, because any other host makes this cast throw.
			activity = (EmailBoxActivity) getActivity();
		}
		listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		listAdapter = new EmailBaseAdapter(this, jsonObjects);
		pullListView.setDividerHeight(10);
		pullListView.setAdapter(listAdapter);
		EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
		// Each keystroke reaches onTextChanged, which reruns the query.
		searchText.addTextChangedListener(this);
		// 设置空白view的高度
		setBlankViewHeight();
		return parentView;
	}

	/**
	 * 获取列表父布局的宽高，设置空白view的高度
	 */
	private void setBlankViewHeight() {
		// The height is only known after layout, so it is read in a global-layout callback.
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the height is measured and passed to the adapter
				// only once.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int screenWidth = listParentsView.getWidth();
				((EmailBaseAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
			}
		});
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the first long click enters selection mode and starts with an empty selection;
		// later long clicks change nothing.
		if (!showCheckBox) {
			emailIdList.clear();
			showCheckBox = true;
			listAdapter.notifyDataSetChanged();
			if (activity != null) {
				activity.setNumText(emailIdList, "已选择0个", false);
				activity.hideView();
			}
		}
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.itemCheckBox)) {
			// The checkbox tag holds the row's position in jsonObjects.
			int position = (Integer) v.getTag();
			JSONObject jsonObj = jsonObjects.get(position);
			String emailId = JSONHelper.getString(jsonObj, "emailId");
			if (((CheckBox) v).isChecked()) {// 如果选中
				JSONHelper.put(jsonObj, "isChecked", "true");
				jsonObjects.set(position, jsonObj);
				emailIdList.add(emailId);
			} else {// 移除该选择的明细,并刷新listView
				// Unchecking drops the row's id from emailIdList and stores "false" on the row.
				for (int i = 0; i < emailIdList.size(); i++) {
					if (v.getTag().toString() != null && emailIdList.get(i) != null && emailId.equals(emailIdList.get(i))) {
						emailIdList.remove(i);
						JSONHelper.put(jsonObj, "isChecked", "false");
						jsonObjects.set(position, jsonObj);
					}
				}
			}
			System.out.println("==============emailId:" + emailIdList);
			// 刷新listView数据
			listAdapter.notifyDataSetChanged();
			if (emailIdList != null) {
				boolean isAll = false;
				// The footer's select-all state is set only when every row is checked, e.g. 3 of 3
				// rows gives "已选择3个" with isAll true.
				if (emailIdList.size() == jsonObjects.size()) {
					isAll = true;
				}
				if (activity != null) {
					activity.setNumText(emailIdList, "已选择" + emailIdList.size() + "个", isAll);
				}
			}
		} else if (v.getId() == utils.getViewId(R.id.emailContent)) {
			// The content view's tag carries the email id.
			String object = Value.getString(v.getTag());
			setId(object);
		}
	}

	private void setId(String id) {
		if (StringHelper.isNotNullAndEmpty(id) && getActivity() != null) {
			// Sends the ids of all loaded rows, in display order, along with the tapped id and the
			// box flags.
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonObjects.size(); i++) {
				String emailId = JSONHelper.getString(jsonObjects.get(i), "emailId");
				list.add(emailId);
			}
			Intent intent = new Intent();
			intent.putExtra("MAIL_ID", id);
			intent.putStringArrayListExtra("MAIL_ID_LIST", list);
			intent.putExtra("IS_SPAM", isSpam);
			intent.putExtra("TYPE_VALUE", typeValue);
			// Drafts reopen in the compose screen; every other box opens in the reader.
			if ("DRAFT".equals(typeValue)) {
				intent.setClass(getActivity(), EmailComposeActivity.class);
			} else {
				intent.setClass(getActivity(), EmailReadActivity.class);
			}
			startActivity(intent);
		}
	}

	/**
	 * Rebuilds the selection from scratch: checking all adds every row's id, e.g. 5 rows gives
	 * "已选择5个", and unchecking leaves the list empty.
	 */
	public void allChecked(boolean isChecked) {
		emailIdList.clear();
		batchChangeIsChecked(isChecked + "");
		listAdapter.notifyDataSetChanged();
		if (isChecked) {
			int emailCount = jsonObjects.size();
			for (int i = 0; i < jsonObjects.size(); i++) {
				String id = JSONHelper.getString(jsonObjects.get(i), "emailId");
				emailIdList.add(id);
			}
			if (activity != null) {
				activity.setNumText(emailIdList, "已选择" + emailCount + "个", true);
			}
		} else {
			if (activity != null) {
				activity.setNumText(emailIdList, "已选择0个", false);
			}
		}
	}

	/**
	 * The flag is stored as the string "true" or "false", the same values that onClick writes.
	 */
	private void batchChangeIsChecked(String isChecked) {
		for (int i = 0; i < jsonObjects.size(); i++) {
			JSONObject object = jsonObjects.get(i);
			JSONHelper.put(object, "isChecked", isChecked);
			jsonObjects.set(i, object);
		}
		listAdapter.notifyDataSetChanged();
	}

	public void hideCheckBox() {
		showCheckBox = false;
		batchChangeIsChecked("false");
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Coming back to the fragment leaves selection mode before the data is reloaded.
		if (listAdapter != null && showCheckBox) {
			showCheckBox = false;
			if (activity != null) {
				activity.hideView();
			}
			listAdapter.notifyDataSetChanged();
		}
		myRefresh();
		super.onResume();
	}

	@Override
	protected void refresh() {
		// The selection is reset, because the rows it points to are about to be replaced.
		if (showCheckBox) {
			emailIdList.clear();
			if (activity != null) {
				activity.setNumText(emailIdList, "已选择0个", false);
			}
		}
		if (listAdapter != null) {
			// Rows are cleared before the reload so old entries do not remain.
			jsonObjects.clear();
			myRefresh();
		}
		super.refresh();
	}

	/**
	 * 显示搜索邮件的搜索框
	 */
	protected void searchBar() {
		View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
		if (searchBar.getVisibility() == View.VISIBLE) {
			searchBar.setVisibility(View.GONE);
		} else {
			searchBar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onRefresh() {
		// Restarts paging from the first page and drops the selection.
		pageIndex = 0;
		emailIdList.clear();
		getDataByLocal();
	}

	protected void getDataByLocal() {
		// pageIndex and limit come from PullListFragment and choose which page of this box is
		// read.
		List<Email> list = dao.getBoxsByType(typeKey, typeValue, key, pageIndex, limit);
		if (list != null) {
			JSONObject object = EmailUtils.getContent(list);
			if (object != null) {
				array = JSONHelper.getJSONArray(object, "row");
			}
		}
	}

	/**
	 * 将数据放进适配器中
	 */
	protected boolean setDataToList() {
		// Returns false without changing anything if the activity, the list view or the adapter is
		// missing.
		if ((activity != null) && (pullListView != null) && (listAdapter != null)) {
			activity.setNumText(emailIdList, "已选择0个", false);
			// With no page at all, a blank placeholder row is appended without clearing the list
			// first, and load-more is turned off.
			if (array == null) {
				jsonObjects.add(JsonUtils.getBlankViewJsonObject());
				pullListView.setPullLoadEnable(false);
				listAdapter.notifyDataSetChanged();
				return true;
			}
			if (jsonObjects != null) {
				jsonObjects.clear();
			}
			// An empty page shows only the placeholder row and turns off load-more.
			if (array.length() <= 0) {
				jsonObjects.add(JsonUtils.getBlankViewJsonObject());
				pullListView.setPullLoadEnable(false);
				listAdapter.notifyDataSetChanged();
				return true;
			}
			// Load-more is turned on only when ArrayHelper.add reports that rows were added.
			if (ArrayHelper.add(jsonObjects, array)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean onRefreshed() {
		// The result of setDataToList is ignored, so this override always returns false.
		setDataToList();
		return false;
	}

	/**
	 * 加載更多邮件
	 */
	@Override
	protected void onLoadMore() {
		// Reads the page after pageIndex; pageIndex itself is not advanced here.
		List<Email> list = dao.getBoxsByType(typeKey, typeValue, key, pageIndex + 1, limit);
		if (list != null) {
			JSONObject object = EmailUtils.getContent(list);
			if (object != null) {
				moreList = JSONHelper.getJSONArray(object, "row");
			}
		}
	}

	/**
	 * 將更多的邮件放进适配器中。
	 */
	@Override
	protected boolean onLoadMored() {
		boolean result = false;
		// Only a page of 1 to limit rows is appended; a null, empty or oversized page shows the
		// alert_title toast instead.
		if (moreList != null && (moreList.length() > 0) && (moreList.length() <= limit)) {
			result = ArrayHelper.add(jsonObjects, moreList);
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
			} else {
				LogUtils.e("getActivity() is null");
			}
		}
		return result;
	}

	/**
	 * 自定义的刷新，重新加载本地数据并重绘控件。
	 */
	protected void myRefresh() {
		// A full reload from page 0 that rebinds the list and resets any selection.
		pageIndex = 0;
		getDataByLocal();
		setDataToList();
		if (showCheckBox) {
			emailIdList.clear();
			if (activity != null) {
				activity.setNumText(emailIdList, "已选择0个", false);
			}
		}
		listAdapter.notifyDataSetChanged();
		sendInThread(2);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change stores the new filter in key and reloads from page 0.
		if (s != null) {
			key = s.toString();
			sendInThread(1);
			myRefresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
