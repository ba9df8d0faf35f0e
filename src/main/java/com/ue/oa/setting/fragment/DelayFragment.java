/*
 * Shows a pull-to-refresh list of delayed files, fetched page by page from
 * EzwebClient.getFileDelay and filtered by the search text held in key. The base PullListFragment
 * drives the cycle: onRefresh or onLoadMore fetch into newList or moreList, then onRefreshed or
 * onLoadMored copy those pages into list, the adapter's backing data. A single onClick dispatches
 * clicks by view id: expanding a row's remaining comments, setting focus, opening a read-only
 * form, showing attachment overlays, writing opinions and moving a file to the inbox. Row data
 * reaches these handlers as Dictionary or JSONArray view tags, and the last tapped row is kept in
 * dicID or opinionDicID for the tasks that follow.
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
import com.ue.oa.oa.adapter.DelayOpinionAttachmentAdapter;
import com.ue.oa.oa.adapter.FilesAttachmentAdapter;
import com.ue.oa.setting.adapter.DelayCommentAdapter;
import com.ue.oa.setting.adapter.DelayListAdapter;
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

/**
 * This instance is passed to the adapters it builds and is set as the listener on buttons, the
 * search field and both attachment lists.
 */
public class DelayFragment extends PullListFragment implements
		View.OnClickListener, TextWatcher ,AdapterView.OnItemClickListener,ExpandableListView.OnChildClickListener {
	/**
	 * Every layout, view, string and drawable id is resolved through this shared helper before
	 * use.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Null until the first search edit; passed unchanged to every getFileDelay call.
	 */
	private String key = null;
	/**
	 * Shared with DelayListAdapter and SetFocusTask, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<JSONObject> list = null;
	/**
	 * Raw first page written by onRefresh and read by onRefreshed; moreList plays the same role
	 * for onLoadMore and onLoadMored.
	 */
	private JSONArray newList = null;
	private JSONArray moreList = null;

	private EditText inputMessageEditText;
	private InputView inputView;
	private ListView listView;
	/**
	 * Holds the tag of the last tapped row view; delayInbox reads its id from whatever this holds
	 * when the task runs.
	 */
	private Dictionary dicID;
	private Dictionary opinionDicID;
	private LinearLayout listParentsView;
	private View attachmentView;
	private View opinionAttachmentView;
	private FilesAttachmentAdapter filesAttachmentAdapter;
	private List<JSONObject> commentList = null;
	public TextView titleTextView;
	View parentView;
	/**
	 * False on the first resume so creation does not trigger a second refresh, then true;
	 * onChildClick clears it so returning from an opened attachment skips the refresh.
	 */
	private boolean refreshFlag =false;
	public DelayFragment() {
		super(utils.getLayoutId(R.layout.file_pull_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// Resets to the first page; limit is the page size supplied by the base class.
		pageIndex = 0;
		newList = EzwebClient.getFileDelay(getActivity(), key, pageIndex, limit);
	}

	@Override
	protected boolean onRefreshed() {
		// On an empty or null page a single blank placeholder object is added so the adapter draws
		// an empty row, and pull-to-load is switched off.
		this.list.clear();
		if (this.newList != null && this.newList.length() > 0) {
			// Returns true only when rows were added, which also re-enables loading more pages.
			if (ArrayHelper.add(this.list, newList)) {
				this.pullListView.setPullLoadEnable(true);
				this.listAdapter.notifyDataSetChanged();
				return true;
			}
		} else {
			list.add(JsonUtils.getBlankViewJsonObject());
			this.pullListView.setPullLoadEnable(false);
			this.listAdapter.notifyDataSetChanged();
			return false;
		}
		return false;
	}

	@Override
	protected void onLoadMore() {
		this.moreList = EzwebClient.getFileDelay(getActivity(), this.key, this.pageIndex, this.limit);
	}

	@Override
	protected boolean onLoadMored() {
		boolean loadMore = false;
		// A page is appended only when it is non-empty and no larger than limit; with limit 10, a
		// 0-row page shows the alert toast and returns false, a 10-row page is appended.
		if (this.moreList != null && this.moreList.length() > 0 && this.moreList.length() <= this.limit) {
			if (ArrayHelper.add(this.list, this.moreList)) {
				loadMore = true;
			} else {
				loadMore = false;
			}
		} else {
			Toast.makeText(getActivity(), utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
		return loadMore;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = super.onCreateView(inflater, container,
				savedInstanceState);
		titleTextView = (TextView) parentView
				.findViewById(utils.getViewId(R.id.txt_title));
		titleTextView
		.setText(utils.getStringId(R.string.title_file_delay));
		attachmentView = parentView.findViewById(utils
				.getViewId(R.id.attachment));
		opinionAttachmentView = parentView.findViewById(utils
				.getViewId(R.id.opinion_attachment));
		attachmentView.setOnClickListener(this);
		opinionAttachmentView.setOnClickListener(this);

		View backView = parentView.findViewById(utils
				.getViewId(R.id.back));
		backView.setOnClickListener(this);
		ImageButton imageButton = (ImageButton) parentView
				.findViewById(utils.getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);
		EditText searchText = (EditText) parentView.findViewById(utils
				.getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		this.pullListView.setDividerHeight(10);
		// The adapter gets this fragment so its row views can call back into onClick.
		this.listAdapter = new DelayListAdapter(this,this.list);
		this.pullListView.setAdapter(this.listAdapter);
		listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		inputView = (InputView) parentView.findViewById(utils.getViewId(R.id.input_view));
		ImageButton sendMessageBtn = (ImageButton) inputView.findViewById(utils.getViewId(R.id.view_command_sendmsg));
		sendMessageBtn.setOnClickListener(this);
		inputMessageEditText = (EditText) inputView.findViewById(utils.getViewId(R.id.view_input_message));
		// Height can only be read after layout, so it is deferred to a layout listener.
		setBlankViewHeight();
		return parentView;
	}

	private void setBlankViewHeight()
	{
		ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the callback runs only for the first layout; the measured
				// height is handed to the adapter for sizing the blank placeholder row.
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				listParentsView.getWidth();
				((DelayListAdapter) listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("==============blankViewHeight "+ blankViewHeight);
			}
		});
	}

	public void onClick(View view) {
		// The button's Dictionary tag carries its row's comment ListView under listView; comments
		// are fetched only while that list has no tag, which loadData sets after a successful
		// load.
		if(view.getId() == utils.getViewId(R.id.moreButton)){
			Button button = (Button) view;
			dicID = (Dictionary) button.getTag();
			listView = (ListView) dicID.get("listView");
			if (listView.getVisibility() == View.VISIBLE) {
				button.setText("展开剩余意见...");
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				button.setText("收起剩余意见...");
				if(listView.getTag() == null){
					taskQueue.execute(newCommentTaskItem(dicID, listView));
				}
			}
		}else if(view.getId() == utils
				.getViewId(R.id.attentionView)){
			dicID = (Dictionary) view.getTag();
			// The task gets list and listAdapter so it can update the row and redraw after the
			// call.
			SetFocusTask focusTask = new SetFocusTask(this, dicID, list,
					listAdapter, null);
			taskQueue.execute(focusTask);
		}else if(view.getId() == utils
				.getViewId(R.id.itemsContent)){
			dicID = (Dictionary) view.getTag();
			// The row dictionary becomes the form's Bundle, and the flags open it read-only with
			// delay, send, upload and opinion features on.
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("READ_ONLY",true);
			xformParams.putBoolean("IS_DELAY_ENABLE",true);
			xformParams.putBoolean("IS_SEND_ENABLE",true);
			xformParams.putBoolean("IS_UPLOAD_ENABLE",true);
			xformParams.putBoolean("IS_OPINION_VISIBLE",true);
			XFormHelper.openXForm(getActivity(), xformParams);
		}else if(view.getId() == utils
				.getViewId(R.id.itemsAttachmentIcon)){
			// The keyboard is hidden before the overlay appears; the row's JSONArray tag is read
			// again inside showAttachmentView.
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showAttachmentView(view);
		}else if(view.getId() == utils
				.getViewId(R.id.commentAttachmentIcon)){
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showOpinionAttachmentView(view);
		}else if (view.getId() == utils.getViewId(R.id.opinionView)) {
			// opinionDicID is set only when the input is opened. The send button then saves the opinion
			// against that row.
			if (inputView.getVisibility() == View.VISIBLE) {
				inputView.setVisibility(View.GONE);
			} else {
				opinionDicID = (Dictionary) view.getTag();
				inputView.setVisibility(View.VISIBLE);
				inputMessageEditText.setText("");
				inputMessageEditText.setFocusable(true);
				inputMessageEditText.requestFocus();
			}
		}else if (view.getId() == utils.getViewId(R.id.view_command_sendmsg)) {
			// Empty input only shows a toast; otherwise the text is saved against opinionDicID,
			// the row chosen when the input was opened.
			if(inputMessageEditText.getText().toString().isEmpty()){
				Toast.makeText(getActivity(), "意见不能为空", Toast.LENGTH_SHORT).show();
			}else{
				SaveOpinionTask saveOpinionTask = new SaveOpinionTask(opinionDicID, inputMessageEditText, this, null);
				taskQueue.execute(saveOpinionTask);
			}
		}else if(view.getId()== utils
				.getViewId(R.id.attachment)){
			// Tapping an overlay's own background hides it.
			attachmentView.setVisibility(View.GONE);
		}else if(view.getId()== utils.getViewId(R.id.opinion_attachment)){
			opinionAttachmentView.setVisibility(View.GONE);
		}else if(view.getId()== utils.getViewId(R.id.back)){
			getActivity().finish();
		}else if(view.getId()== utils.getViewId(R.id.action_search)){
			// Toggles the search bar; typing in it refreshes through onTextChanged.
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
		}else if(view.getId() == utils
				.getViewId(R.id.sendFileView)){
			dicID = (Dictionary) view.getTag();
			// The same delayInbox instance is queued on every tap and reads dicID set just above.
			taskQueue.execute(delayInbox);
		}
	}
	/**
	 * Fills the opinion attachment overlay with a flat list from the tapped view's JSONArray tag;
	 * item taps reach onItemClick.
	 */
	private void showOpinionAttachmentView(View view){
		opinionAttachmentView.setVisibility(View.VISIBLE);
		ListView attachmentListView = (ListView) opinionAttachmentView
				.findViewById(utils.getViewId(R.id.opinionattachmentListView));
		attachmentListView
		.setOnItemClickListener(this);
		attachmentListView.setDividerHeight(0);
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
		DelayOpinionAttachmentAdapter filesAttachmentAdapter = new DelayOpinionAttachmentAdapter(this,
				attachmentList);
		attachmentListView.setAdapter(filesAttachmentAdapter);
	}

	/**
	 * doing makes the inbox call off the UI thread; update reports the Result with a toast and
	 * refreshes the list only on success.
	 */
	private TaskItem delayInbox = new TaskItem() {
		public void doing() {
			Result result = EzwebClient.setInbox(getActivity(),
					dicID.getString("id"));
			this.setResult(result);
		}

		public void update(Result result) {
			if (result != null && result.getResult()) {
				Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT)
						.show();
				refresh();
			} else {
				Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
	
	/**
	 * Loads all comments for the row of the click that queued it, into that row's list. update
	 * ignores the Result and uses the array fetched in doing().
	 */
	private TaskItem newCommentTaskItem(final Dictionary dic, final ListView target) {
		return new TaskItem() {
		JSONArray array;
		public void doing() {
			String infoId = dic.getString("info_id");
			String pid = dic.getString("pid");
			array = EzwebClient.getFilesComment(getActivity(), infoId, pid, 0, 0, null);
		}
		public void update(Result result) {
			// loadData writes to the listView field, which a later click may have changed, so it
			// is pointed back at this task's own list first.
			listView = target;
			loadData(array);
		}
	};
	}
	
	/**
	 * Sets the adapter on the list held in listView. Storing commentList as the
	 * tag marks that list as loaded.
	 */
	public void loadData(JSONArray array) {
		// On an empty or null array the list's tag stays null, so the next expand fetches the
		// comments again.
		if (array != null && array.length() > 0) {
			commentList = new ArrayList<JSONObject>();
			ArrayHelper.add(commentList, array);
			DelayCommentAdapter commentAdapter = new DelayCommentAdapter(
					this, commentList);
			listView.setAdapter(commentAdapter);
			listView.setTag(commentList);
		} else {
			Toast.makeText(getActivity(),utils.getStringId(R.string.alert_title), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Entries the user may not view are dropped by dealData; if none remain the method returns
	 * before building an adapter.
	 */
	public void showAttachmentView(View view){
		attachmentView.setVisibility(View.VISIBLE);
		ExpandableListView attachmentListView = (ExpandableListView) attachmentView
				.findViewById(utils.getViewId(R.id.attachmentListView));
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
		attachmentList = this.dealData(attachmentList);
		if(attachmentList==null||attachmentList.size()==0){
			return;
		}
		filesAttachmentAdapter = new FilesAttachmentAdapter(false,getActivity(),
				attachmentList,null,null);
		attachmentListView.setAdapter(filesAttachmentAdapter);
		// Every group is expanded so all attachments show without further taps; child taps go to
		// onChildClick.
		for(int i = 0; i<filesAttachmentAdapter.getGroupCount();i++) { 
			attachmentListView.expandGroup(i);
		}
		attachmentListView.setOnChildClickListener(this);
	}
	/**
	 * Removes in place every entry whose canShow is not 1 and returns the same list. With canShow
	 * values 1, 0, 1, 0, note holds "1" and "3", index 3 is removed and then index 1, leaving the
	 * original entries 0 and 2.
	 */
	private List<JSONObject> dealData(List<JSONObject> data){
		List<String> note = new ArrayList<String>();
		for(int i=0;i<data.size();i++){
			int canShow = JSONHelper.getInt(data.get(i), "canShow");
			boolean o = canShow==1?false:true;//true证明无权限
			if(o){
				note.add(String.valueOf(i));
			}
		}
		// remove from the highest index down so earlier indices stay valid
		for (int i= note.size();i>0; i--) {
			int temp =Value.getInt(note.get(i-1));
			data.remove(temp);
		}
		// A toast tells the user no attachment is viewable when all entries were removed.
		if(data.size()==0){
			Toast.makeText(getActivity(), "您没有权限查看附件", Toast.LENGTH_SHORT).show();
		}
		return data;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Stops onResume from refreshing when the user returns from the opened file.
		refreshFlag = false;
		JSONObject jsonObject = (JSONObject) filesAttachmentAdapter.getChild(groupPosition, childPosition);
		String title = JSONHelper.getString(jsonObject, "title");
		EzwebClient.openAttachmentFile(title, jsonObject, this.getActivity(),
				null, null);
		// Returning false leaves the click to the list's default handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each opinion attachment row carries its JSONObject as the view tag, so the adapter
		// position is not used.
		JSONObject jsonObject = (JSONObject) view.getTag();
		String title = JSONHelper.getString(jsonObject, "title");
		EzwebClient.openOpinionFile(title, jsonObject, getActivity(),
				null);
	}
	public void onResume() {
		// Reloads the list when coming back to this screen, except on the first resume and after
		// opening an attachment.
		if (refreshFlag) {
			refresh();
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
		// Each text change stores the new key and starts a refresh, so the list is fetched again
		// with the new filter on every keystroke.
		if (s != null) {
			this.key = s.toString();
			this.sendInThread(1);
			refresh();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
