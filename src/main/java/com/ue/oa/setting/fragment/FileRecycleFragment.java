/*
 * Shows a searchable, pull-to-refresh list of recyclable documents and lets the user recycle one
 * after confirming. A background load (onRefresh/onLoadMore) stores the server's JSONArray in a
 * field, and the matching UI callback (onRefreshed/onLoadMored) copies it into list, which
 * FileRecycleListAdapter displays. Row views carry a Dictionary or JSONArray in their tag; onClick
 * reads that tag to open the form, toggle and lazily load comments, show attachments, add an
 * opinion or start a recycle. dicID is shared between clicks: the row clicked last is the one
 * recycle() acts on after the dialog.
 */
package com.ue.oa.setting.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.EzwebClient;
import com.ue.oa.flow.RecycleTaskItem;
import com.ue.oa.oa.adapter.FilesAttachmentAdapter;
import com.ue.oa.oa.adapter.FilesRecycleOpinionAttachmentAdapter;
import com.ue.oa.setting.adapter.FileRecycleCommentAdapter;
import com.ue.oa.setting.adapter.FileRecycleListAdapter;
import com.ue.oa.task.SaveOpinionTask;
import com.ue.oa.task.SetFocusTask;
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
import xsf.Value;
import xsf.util.ArrayHelper;

