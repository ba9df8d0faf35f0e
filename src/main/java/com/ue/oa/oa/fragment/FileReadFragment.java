/*
 * Shows a paged, pull-to-refresh list of documents from EzwebClient.getFiles, filtered by the text
 * typed into the search box, and lets the user act on each row: open the form read-only, follow or
 * unfollow it, write a text or handwritten opinion, send it onward, and view attachments or back
 * reasons. onRefresh and onLoadMore only fetch into newList and moreList, and onRefreshed and
 * onLoadMored then merge those into list, which the adapter displays. Every click, including
 * clicks inside adapter rows, goes through onClick, which stores the clicked row's Dictionary tag
 * in dicID. Later clicks and background tasks read whichever row dicID held last, so the opinion
 * panel must be opened on a row before send or handwrite is used.
 */
package com.ue.oa.oa.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.flow.FlowHelper;
import com.ue.oa.oa.activity.EbenWriteActivity;
import com.ue.oa.oa.activity.FileActivity2;
import com.ue.oa.oa.adapter.FileReadListAdapter;
import com.ue.oa.oa.adapter.FilesAttachmentAdapter;
import com.ue.oa.setting.util.AlertUtils;
import com.ue.oa.setting.util.ImageDownload;
import com.ue.oa.task.SaveOpinionTask;
import com.ue.oa.task.SetFocusTask;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.JsonUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.xform.misc.OperationType;
import com.ue.oa.xform.misc.XFormHelper;
import com.ue.oa.xform.task.XFormHistoryTaskItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.Value;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class FileReadFragment extends PullListFragment implements View.OnClickListener,
		TextWatcher, ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shared resource lookup used to resolve every layout, view, drawable, string and color id in
	 * this class.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Tag used only for the debug log written when a send click arrives while the fragment is
	 * detached.
	 */
	private String TAG = FileReadFragment.class.getSimpleName();
	public static boolean flag = false;

	/**
	 * Current search text; both refresh and load-more pass it to getFiles, so every page of one
	 * result set uses the same filter.
	 */
	private String key = null;
	/**
	 * Backing rows for FileReadListAdapter and SetFocusTask; it is cleared and refilled in place,
	 * never reassigned after construction.
	 */
	private List<JSONObject> list = null;
	/**
	 * First-page result written by onRefresh and consumed by onRefreshed.
	 */
	private JSONArray newList = null;
	/**
	 * Next-page result written by onLoadMore and checked by onLoadMored.
	 */
	private JSONArray moreList = null;
	private List<JSONObject> commentList = null;

	private ImageDownload imageDownloader = null;
	/**
	 * Dictionary of the most recently clicked row; the send, handwrite, upload and comment paths
	 * all read it instead of taking a row argument.
	 */
	private Dictionary dicID;
	private ListView listView;

	/**
	 * Stays false until the first onResume so that resume does not reload, and onChildClick clears
	 * it so returning from an opened attachment skips the reload.
	 */
	private boolean refreshFlag = false;

	private TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();
	private View parentView;
	private View attachmentView;
	private LinearLayout listParentsView;
	private TextView titleTextView;
  
	private View opinionAttachmentView;
	private InputView inputView;
	private EditText inputMessageEditText;
	private RelativeLayout titlebar;
    private FilesAttachmentAdapter filesAttachmentAdapter;
    private String wordpath;

	/**
	 * Hands the list layout, the list view id and the progress drawable to the base class, which
	 * builds the pull list from them.
	 */
	public FileReadFragment() {
		super(utils.getLayoutId(R.layout.file_pull_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular));
		list = new ArrayList<JSONObject>();
	}

	@Override
	protected void onRefresh() {
		// A refresh always restarts from the first page, whatever page load-more had reached.
		pageIndex = 0;
		// Inside FileActivity2 the query type becomes 2. Nothing sets it back to 1, so later
		// load-more calls keep using 2.
		if (getActivity() != null && getActivity() instanceof FileActivity2) {
			actionType = 2;
		}
		newList = EzwebClient.getFiles(getActivity(), key, "1", pageIndex,
				limit, actionType, null);
	}

	/**
	 * Id of the row whose opinion was last sent or whose handwriting was last started;
	 * refreshDictionary uses it to find that row again after a reload.
	 */
	private long saveWriteTempId = 0L;

	@Override
	protected boolean onRefreshed() {
		sendInThread(2);
		// Old rows are dropped before the result is checked, so a failed or empty fetch never
		// leaves stale rows on screen.
		list.clear();
		if (newList != null && newList.length() > 0) {
			if (ArrayHelper.add(list, newList)) {
				pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				refreshDictionary(list);
				return true;
			} else {
				return false;
			}
		} else {
			
			// An empty result becomes a single blank placeholder row, and load-more is disabled so
			// the user cannot page past nothing.
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
			return false;
		}
	}
	/**
	 * Finds the reloaded row whose id matches saveWriteTempId and copies its state into dicID. For
	 * example, a row with hasHandWrite true and textOpinion "ok" sets HASHANDWRITE and TEXTOPINION
	 * to true. TEXTOPINION is only ever set to true, never back to false.
	 */
	private void refreshDictionary(List<JSONObject> list){
		if(list != null){
			for (JSONObject obj : list) {
				long id = JSONHelper.getLong(obj, "id");
				if(saveWriteTempId == id){
					if(dicID != null){
						dicID.put("HASHANDWRITE",JSONHelper.getBoolean(obj, "hasHandWrite", false));
						String iscomment = JSONHelper.getString(obj, "textOpinion", "");
						if(StringHelper.isNotNullAndEmpty(iscomment)){
							dicID.put("TEXTOPINION",true);		
						}
						
					}					
				}
			}
		}
	}

	@Override
	protected void onLoadMore() {
		// Uses whatever pageIndex the base class holds at this point; this class itself only
		// resets it to 0.
		moreList = EzwebClient.getFiles(getActivity(), key, "1", pageIndex,
				limit, actionType, null);
	}

	private int actionType = 1;

	@Override
	protected boolean onLoadMored() {
		// Rejects a null or empty page, or one larger than limit, with a toast and leaves list
		// untouched. With limit 10, an 11-item page is rejected.
		if (moreList == null || moreList.length() <= 0
				|| moreList.length() > limit) {
			SystemUtils.showToast(getActivity(),utils.getStringId(R.string.alert_title));
			return false;
		}
		if (ArrayHelper.add(list, moreList)) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the layout and creates pullListView, so this must run before any
		// findViewById or pullListView call below.
		parentView = super.onCreateView(inflater, container, savedInstanceState);
		titleTextView = (TextView) parentView.findViewById(utils.getViewId(R.id.txt_title));
		// FileActivity2 hosts get a fixed title. Other hosts use the intent's TITLE extra when it
		// is non-empty, and otherwise keep the layout's default text.
		if (getActivity() instanceof FileActivity2) {
			titleTextView.setText("会议通知");
		}else if(getActivity() != null){
			String title = getActivity().getIntent().getStringExtra("TITLE");
			if(StringHelper.isNotNullAndEmpty(title)){
				titleTextView.setText(title);
			}
		}
		attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));
		opinionAttachmentView = parentView.findViewById(utils.getViewId(R.id.opinion_attachment));
		listParentsView = (LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		attachmentView.setOnClickListener(this);
		opinionAttachmentView.setOnClickListener(this);
		View backView = parentView.findViewById(utils.getViewId(R.id.back));
		backView.setOnClickListener(this);
		ImageButton imageButton = (ImageButton) parentView.findViewById(utils.getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);
		EditText searchText = (EditText) parentView.findViewById(utils.getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		titlebar = (RelativeLayout) parentView.findViewById(utils.getViewId(R.id.common_titlebar));
		// When this project flag is set, the title bar is recolored and the back and search
		// buttons each get the titlebar selector, fetched once per view.
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			titlebar.setBackgroundResource(utils
					.getColorId(R.color.plugin_green));
			int drawableId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			Drawable d = this.getResources().getDrawable(drawableId);
			backView.setBackgroundDrawable(d);
			Drawable d2 = this.getResources().getDrawable(drawableId);
			imageButton.setBackgroundDrawable(d2);
			
		}
		
		pullListView.setDividerHeight(10);
		inputView = (InputView) parentView.findViewById(utils.getViewId(R.id.input_view));
		// The adapter gets this fragment, so buttons inside rows can call back into onClick, and
		// the same list instance that the refresh methods fill.
		listAdapter = new FileReadListAdapter(this, list);
		pullListView.setAdapter(listAdapter);
		ImageButton sendMessageBtn = (ImageButton) inputView.
				findViewById(utils.getViewId(R.id.view_command_sendmsg));
		inputView.findViewById(utils.getViewId(R.id.sendmsg)).setOnClickListener(this);
		inputView.findViewById(utils.getViewId(R.id.view_hand_write)).setOnClickListener(this);
		sendMessageBtn.setOnClickListener(this);
		inputMessageEditText = (EditText) inputView.
				findViewById(utils.getViewId(R.id.view_input_message));
		
		// The popup and its ImageView are built once here and reused for every handwriting image
		// tapped later.
		imageDownloader = new ImageDownload(getActivity());
		View popupView = getActivity().getLayoutInflater().inflate(utils.getLayoutId(R.layout.image_popup), null);
		imageView = (ImageView) popupView.findViewById(utils.getViewId(R.id.handWriteImage));
		DensityUtils.dip2px(getActivity(), 300.0f);
		initPopup = new InitPopup(getActivity(), popupView , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setBlankViewHeight();
		return parentView;
	}
	
	private InitPopup initPopup;
	ImageView imageView;
	
	
	/**
	 * Reads the container size only after the first layout pass, when the height is real rather
	 * than 0. The listener removes itself so it runs once, then hands that height to the adapter
	 * for sizing the blank placeholder row.
	 */
	private void setBlankViewHeight(){
		 ViewTreeObserver vto = listParentsView.getViewTreeObserver();
		 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int blankViewHeight = listParentsView.getHeight();
				int blankViewWidth = listParentsView.getWidth();
				((FileReadListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
				System.out.println("=============="+"blankViewHeight"+" "+blankViewHeight);
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == utils.getViewId(R.id.moreButton)) {
			Button button = (Button) view;
			// The More button's tag holds the row dictionary, and that dictionary holds the row's
			// nested comment ListView under "listView".
			dicID = (Dictionary) button.getTag();
			listView = (ListView) dicID.get("listView");
			if (listView.getVisibility() == View.VISIBLE) {
				button.setText("展开剩余意见...");
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				button.setText("收起剩余意见...");
				// Comments are fetched only while the nested list has no tag; commentTaskItem
				// reads the dicID assigned just above.
				if (listView.getTag() == null) {
					taskExecutor.execute(commentTaskItem);
				}
			}
		} else if (view.getId() == utils.getViewId(R.id.attentionView)) {
			dicID = (Dictionary) view.getTag();
			SetFocusTask focusTask = new SetFocusTask(this, dicID, list, listAdapter, null);
			taskExecutor.execute(focusTask);
			
		} else if (view.getId() == utils.getViewId(R.id.itemsContent)) {
			dicID = (Dictionary) view.getTag();
			// Opens the row's form read-only with fixed flags, then adjusts them from the project
			// and feature switches that follow.
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("READ_ONLY", true);
			xformParams.putBoolean("IS_DELAY_ENABLE", true);
			xformParams.putBoolean("IS_SEND_ENABLE", false);
			xformParams.putBoolean("IS_INPUTVIEW",false);
			xformParams.putBoolean("IS_OPINION_VISIBLE", true);
            //设置公文工单点开是否是待办
			xformParams.putString("OPERATION_TYPE", OperationType.ToDo.toString());
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				xformParams.putBoolean("IS_DELAY_ENABLE", false);
			} else {
				if (Feature.FEATURE_BACK_REASON_BUTTON) {
					xformParams.putBoolean("IS_FALL_BACK", true);
				}
			}
			if(Feature.FEATURE_TODO_PART_REVIEW){
				xformParams.putBoolean("IS_PART_REVIEW", true);
			}
			if(Feature.FEATURE_TODO_LIST_NO_OPINION){
				xformParams.putBoolean("IS_FOCUS", true);
			}
			XFormHelper.openXForm(getActivity(), xformParams);
		} else if (view.getId() == utils.getViewId(R.id.itemsAttachmentIcon)) {
			// The keyboard is hidden first so the attachment overlay is not covered by it.
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showAttachmentView(view);
		} else if (view.getId() == utils.getViewId(R.id.commentAttachmentIcon)) {
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
			showOpinionAttachmentView(view);
		} else if (view.getId() == utils.getViewId(R.id.opinionView)) {
			// Tapping the opinion icon toggles the input panel. Only the opening branch records
			// the row in dicID, and the text box is cleared both ways.
			if (inputView.getVisibility() == View.VISIBLE) {
				inputView.setVisibility(View.GONE);
			} else {
				Dictionary dictionary = (Dictionary) view.getTag();
				dicID = dictionary;
				inputView.setVisibility(View.VISIBLE);
				inputMessageEditText.setFocusable(true);
				inputMessageEditText.requestFocus();
			}
			inputMessageEditText.setText("");
		} else if (view.getId() == utils.getViewId(R.id.view_command_sendmsg)
				|| view.getId() == utils.getViewId(R.id.sendmsg)) {
			boolean isWrite = false;
			// Relies on dicID set by an earlier opinion-panel click and records the row id for
			// refreshDictionary. When the feature is on and the row already has handwriting, the
			// text is refused; otherwise empty text is refused.
			saveWriteTempId = dicID.getLong("id");
			if (Feature.FEATURE_HAND_WRITE_OR_TEXT) {
				isWrite = dicID.getBoolean("hasHandWrite");
			}
			if (isWrite) {
				SystemUtils.showToast(getActivity(), "已输入手写意见");
			} else {
				if (inputMessageEditText.getText().toString().isEmpty()) {
					SystemUtils.showToast(getActivity(), "意见不能为空");
				} else {
					SaveOpinionTask saveOpinionTask = new SaveOpinionTask(
							dicID, inputMessageEditText, this, null);
					taskExecutor.execute(saveOpinionTask);
				}
			}
		} else if (view.getId() == utils.getViewId(R.id.attachment)) {
			// Tapping either overlay hides it.
			attachmentView.setVisibility(View.GONE);
		} else if (view.getId() == utils.getViewId(R.id.opinion_attachment)) {
			opinionAttachmentView.setVisibility(View.GONE);
		} else if (view.getId() == utils.getViewId(R.id.back)) {
			getActivity().finish();
		} else if (view.getId() == utils.getViewId(R.id.action_search)) {
			// Toggles the search bar; with the project flag set, the title bar color is also
			// reapplied.
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				titlebar.setBackgroundDrawable(null);
				titlebar.setBackgroundResource(utils
						.getColorId(R.color.plugin_green));
			}
		} else if (view.getId() == utils.getViewId(R.id.sendView)) {
			if(null != getActivity()){
				Dictionary dictionary = (Dictionary) view.getTag();
				dicID = dictionary;
				Bundle xformParams = Utils.dict2Bundle(dictionary);
				// MUSTOPINION decides in saveOpinionAutomatically whether an empty opinion blocks
				// sending.
				String mustOpinion = dictionary.getString("MUSTOPINION");
				saveOpinionAutomatically(mustOpinion, xformParams);
			}else{
				Log.d(TAG, "onclick R.id.sendView getActivity is null");
			}
			
		} else if (view.getId() == utils.getViewId(R.id.thReason)) {
			// Both the back-reason label and the cause view show the same BACKREASON text from
			// their row.
			dicID = (Dictionary) view.getTag();
			displayBackReason(dicID.getString("BACKREASON"));
		} else if (view.getId() == utils.getViewId(R.id.cause)) {
			dicID = (Dictionary) view.getTag();
			displayBackReason(dicID.getString("BACKREASON"));
		} else if (view.getId() == utils.getViewId(R.id.view_hand_write)) {
			// Records the row for refreshDictionary, then opens handwriting input with the row's
			// parameters under XFORM_PARAMS.
			saveWriteTempId = dicID.getLong("id");
			Bundle xformParams = Utils.dict2Bundle(dicID);
			Intent intent = new Intent(getActivity(),EbenWriteActivity.class);
			intent.putExtra("XFORM_PARAMS", xformParams);
			getActivity().startActivity(intent);
		}else if(view.getId()==utils.getViewId(R.id.writeImage)){
			// The tag carries the image URL; the downloader fills the shared popup ImageView
			// before the popup is shown.
			String url = (String) view.getTag();
            Bitmap m = BitmapFactory.decodeFile("");
            imageView.setImageBitmap(m);
            imageDownloader.display(imageView, url);
			initPopup.showPopup();
		}
		else if (view.getId() == utils.getViewId(R.id.readView)) {
		} 
	}

	/**
	 * Shows the text in an EditText made non-editable (no key listener, not focusable); does
	 * nothing when the fragment is detached.
	 */
	private void displayBackReason(String message) {
		if(null != getActivity()){
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("退回原因");
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View layoutInflater = inflater.inflate(utils.getLayoutId(R.layout.inputview_alert), null);
			EditText messageText = (EditText) layoutInflater.findViewById(utils.getViewId(R.id.alert_message));
			messageText.setText(message);
			messageText.setKeyListener(null);
			messageText.setFocusable(false);
			alert.setView(layoutInflater);
			alert.setPositiveButton("确定", null);
			alert.show();
		}
		
	}

	/**
	 * "1" means an opinion is required, so empty text stops here with a toast. Otherwise non-empty
	 * text is saved, and the send screen and history record go ahead either way. For example, with
	 * mustOpinion "0" and empty text, nothing is saved but the send screen still opens.
	 */
	private void saveOpinionAutomatically(String mustOpinion, Bundle xformParams) {
		if ("1".equals(mustOpinion)
				&& inputMessageEditText.getText().toString().isEmpty()) {
			SystemUtils.showToast(getActivity(), "请填写意见");
		} else {
			if(StringHelper.isNotNullAndEmpty(inputMessageEditText.getText().toString())){
				SaveOpinionTask saveOpinionTask = new SaveOpinionTask(dicID,
						inputMessageEditText, this, null);
				taskExecutor.execute(saveOpinionTask);
			}
			FlowHelper.openFlowSendActivity(getActivity(), xformParams, null);
            saveXFormHistory(xformParams);
		}
	}
	
	/**
	 * Records the opened item through XFormHistoryTaskItem on the shared executor.
	 */
	private void saveXFormHistory(Bundle xformParams) {
		XFormHistoryTaskItem historyTaskItem = new XFormHistoryTaskItem(getActivity(), xformParams, null);
		taskExecutor.execute(historyTaskItem);
	}

	private void showOpinionAttachmentView(View view) {
	
	}

	public void loadData(JSONArray array) {
	}

	/**
	 * The tag is the row's attachment JSONArray. A new adapter is built only when some entries
	 * survive dealData, and then every group is expanded so all files show at once.
	 */
	public void showAttachmentView(View view) {
		attachmentView.setVisibility(View.VISIBLE);
		ExpandableListView attachmentListView = (ExpandableListView) attachmentView.findViewById(utils.getViewId(R.id.attachmentListView));
		List<JSONObject> attachmentList = new ArrayList<JSONObject>();
		ArrayHelper.add(attachmentList, (JSONArray) view.getTag());
		attachmentList = dealData(attachmentList);
		if(attachmentList != null && attachmentList.size() != 0){
			filesAttachmentAdapter = new FilesAttachmentAdapter(false,
					getActivity(), attachmentList, null, null);
			attachmentListView.setAdapter(filesAttachmentAdapter);
			for (int i = 0; i < filesAttachmentAdapter.getGroupCount(); i++) {
				attachmentListView.expandGroup(i);
			}
			attachmentListView.setOnChildClickListener(this);
		}

	}
	/**
	 * Filters in place through the iterator, which allows removal during the loop. Objects whose
	 * canShow is not 1 are removed, and null entries are kept. For example, canShow 0 is dropped
	 * and canShow 1 stays.
	 */
	private List<JSONObject> dealData(List<JSONObject> list) {
		Iterator<JSONObject> iterator = list.iterator();
		while (iterator.hasNext()) {
			JSONObject object = iterator.next();
			if (object != null
					&& (JSONHelper.getInt(object, "canShow") == 1 ? true : false ) == false) {
				iterator.remove();
			}
		}
		return list;
	}
	

	/**
	 * Registered in onStart and unregistered in onStop, so notifications arrive only while the
	 * fragment is visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		registerMessageReceiver();
	}

	@Override
	public void onStop() {
		unregisterMessageReceiver();
		super.onStop();
	}
	/**
	 * Last notification text shown; an identical message is not shown or sounded again.
	 */
	private String tempPushMessage = "";
	@Override
	protected void onReceivedNotify(int what, int arg1, int arg2, Intent intent) {
		// Runs only when reminders are enabled and the project flag is off, and only for message
		// code 10000.
		if (ASFApplication.IS_REMIND && !Project.PROJECT_JIANGSU_TOBACCO) {
			String title = "";
			if (what == 10000) {
				if (intent != null) {
					 title = Value.getString(intent.getStringExtra("arg3"), "");
				}
				String prefix;
				if(Project.PROJECT_NMG_BGT_ZWJST){
					prefix = "你有新的信息:";
				}else{
					prefix = "你有新的公文:";
				}
				// Built as prefix + title + count + unit; for example, an empty title and arg1 3
				// give the prefix followed by "3份".
				final String message = prefix + title + arg1 + "份";
				if(!tempPushMessage.equals(message)){
					// Vibration and sound are attempted only when AlertUtils.isNight returns true
					// for the night-reminder setting.
					if (AlertUtils.isNight(ASFApplication.IS_NIGHT_REMIND)) {
						if (ASFApplication.IS_VIBRATE_REMIND) {
							AlertUtils.setVibrate(getActivity(), 2000);
						}
						if (ASFApplication.REMIND_SOUND_ID == 1) {
							AlertUtils.openPromptSound(getActivity());
						}
					}
					tempPushMessage = message;
					showToast(message);
				}
			}
		}
	}

	/**
	 * A single instance reused for every upload. It reads dicID and wordpath when it runs, not
	 * when it is queued, and on a non-null result it reloads the list and shows the server
	 * message.
	 */
	private TaskItem doUploadTask = new TaskItem() {
		@Override
		public void doing() {
			sendInThread(1);
			String info_id = dicID.getString("info_id");
			String pid = dicID.getString("pid");
			String pnid = dicID.getString("pnid");
			String filePath = wordpath;
			Result result = EzwebClient.upload(getActivity(), info_id, pid, pnid, filePath, null);
			setResult(result);
			
		}

		@Override
		public void update(Result result) {
			if(result != null){
				refresh();
				sendInThread(2);
				SystemUtils.showToastOnUIThread(getActivity(),result.getMessage());
			}

		}
	};

	/**
	 * wordpath must be stored before execute because the task reads the field rather than taking
	 * an argument.
	 */
	public void doUpload(String wordpath) {
		this.wordpath = wordpath;
		taskExecutor.execute(doUploadTask);

	}
	
	/**
	 * A single shared instance; array holds the last fetched comments between doing and update,
	 * which passes them to loadData.
	 */
	private TaskItem commentTaskItem = new TaskItem() {
		JSONArray array = null;
		@Override
		public void doing() {
			String info_id = dicID.getString("info_id");
			String pid = dicID.getString("pid");

			array = EzwebClient.getFilesComment(getActivity(),
					info_id, pid, 0, 0, null);
		}

		@Override
		public void update(Result result) {
			loadData(array);
		}
	};
	/**
	 * Clearing refreshFlag keeps the next onResume, after the attachment viewer closes, from
	 * reloading the list.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		refreshFlag = false;
		JSONObject jsonObject = (JSONObject) filesAttachmentAdapter.getChild(groupPosition, childPosition);
		String fileName = JSONHelper.getString(jsonObject, "title");	
		EzwebClient.openAttachmentFile(fileName, jsonObject, getActivity(), null, null);
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked view's tag is the opinion file's JSONObject; its title is passed as the file
		// name.
		JSONObject jsonObject = (JSONObject) view.getTag();
		String fileName = JSONHelper.getString(jsonObject, "title");	
		
		EzwebClient.openOpinionFile(fileName, jsonObject, getActivity(), null);
	}

	/**
	 * The first resume only arms refreshFlag; every later resume reloads unless onChildClick
	 * cleared the flag.
	 */
	@Override
	public void onResume() {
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
		// Every text change updates key and reloads from the first page, so typing "ab" triggers
		// two refreshes.
		if(s != null){
			key = s.toString();
			sendInThread(1);
			refresh();
			
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}

	@Override
	public void refresh() {
		super.refresh();
	}
}
