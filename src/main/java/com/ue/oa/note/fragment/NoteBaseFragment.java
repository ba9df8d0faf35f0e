/*
 * Shared pull-to-refresh list of notes for the note box screens. Subclasses choose a box by
 * setting actionValue and the isSpam, isFinish, isReply and isForward flags. onRefresh and
 * onLoadMore fetch a page through EzwebClient.getNote with that action and the current search key.
 * onRefreshed replaces the jsonObjects list the adapter shows, and onLoadMored appends to it.
 * Checkbox taps keep emailIdList as the ticked note ids and report the count to NoteBoxActivity.
 * Tapping a row opens NoteReadActivity with every listed id.
 */
package com.ue.oa.note.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.note.activity.NoteBoxActivity;
import com.ue.oa.note.activity.NoteReadActivity;
import com.ue.oa.note.adapter.NoteBaseAdapter;
import com.ue.oa.note.entity.NoteStatus;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.util.ArrayHelper;

public class NoteBaseFragment extends PullListFragment implements
		View.OnLongClickListener, View.OnClickListener, TextWatcher {

	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Action values sent to getNote to choose a box; subclasses copy one into actionValue.
	 */
	public static final String ACTION_VALUE_INBOX = "recevieListView";
	public static final String ACTION_VALUE_SENT = "toBoxListView";
	public static final String ACTION_VALUE_DRAFT = "draft";
	public static final String ACTION_VALUE_SPAM = "spam";

	protected View parentView;
	protected NoteBoxActivity activity;

	private View blankPage;

	protected TaskQueueExecutor taskQueue = TaskQueueExecutor.getInstance();

	public boolean showCheckBox = false;
	/**
	 * Ids of the ticked notes, in tap order; every reload clears it.
	 */
	protected List<String> emailIdList = new ArrayList<String>();
	protected JSONArray array = null;
	protected JSONArray moreList = null;
	protected boolean isSpam = false; // 垃圾短信
	protected boolean isReply = false;
	protected boolean isFinish = false;
	protected boolean isForward = false;
	protected String actionValue = "";
	/**
	 * Rows backing the adapter. It is the same list object given to NoteBaseAdapter, so rows are
	 * changed in place and then notifyDataSetChanged is called.
	 */
	protected List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
	/**
	 * Current search text passed to getNote; it is null until the search box changes.
	 */
	protected String key;

	public NoteBaseFragment() {
		super(utils.getLayoutId(R.layout.note_inbox),
				utils.getViewId(R.id.listView),
				utils.getDrawableId(R.drawable.progress_circular));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		if (getActivity() != null) {
			// Handlers below call methods on activity, so the hosting activity must be a
			// NoteBoxActivity.
			activity = (NoteBoxActivity) getActivity();
		}

		initView();
		return parentView;
	}

	private void initView(){
		blankPage = parentView.findViewById(utils.getViewId(R.id.blank_page));
		listAdapter = new NoteBaseAdapter(NoteBaseFragment.this, jsonObjects);
		pullListView.setDividerHeight(10);
		pullListView.setAdapter(listAdapter);
		EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		// The blank page shows whenever the adapter has no rows.
		pullListView.setEmptyView(blankPage);
	}
	@Override
	public boolean onLongClick(View v) {
		// Consumes long presses so that they trigger nothing further.
		return true;
	}

	@Override
	public void onClick(View v) {
		// A checkbox's tag holds its row position. The row's "isChecked" string is set to "true"
		// or "false" for the adapter, and its id is added to or removed from emailIdList.
		if (v.getId() == utils.getViewId(R.id.itemCheckBox)) {
			int position = (Integer) v.getTag();
			JSONObject jsonObj = jsonObjects.get(position);
			String emailId = JSONHelper.getString(jsonObj, "id");
			if (((CheckBox) v).isChecked()) {
				JSONHelper.put(jsonObj, "isChecked", "true");
				jsonObjects.set(position, jsonObj);
				emailIdList.add(emailId);
			} else {
				for (int i = 0; i < emailIdList.size(); i++) {
					if (v.getTag().toString() != null
							&& emailIdList.get(i) != null) {
						if (emailId.equals(emailIdList.get(i))) {
							emailIdList.remove(i);
							JSONHelper.put(jsonObj, "isChecked", "false");
							jsonObjects.set(position, jsonObj);
						}
					}
				}
			}
			listAdapter.notifyDataSetChanged();
			if (emailIdList != null) {
				boolean isAll = false;
				// Select-all state is only a count match; for example, 3 ticked of 3 rows reports
				// true.
				if (emailIdList.size() == jsonObjects.size()) {
					isAll = true;
				}
				activity.setNumText(emailIdList, "已选择"
						+ emailIdList.size() + "个", isAll);
			}

		} else if (v.getId() == utils.getViewId(R.id.itemsContent)) {
			// Row content views carry a NoteStatus tag giving the row index and its flags.
			NoteStatus status = (NoteStatus) v.getTag();
			setId(status);
		}
	}

	/**
	 * 获取所有短信id跳转至短信正文查看模块
	 * 
	 * @param status
	 */
	private void setId(NoteStatus status) {
		// All ids are sent in list order so the reader can move between notes, with INDEX pointing
		// at the tapped one. The per-row finished and reply flags pass through only when this box
		// enables them; otherwise false is sent.
		if (status != null) {
			if(getActivity() != null){
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < jsonObjects.size(); i++) {
					String noteId = JSONHelper.getString(jsonObjects.get(i), "id");
					list.add(noteId);
				}
				Intent intent = new Intent();
				intent.putExtra("INDEX", status.getIndex());
				intent.putStringArrayListExtra("NOTE_ID_LIST", list);
				intent.putExtra("IS_SPAM", isSpam);
				if (isFinish) {
					intent.putExtra("IS_FINISH", status.isFinish());
				} else {
					intent.putExtra("IS_FINISH", false);
				}
				if (isReply) {
					intent.putExtra("IS_REPLY", status.isReply());
				} else {
					intent.putExtra("IS_REPLY", false);
				}
				intent.putExtra("IS_FORWARD", isForward);
				intent.setClass(getActivity(), NoteReadActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Rebuilds the selection from scratch: it clears the selection and marks every row. When
	 * selecting, it re-adds each row's id, so the count equals the row total.
	 */
	public void allChecked(boolean isChecked) {
		emailIdList.clear();
		batchChangeIsChecked(isChecked + "");
		listAdapter.notifyDataSetChanged();
		if (isChecked) {
			int emailCount = jsonObjects.size();
			for (int i = 0; i < jsonObjects.size(); i++) {
				String id = JSONHelper.getString(jsonObjects.get(i), "id");
				emailIdList.add(id);
			}
			activity.setNumText(emailIdList, "已选择" + emailCount + "个", true);
		} else {
			activity.setNumText(emailIdList, "已选择0个", false);
		}
	}

	/**
	 * Writes the flag as the string "true" or "false" into every row.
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
		this.showCheckBox = false;
		batchChangeIsChecked("false");
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Returning to the screen leaves selection mode and hides the selection views, then
		// reloads the list before the superclass resumes.
		if (listAdapter != null) {
			if (showCheckBox) {
				showCheckBox = false;
				activity.hideView();
				listAdapter.notifyDataSetChanged();
			}
		}
		myRefresh();
		super.onResume();
	}

	@Override
	protected void refresh() {
		// A refresh in selection mode drops the ticked ids and resets the counter, because the
		// rows are reloaded.
		if (showCheckBox) {
			emailIdList.clear();
			activity.setNumText(emailIdList, "已选择0个", false);
		}
		super.refresh();
	}

	/**
	 * Toggles the search bar between visible and gone.
	 */
	protected void searchBar() {

		View view = parentView.findViewById(utils.getViewId(R.id.search_bar));

		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRefresh() {
		// Fetching replaces the rows, so earlier selections are dropped.
		emailIdList.clear();
		array = EzwebClient.getNote(actionValue, getActivity(), key, pageIndex,
				limit);
	}

	@Override
	protected boolean onRefreshed() {
		activity.setNumText(emailIdList, "已选择0个", false);
		// A null result keeps the old rows; an empty one clears them and returns false. Load-more
		// is enabled only after a non-empty page is added.
		if (array != null) {
			if (jsonObjects != null) {
				jsonObjects.clear();
			}
			if (array.length() > 0) {
				if (ArrayHelper.add(jsonObjects, array)) {
					pullListView.setPullLoadEnable(true);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.getNote(actionValue, getActivity(), key,
				pageIndex, limit);
	}

	@Override
	protected boolean onLoadMored() {
		// Only a page of 1 to limit items is appended; an empty or null page shows the alert toast
		// and returns false.
		if (moreList != null && moreList.length() > 0
				&& moreList.length() <= limit) {
			if (ArrayHelper.add(jsonObjects, moreList)) {
				return true;
			}
		} else {
			SystemUtils.showToast(getActivity(), utils.getStringId(R.string.alert_title));
			return false;
		}
		return false;
	}

	/**
	 * Calls the superclass refresh directly, skipping the selection reset in the override above.
	 */
	protected void myRefresh() {
		super.refresh();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit stores the full search text as key and reloads the list with it.
		if (s != null) {
			key = s.toString();
			myRefresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