public class FileRecycleFragment extends PullListFragment implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
	private static ResourceUtils utils = ResourceUtils.getInstance();

	private View parentView;

	/**
	 * Current search text, taken from the search box on each edit; it stays null until the user
	 * types and is sent with every page request.
	 */
	private String key = null;

	/**
	 * The single backing list of the list adapter; it is created in the constructor and mutated in
	 * place, never replaced, so the adapter keeps seeing it.
	 */
	private List<JSONObject> list = null;

	/**
	 * Result of the last refresh, written on the background side and consumed by onRefreshed.
	 */
	private JSONArray newList = null;

	private JSONArray moreList = null;

	private View permissionPage;

	private View attachmentView;

	private View opinionAttachmentView;

	private FilesAttachmentAdapter filesAttachmentAdapter;

	/**
	 * Tag of the row clicked last; recycle() later turns it into the form bundle, so any click in
	 * between changes which document is recycled.
	 */
	private Dictionary dicID;

	/**
	 * Row whose opinion input is open; kept separately so the send button still saves against that
	 * row even if dicID changes meanwhile.
	 */
	private Dictionary opinionDicID;

	private InputView inputView;

	private EditText inputMessageEditText;

	/**
	 * Comment list being filled by loadData; comment tasks reset it to their own target before
	 * loading.
	 */
	private ListView listView;

	private List<JSONObject> commentList = null;

	public TextView titleTextView;

	private LinearLayout listParentsView;

	/**
	 * False until the first onResume, and cleared again when an attachment is opened, so those
	 * returns do not reload the list.
	 */
	private boolean refreshFlag = false;

	@SuppressWarnings("unchecked")
	public FileRecycleFragment() {
		super(utils.getLayoutId(R.layout.file_pull_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));

		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// A refresh always restarts at the first page, with the current search key as filter.
		pageIndex = 0;

		newList = EzwebClient.getFileRecycle(getActivity(), key, pageIndex,
				limit);
	}

	@Override
	protected boolean onRefreshed() {
		boolean flag = true;
		// The list is cleared before inspecting the result, so a failed or empty fetch never
		// leaves stale rows behind.
		sendInThread(2);
		list.clear();
		if (newList != null && newList.length() > 0) {
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				return flag;

			}
		} else {
			// An empty result becomes one placeholder row and disables pull-to-load, since there
			// is nothing further to page through.
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
			return false;

		}
		// Reached when newList is non-empty but ArrayHelper.add reports nothing added; the method
		// returns true only when rows were added.
		return false;

	}

	@Override
	protected void onLoadMore() {
		// Uses pageIndex as it stands; this method does not advance it.
		moreList = EzwebClient.getFileRecycle(getActivity(), key, pageIndex,
				limit);

	}

	@Override
	protected boolean onLoadMored() {
		boolean flag = false;
		// A page is accepted only if it has between 1 and limit entries; for example with limit
		// 10, 0 or 11 entries show the toast and add nothing.
		if (moreList != null && moreList.length() > 0
				&& moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				flag = true;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();

		}
		return flag;

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		titleTextView = (TextView) parentView.findViewById(utils
				.getViewId(R.id.txt_title));
		titleTextView.setText("文件回收");
		attachmentView = parentView.findViewById(utils
				.getViewId(R.id.attachment));
		opinionAttachmentView = parentView.findViewById(utils
				.getViewId(R.id.opinion_attachment));
		permissionPage = parentView.findViewById(utils
				.getViewId(R.id.permission_page));
		attachmentView.setOnClickListener(this);
		opinionAttachmentView.setOnClickListener(this);
		View backView = parentView.findViewById(utils.getViewId(R.id.back));
		backView.setOnClickListener(this);
		ImageButton imageButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);
		EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		// The adapter wraps the shared list field, so later ArrayHelper.add calls on list show up
		// after notifyDataSetChanged.
		pullListView.setDividerHeight(10);
		listAdapter = new FileRecycleListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		listParentsView = (LinearLayout) parentView
				.findViewById(utils.getViewId(R.id.list_parents_view));
		inputView = (InputView) parentView.findViewById(utils
				.getViewId(R.id.input_view));
		ImageButton sendMessageBtn = (ImageButton) inputView
				.findViewById(utils.getViewId(R.id.view_command_sendmsg));
		sendMessageBtn.setOnClickListener(this);
		inputMessageEditText = (EditText) inputView.findViewById(utils
				.getViewId(R.id.view_input_message));
		// Called last, once listParentsView has been looked up, because the layout listener reads
		// its size.
		setBlankViewHeight();
		return parentView;
	}

	private void setBlankViewHeight() {
		// The height is unknown until layout, so it is read in the first global layout pass.
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Removing itself first makes the measurement run only once, not on every later
				// layout pass.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();
				((FileRecycleListAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight "+blankViewHeight);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; the per-row views all share this listener and pass their data
		// through the view tag.
		if (view.getId() == utils.getViewId(R.id.moreButton)) {
			Button button = (Button) view;
			dicID = (Dictionary) button.getTag();
			listView = (ListView) dicID.get("listView");
			if (listView.getVisibility() == View.VISIBLE) {
				button.setText("展开剩余意见...");
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				button.setText("收起剩余意见...");
				// A null tag means comments were never loaded; loadData sets the tag, so
				// collapsing and re-expanding does not fetch again.
				if (listView.getTag() == null) {
					taskQueue.execute(newCommentTaskItem(dicID, listView));
				}
			}
		} else if (view.getId() == utils.getViewId(R.id.attentionView)) {
			dicID = (Dictionary) view.getTag();
			SetFocusTask focusTask = new SetFocusTask(this, dicID, list,
					listAdapter, null);
			taskQueue.execute(focusTask);

		} else if (view.getId() == utils.getViewId(R.id.itemsContent)) {
			dicID = (Dictionary) view.getTag();
			// The row dictionary becomes the form arguments, and the flags below open the form
			// read-only with sending disabled.
			Bundle xformParams = Utils.dict2Bundle(dicID);

			xformParams.putBoolean("IS_DELAY_ENABLE", true);
			xformParams.putBoolean("IS_SEND_ENABLE", false);
			xformParams.putBoolean("IS_UPLOAD_ENABLE", true);
			xformParams.putBoolean("IS_INPUTVIEW", false);
			xformParams.putBoolean("READ_ONLY", true);
			xformParams.putBoolean("IS_OPINION_VISIBLE", true);
			XFormHelper.openXForm(getActivity(), xformParams);
		} else if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showAttachmentView(view);
		} else if (view.getId() == utils.getViewId(R.id.commentAttachmentIcon)) {
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showOpinionAttachmentView(view);
		} else if (view.getId() == utils
				.getViewId(R.id.opinionView)) {
			// The opinion view toggles the input bar; opening it clears the old text and focuses
			// the field for the chosen row.
			if (inputView.getVisibility() == View.VISIBLE) {
				inputView.setVisibility(View.GONE);
			} else {
				dicID = (Dictionary) view.getTag();
				opinionDicID = dicID;
				inputView.setVisibility(View.VISIBLE);
				inputMessageEditText.setText("");
				inputMessageEditText.setFocusable(true);
				inputMessageEditText.requestFocus();
			}
		} else if (view.getId() == utils
				.getViewId(R.id.view_command_sendmsg)) {
			// Empty text is rejected here, so SaveOpinionTask only runs with some content.
			if (inputMessageEditText.getText().toString().isEmpty()) {
				Toast.makeText(getActivity(), "意见不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// opinionDicID is the item whose opinionView click opened the input.
				SaveOpinionTask saveOpinionTask = new SaveOpinionTask(opinionDicID,
						inputMessageEditText, this, null);
				taskQueue.execute(saveOpinionTask);
			}
		} else if (view.getId() == utils.getViewId(R.id.attachment)) {
			attachmentView.setVisibility(View.GONE);
		} else if (view.getId() == utils
				.getViewId(R.id.opinion_attachment)) {
			opinionAttachmentView.setVisibility(View.GONE);
		} else if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		} else if (view.getId() == utils.getViewId(R.id.action_search)) {
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			if(searchBar.getVisibility() == View.VISIBLE){
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == utils.getViewId(R.id.sendView)) {
			dicID = (Dictionary) view.getTag();
			// Recycling waits for the dialog; dicID keeps the row so the positive button can act
			// on it.
			myAlertDialog();
		}
	}

	private void recycle() {
		// Builds the bundle from whichever row dicID holds when the user confirms.
		Bundle xformParams = Utils.dict2Bundle(dicID);
		sendInThread(1);
		RecycleTaskItem recycleTask = new RecycleTaskItem(this, xformParams);
		taskQueue.execute(recycleTask);

	}

	private void showOpinionAttachmentView(View view) {
		opinionAttachmentView.setVisibility(View.VISIBLE);
		ListView attachmentListView = (ListView) opinionAttachmentView
				.findViewById(utils.getViewId(R.id.opinionattachmentListView));
		attachmentListView.setOnItemClickListener(this);
		attachmentListView.setDividerHeight(0);
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		// The tag of the clicked icon holds the opinion's attachment JSONArray; each call builds a
		// new adapter from it.
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
		FilesRecycleOpinionAttachmentAdapter recycleOpinionAttachmentAdapter = new FilesRecycleOpinionAttachmentAdapter(
				this, attachmentList);
		attachmentListView.setAdapter(recycleOpinionAttachmentAdapter);

	}

	/**
	 * Each task keeps the row and the listView of the click that queued it.
	 */
	private TaskItem newCommentTaskItem(final Dictionary dic, final ListView target) {
		// The task fetches all comments for the row's info_id and pid off the UI thread and passes
		// them to loadData in update.
		return new TaskItem() {
		JSONArray array = null;

		@Override
		public void doing() {
			String infoId = dic.getString("info_id");
			String pid = dic.getString("pid");

			array = EzwebClient.getFilesComment(getActivity(), infoId, pid, 0,
					0, null);
		}

		@Override
		public void update(Result result) {
			// Resets the shared listView field to this task's target first, because another
			// comment click may have changed it while the fetch ran.
			listView = target;
			loadData(array);
		}
	};
	}

	/**
	 * Writes into the listView field, so callers must set it first; empty or null results only
	 * show a toast and leave the tag null so a later expand retries.
	 */
	public void loadData(JSONArray array) {
		if ((array != null) && (array.length() > 0)) {
			commentList = new ArrayList<JSONObject>();
			ArrayHelper.add(commentList, array);
			FileRecycleCommentAdapter fileRecycleCommentAdapter = new FileRecycleCommentAdapter(
					this, commentList);
			listView.setAdapter(fileRecycleCommentAdapter);
			listView.setTag(commentList);
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 展示附件列表
	 */
	public void showAttachmentView(View view) {
		attachmentView.setVisibility(View.VISIBLE);
		ExpandableListView attachmentListView = (ExpandableListView) attachmentView
				.findViewById(utils.getViewId(R.id.attachmentListView));
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
		// Rows the user may not view are removed before the adapter is built; if none remain,
		// dealData has already shown the permission page.
		attachmentList = dealData(attachmentList);
		if(attachmentList!=null&&attachmentList.size()!=0){
			filesAttachmentAdapter = new FilesAttachmentAdapter(false,
					getActivity(), attachmentList, null,null);
			attachmentListView.setAdapter(filesAttachmentAdapter);
			// Every group is expanded so all attachments are visible without extra taps.
			for (int i = 0; i < filesAttachmentAdapter.getGroupCount(); i++)
				attachmentListView.expandGroup(i);
			attachmentListView.setOnChildClickListener(this);
		}
		
	}
	
	/**
	 * Drops entries whose canShow is 0 and shows the permission page when nothing is left; the
	 * passed list is changed in place and returned.
	 */
	private List<JSONObject> dealData(List<JSONObject> list)
	{
		List<String> note = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
		boolean can = (JSONHelper.getInt(list.get(i), "canShow")==0)?true:false;
		if(can)
		{
			note.add(""+i);
		}
	}
		// Indices are collected in ascending order and removed from last to first so earlier
		// removals do not shift later ones; for example with hidden items at 1 and 3 of four,
		// index 3 goes first, then 1, leaving items 0 and 2.
		for(int i=note.size();i>0;i--)
		{
			int temp = Value.getInt(note.get(i-1));
			list.remove(temp);
		}
		if(list.size()==0)
		{
			permissionPage.setVisibility(View.VISIBLE);
		}
		else
		{
			permissionPage.setVisibility(View.GONE);
		}
		return list;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Opening a file leaves the fragment; clearing the flag keeps the next onResume from
		// reloading the list.
		refreshFlag = false;
		JSONObject jsonObject = (JSONObject) filesAttachmentAdapter.getChild(
				groupPosition, childPosition);
		String title = JSONHelper.getString(jsonObject, "title");
		EzwebClient.openAttachmentFile(title, jsonObject, getActivity(), null,
				null);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each opinion attachment row carries its JSONObject in its tag; its title is passed along
		// when opening the file.
		JSONObject jsonObject = (JSONObject) view.getTag();
		String title = JSONHelper.getString(jsonObject, "title");
		EzwebClient.openOpinionFile(title, jsonObject, getActivity(), null);

	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onResume() {
		// The first resume skips the refresh and only sets the flag; later resumes reload the
		// list.
		if (refreshFlag) {
			refresh();
		}
		refreshFlag = true;
		super.onResume();
	}

	private void myAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("提示");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recycle();

			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.setMessage("是否回收?");
		dialog.create();
		dialog.show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null) {
			// Each edit of the search box resets the key and reloads from the first page through
			// refresh.
			key = s.toString();
			sendInThread(1);
			refresh();
		}
	  
	}
	
	@Override
	public void afterTextChanged(Editable s) {

	}
	

}
