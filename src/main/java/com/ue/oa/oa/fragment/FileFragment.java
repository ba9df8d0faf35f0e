/*
 * A pull-to-refresh list fragment that pages file records from EzwebClient by search key and shows
 * them through FileListAdapter, with per-row actions: expanding comments, marking focus or read,
 * opening the form, sending opinions, hand-writing, and viewing attachments. onRefresh and
 * onLoadMore only fetch into newList or moreList; onRefreshed and onLoadMored then merge those
 * results into the shared list that the adapter displays. A single onClick dispatches on view id,
 * and rows hand their data over through view tags, mostly Dictionary objects. The last tag taken
 * is kept in dicID, and later clicks and the upload task act on it, so a row's opinion view or
 * other tagged view must be clicked before send, hand-write or upload. Tasks run on the shared
 * TaskPoolExecutor and call back into this fragment through loadData, refresh and sendInThread.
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
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.flow.FlowHelper;
import com.ue.oa.oa.activity.EbenWriteActivity;
import com.ue.oa.oa.activity.FileActivity2;
import com.ue.oa.oa.adapter.FileCommentAdapter;
import com.ue.oa.oa.adapter.FileListAdapter;
import com.ue.oa.oa.adapter.FilesAttachmentAdapter;
import com.ue.oa.oa.adapter.FilesOpinionAttachmentAdapter;
import com.ue.oa.setting.util.AlertUtils;
import com.ue.oa.setting.util.ImageDownload;
import com.ue.oa.task.SaveOpinionTask;
import com.ue.oa.task.SetFileReadTask;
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

/**
 * 文件 task 
 */
public class FileFragment extends PullListFragment implements View.OnClickListener, TextWatcher,ExpandableListView.OnChildClickListener,AdapterView.OnItemClickListener{
    /**
     * Shared resolver that turns R ids into the ids used for every layout, view, string, drawable
     * and colour lookup here.
     */
    private static ResourceUtils utils = ResourceUtils.getInstance();
	private TextView titleTextView;
	private EditText inputMessageEditText;
	private TaskPoolExecutor taskExecutor;
	/**
	 * Id of the row whose opinion was last sent or hand-written. It starts at 0, and after each
	 * refresh refreshDictionary looks for this id to update dicID's flags.
	 */
	private long saveWriteTempId;
	private ListView listView;
	/**
	 * Last push message shown, so that onReceivedNotify does not repeat an identical alert.
	 */
	private String tempPushMessage = "";
	private List<JSONObject> commentList;
	public static boolean flag = false;
    private String wordpath;
	ImageView imageView;
	private InputView inputView;
    private View attachmentView;
    private View opinionAttachmentView;
	private InitPopup initPopup;
	private FilesAttachmentAdapter filesAttachmentAdapter;
	private RelativeLayout titlebar;
	private ImageDownload imageDownloader;
	/**
	 * Tag of the most recently clicked row. The send, hand-write and upload paths read it later,
	 * so its value depends on the order of clicks.
	 */
	private Dictionary dicID;
	private String TAG = FileFragment.class.getSimpleName();
	/**
	 * Current search text; it stays null until the search box first changes and is sent with every
	 * page request.
	 */
	private String key = null;
	/**
	 * Backing list handed to FileListAdapter and SetFocusTask. It is cleared and appended in place
	 * and never replaced, so those holders keep seeing the same instance.
	 */
	private List<JSONObject> list = null;
	private JSONArray newList = null;
	private JSONArray moreList = null;
	/**
	 * Request action type, 1 by default. onRefresh switches it to 2 when the host is
	 * FileActivity2, and nothing sets it back.
	 */
	private int actionType = 1;

	/**
	 * Request Extras
	 */
	private Bundle requestExtras;
	
	/**
	 * Passes the layout, list view and progress drawable ids to PullListFragment.
	 */
	public FileFragment() {
		super(utils.getLayoutId(R.layout.file_pull_list), utils.getViewId(R.id.listView),utils.getDrawableId(R.drawable.progress_circular));

		list = new ArrayList<JSONObject>();
		taskExecutor = TaskPoolExecutor.getInstance();

		saveWriteTempId = 0;
		
		// Placeholder until init() replaces it with the activity's "ARGUMENTS" extra. If that
		// extra is absent, getBundleExtra returns null and so does this field.
		requestExtras = new Bundle();
	}
	
	/**
	 * Always restarts from the first page, so a new search or pull shows results from the top.
	 */
	@Override
	protected void onRefresh() {
		pageIndex = 0;
	    if(getActivity()!=null && getActivity() instanceof FileActivity2){
            actionType = 2;
        }
		// Only stores the page; onRefreshed applies it to the list.
		newList = EzwebClient.getFiles(getActivity(), key, "0", pageIndex,limit, actionType, requestExtras);
	}

	@Override
	protected boolean onRefreshed() {
		// Clears the list and then fills it with either the fetched rows or a single blank
		// placeholder row. It returns true only when real rows were added. Example: an empty
		// result leaves one blank item, turns off load-more and returns false.
		sendInThread(2);
		list.clear();
		if (newList != null && newList.length() > 0) {
			// If ArrayHelper.add reports failure, the list stays cleared, the adapter is not
			// notified and the method returns false.
			if(ArrayHelper.add(list, newList)){
		        pullListView.setPullLoadEnable(true);
				listAdapter.notifyDataSetChanged();
				// Runs after the adapter update so the open row's Dictionary picks up the server's
				// new hand-write and text-opinion state.
				refreshDictionary(list);
				return true;
			}
		} else {
			list.add(JsonUtils.getBlankViewJsonObject());
			pullListView.setPullLoadEnable(false);
			listAdapter.notifyDataSetChanged();
		}

		return false;
	}
	
	/**
	 * For any row whose id matches saveWriteTempId, copies hasHandWrite into dicID's HASHANDWRITE
	 * and sets TEXTOPINION to true when textOpinion is non-empty. TEXTOPINION is only ever set to
	 * true here, never cleared.
	 */
	private void refreshDictionary(List<JSONObject> list){
		if(list != null){
			for(JSONObject obj: list){
				long id = JSONHelper.getLong(obj, "id");
				
				if(saveWriteTempId == id){
					if(dicID != null){
						dicID.put("HASHANDWRITE", JSONHelper.getBoolean(obj, "hasHandWrite", false));
						String iscomment=JSONHelper.getString(obj, "textOpinion", "");
						if(StringHelper.isNotNullAndEmpty(iscomment)){
							dicID.put("TEXTOPINION", true);
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same key, actionType and requestExtras as the refresh, so the next page belongs to
	 * the current search.
	 */
	@Override
	protected void onLoadMore() {
		moreList = EzwebClient.getFiles(getActivity(), key, "0",
				pageIndex, limit, actionType, requestExtras);
	}

	@Override
	protected boolean onLoadMored() {
		// A page is accepted only when it holds between 1 and limit rows. Otherwise the alert
		// toast is shown and false is returned. Example: with a limit of 20, 20 rows are appended,
		// while 0 or 25 rows are rejected.
		if (moreList != null && moreList.length() > 0 && moreList.length() <= limit) {
			if (ArrayHelper.add(list, moreList)) {
				return true;
			}
		} else {
			SystemUtils.showToast(getActivity(), utils
					.getStringId(R.string.alert_title));
		}

		return false;
	}
	
	private View parentView;
	private LinearLayout listParentsView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before super.onCreateView and before the adapter is built, so both receive the
		// activity's request extras.
		init();

		parentView = super.onCreateView(inflater, container, savedInstanceState);
		this.titleTextView = (TextView) parentView.findViewById(utils
				.getViewId(R.id.txt_title));
		// FileActivity2 always gets a fixed title; other hosts use the intent's TITLE extra only
		// when it is non-empty.
		if (getActivity() instanceof FileActivity2) {
			this.titleTextView.setText("会议通知");
		} else if (getActivity() != null) {
			String title = getActivity().getIntent().getStringExtra("TITLE");
			if (StringHelper.isNotNullAndEmpty(title)) {
				titleTextView.setText(title);
			}
		}
		attachmentView = parentView.findViewById(utils.getViewId(R.id.attachment));
		opinionAttachmentView = parentView.findViewById(utils.getViewId(R.id.opinion_attachment));
		listParentsView=(LinearLayout) parentView.findViewById(utils.getViewId(R.id.list_parents_view));
		// The two attachment overlays close themselves when tapped; see the attachment and
		// opinion_attachment branches in onClick.
		attachmentView.setOnClickListener(this);
		opinionAttachmentView.setOnClickListener(this);

		View backView=parentView.findViewById(utils.getViewId(R
                .id.back));
		backView.setOnClickListener(this);

		ImageButton imageButton = (ImageButton)parentView.findViewById(utils
                .getViewId(R.id.action_search));
		imageButton.setOnClickListener(this);

		//init actionSearchView
		EditText searchText = (EditText) parentView.findViewById(utils
                .getViewId(R.id.search));
		searchText.addTextChangedListener(this);
		titlebar=(RelativeLayout) parentView.findViewById(utils
                .getViewId(R.id.common_titlebar));

		// Tobacco builds restyle the title bar and its two buttons; each button gets its own
		// Drawable instance from the same id.
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			int drawableId = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			Drawable backDrawable = getResources().getDrawable(drawableId);
			backView.setBackgroundDrawable(backDrawable);
			Drawable buttonDrawable = getResources().getDrawable(drawableId);
			imageButton.setBackgroundDrawable(buttonDrawable);
		}

		// Init DividerHeight
		pullListView.setDividerHeight(10);

		//inputView
		inputView = (InputView) parentView.findViewById(utils.getViewId(R.id.input_view));
		
		// Init Adapter
		listAdapter = new FileListAdapter(this, list, requestExtras);
		// The view_command_sendmsg and sendmsg buttons both reach the same send branch in onClick.
		pullListView.setAdapter(listAdapter);
		ImageButton sendMessageBtn = (ImageButton) inputView.findViewById(utils.getViewId(R.id.view_command_sendmsg));
		inputView.findViewById(utils.getViewId(R.id.sendmsg)).setOnClickListener(this);
		inputView.findViewById(utils.getViewId(R.id.view_hand_write)).setOnClickListener(this);
		sendMessageBtn.setOnClickListener(this);
		inputMessageEditText = (EditText)inputView.findViewById(utils.getViewId(R.id.view_input_message));
		// The popup view is inflated once and reused each time a hand-written image is displayed.
		imageDownloader = new ImageDownload(getActivity());
	    View popupView=getActivity().getLayoutInflater().inflate(utils
                .getLayoutId(R.layout.image_popup), null);
		imageView=(ImageView) popupView.findViewById(utils
                .getViewId(R.id.handWriteImage));
		initPopup=new InitPopup(getActivity(), popupView, -1, -1);
		// Registered last, once the list hierarchy exists, so its first layout pass can be
		// measured.
		setBlankViewHeight();
		return parentView;
	} 
	/**
	 * 计算原文与评论之间view高度并填充
	 */
	private void setBlankViewHeight() {
        // The height is only known after layout, so a global layout listener reads it once and
        // then removes itself, passing it to the adapter as the blank-row height.
        final ViewTreeObserver vto = listParentsView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listParentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int blankViewHeight = listParentsView.getHeight();
                listParentsView.getWidth();
                ((FileListAdapter)listAdapter).setBlankViewHeight(blankViewHeight);
                System.out.println("==============blankViewHeight "+blankViewHeight);
            }

        });
    }


	/**
	 * Does nothing when the fragment is detached, leaving the empty Bundle from the constructor in
	 * place.
	 */
	private void init() {
		if (getActivity() != null) {
			requestExtras = getActivity().getIntent().getBundleExtra("ARGUMENTS");
		}
	}

	//click method
	@Override
	public void onClick(View v) {
		// Branches compare resource ids resolved through utils. Most row views carry a Dictionary
		// tag, while attachment icons carry a JSONArray and the image and voice views carry a
		// String.
		if (v.getId() == utils
				.getViewId(R.id.moreButton)) {
			Button button = (Button) v;
			// Toggles a row's comment ListView. A null tag on that ListView means its comments
			// were never loaded, so only then is a fetch queued.
			dicID = (Dictionary) button.getTag();
			listView=(ListView)dicID.get("listView");
			if (listView.getVisibility() == View.VISIBLE) {
				button.setText("展开剩余意见...");
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				button.setText("收起剩余意见...");
				if (listView.getTag() == null) {
					// The task keeps the dicID and listView of this click, so a later click
					// on another row cannot change what it fetches or fills.
					taskExecutor.execute(newCommentTaskItem(dicID, listView));
				}
			}
		} else if (v.getId() == utils
				.getViewId(R.id.attentionView)) {
			// SetFocusTask receives the shared list and adapter so it can update the row shown on
			// screen.
			dicID =(Dictionary) v.getTag();
	    	SetFocusTask focusTask=new SetFocusTask(this,dicID,list,listAdapter,requestExtras);
	    	taskExecutor.execute(focusTask);
		} else if (v.getId() == utils
				.getViewId(R.id.itemsContent)) {
			dicID =(Dictionary) v.getTag();
			
			// Builds the form parameters from the row. In tobacco builds IS_DELAY_ENABLE is forced
			// back to false and the back-reason flag is skipped. Example: tobacco with
			// FEATURE_BACK_REASON_BUTTON on gives IS_DELAY_ENABLE false and no IS_FALL_BACK.
			Bundle xformParams = Utils.dict2Bundle(dicID);
			xformParams.putBoolean("IS_DELAY_ENABLE", true); 
			if (Project.PROJECT_NMG_BGT_ZWJST) {
                xformParams.putBoolean("IS_FILE_READ", true);
            }
			xformParams.putBoolean("IS_SEND_ENABLE", true);
			xformParams.putBoolean("IS_INPUTVIEW", true);
			xformParams.putBoolean("IS_OPINION_VISIBLE",true);
			xformParams.putString("OPERATION_TYPE", OperationType.ToDo.toString());
			if (Project.PROJECT_JIANGSU_TOBACCO) {
				xformParams.putBoolean("IS_DELAY_ENABLE", false); 
			} else if (Feature.FEATURE_BACK_REASON_BUTTON) {
				xformParams.putBoolean("IS_FALL_BACK", true);
			}
			
			if (Feature.FEATURE_TODO_PART_REVIEW) {
				xformParams.putBoolean("IS_PART_REVIEW", true);
			}
			
			if (Feature.FEATURE_TODO_LIST_NO_OPINION) {
				xformParams.putBoolean("IS_FOCUS", true);
			}
			
			XFormHelper.openXForm(getActivity(), xformParams, requestExtras);
	    	 
		} else if (v.getId() == utils
				.getViewId(R.id.itemsAttachmentIcon)) {
			// The icon's tag is the row's attachment JSONArray; showAttachmentView reads it again
			// from the same view.
			SystemUtils.hideInputWindow(getActivity());
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList, (JSONArray) v.getTag());
			showAttachmentView(v);
		} else if (v.getId() == utils
                .getViewId(R.id.commentAttachmentIcon)) {
            SystemUtils.hideInputWindow(getActivity());
            List<JSONObject> attachmentList = new ArrayList<JSONObject>();
            ArrayHelper.add(attachmentList, (JSONArray) v.getTag());
            showOpinionAttachmentView(v);
        }  else if (v.getId() == utils
                .getViewId(R.id.opinionView)) {
            // Hiding leaves dicID unchanged, while showing binds the input to this row. In both
            // cases the text is cleared, so a draft never carries over to another row.
            if(inputView.getVisibility()==View.VISIBLE){
                inputView.setVisibility(View.GONE);
            }else{
                dicID =(Dictionary) v.getTag();
				inputView.setVisibility(View.VISIBLE);
				inputMessageEditText.setFocusable(true);
				inputMessageEditText.requestFocus();
            }
            inputMessageEditText.setText("");
        } else if (v.getId()==utils
				.getViewId(R.id.view_command_sendmsg) || v.getId()==utils
				.getViewId(R.id.sendmsg)) {
			// Acts on whichever row last set dicID. saveWriteTempId is recorded so that the next
			// refresh updates that row's flags.
			boolean isWrite = false;
			saveWriteTempId = dicID.getLong("id");
			// With FEATURE_HAND_WRITE_OR_TEXT on, a row that already has handwriting refuses a
			// typed opinion.
			if(Feature.FEATURE_HAND_WRITE_OR_TEXT){
				isWrite = dicID.getBoolean("hasHandWrite");
			}
			if (!isWrite) {
				if (inputMessageEditText.getText().toString().isEmpty()) {
					SystemUtils.showToast(getActivity(), "意见不能为空");
				} else {
					SaveOpinionTask saveOpinionTask = new SaveOpinionTask(dicID,inputMessageEditText, this,requestExtras);
					taskExecutor.execute(saveOpinionTask);
				}
			} else {
				SystemUtils.showToast(getActivity(), "已输入手写意见");
			}
		} else if (v.getId()==utils
				.getViewId(R.id.attachment)) {
			// The full-screen overlay closes on any tap on itself.
			attachmentView.setVisibility(View.GONE);
		} else if (v.getId()==utils
                .getViewId(R.id.opinion_attachment)) {
            opinionAttachmentView.setVisibility(View.GONE);
        } else if (v.getId() == utils
				.getViewId(R.id.back)) {
			getActivity().finish();
		}else if (v.getId() == utils
				.getViewId(R.id.action_search)) {
			// Toggles the search bar; typing in it triggers onTextChanged, which refreshes.
			View searchBar = parentView.findViewById(utils.getViewId(R.id.search_bar));
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
			}
            if(Project.PROJECT_JIANGSU_TOBACCO){
                titlebar.setBackgroundDrawable(null);
                titlebar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
            }
		} else if (v.getId() == utils
				.getViewId(R.id.sendView)) { 
			if (getActivity() != null) {
				// The tagged row becomes dicID before saveOpinionAutomatically, whose
				// SaveOpinionTask reads dicID.
				dicID =(Dictionary) v.getTag();
				Bundle xformParams = Utils.dict2Bundle(dicID);
				String  mustOpinion=dicID.getString("MUSTOPINION");
				saveOpinionAutomatically(mustOpinion,xformParams);
			} else {
				Log.d(TAG, "onclick R.id.sendView getActivity is null");
			}
		} else if (v.getId() == utils.getViewId(R.id.thReason)) {
			dicID = (Dictionary)v.getTag();
			displayBackReason(dicID.getString("BACKREASON"));
		}  else if (v.getId() == utils.getViewId(R.id.cause)) {
			dicID = (Dictionary)v.getTag();
			displayBackReason(dicID.getString("BACKREASON"));
		} else if (v.getId() == utils.getViewId(R.id.view_hand_write)) {
			// Records the row for refreshDictionary. On return, onResume refreshes the list so the
			// new handwriting state reaches dicID.
			saveWriteTempId = dicID.getLong("id");
			Bundle xformParams = Utils.dict2Bundle(dicID);
			Intent intent=new Intent(getActivity(),EbenWriteActivity.class);
			intent.putExtra("XFORM_PARAMS", xformParams);
			intent.putExtra("ARGUMENTS", requestExtras);
	    	
			getActivity().startActivity(intent);
		} else if (v.getId() == utils
				.getViewId(R.id.writeImage)) {
			// The tag is the image URL; ImageDownload fills the popup's image view before the
			// popup is shown.
			String url=(String)v.getTag(); 
			Bitmap bitmap=BitmapFactory.decodeFile("");
			imageView.setImageBitmap(bitmap);
			imageDownloader.display(imageView, url);
			initPopup.showPopup();
		} else if (v.getId() == utils
				.getViewId(R.id.readView)) {
			// Marks the tagged row as read using its string id.
			dicID = (Dictionary)v.getTag();
			String id = dicID.getString("id");
			SetFileReadTask focusTask = new SetFileReadTask(this, id);
			taskExecutor.execute(focusTask);
		} else if (v.getId() == utils
				.getViewId(R.id.voice_view)) {
			// The tag is the voice file path passed to the download.
			String voicePath = (String) v.getTag(); 
			EzwebClient.downloadVoiceData(getActivity(), voicePath,"","",requestExtras);
		}
	}

	/**
	 * The reason is shown in a non-editable EditText (no key listener, not focusable) with a
	 * single OK button; nothing happens when the fragment is detached.
	 */
	private void displayBackReason(String message) {
		if (getActivity() != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("退回原因");
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View layoutInflater = inflater.inflate(utils
                    .getLayoutId(R.layout.inputview_alert), null);
			EditText messageText = (EditText) layoutInflater.findViewById(utils
                    .getViewId(R.id.alert_message));
			messageText.setText(message);
			messageText.setKeyListener(null);
			messageText.setFocusable(false);
			alert.setView(layoutInflater);
			alert.setPositiveButton("确定", null);
			alert.show();
		}
	}
	/**
	 * When mustOpinion is "1" and the input is empty, a toast is shown and nothing else happens.
	 * Otherwise any typed opinion is queued for saving, then the send screen opens and history is
	 * recorded without waiting for the save. Example: mustOpinion "0" with empty input opens the
	 * send screen and saves nothing.
	 */
	private void saveOpinionAutomatically(String  mustOpinion, Bundle xformParams) {
		if ("1".equals(mustOpinion) && inputMessageEditText.getText().toString().isEmpty()) {
			SystemUtils.showToast(getActivity(), "请填写意见");
		} else {
			if (StringHelper.isNotNullAndEmpty(inputMessageEditText.getText().toString())) {
				SaveOpinionTask saveOpinionTask = new SaveOpinionTask(dicID,inputMessageEditText, this,requestExtras);
				taskExecutor.execute(saveOpinionTask);
			}
			FlowHelper.openFlowSendActivity(getActivity(), xformParams, requestExtras);
			saveXFormHistory(xformParams);
		}
	}
	/**
	 * Records the opened form in history on the executor.
	 */
	private void saveXFormHistory(Bundle xformParams) {
		XFormHistoryTaskItem historyTaskItem = new XFormHistoryTaskItem(getActivity(), xformParams, requestExtras);
		taskExecutor.execute(historyTaskItem);
	}
	
	/**
	 * A new adapter is built on each open. Item clicks reach onItemClick, which reads the
	 * JSONObject from the row view's tag.
	 */
	private void showOpinionAttachmentView(View v) {
	    opinionAttachmentView.setVisibility(View.VISIBLE);
        ListView attachmentListView = (ListView) opinionAttachmentView.findViewById(utils.getViewId(R.id.opinionattachmentListView));
        attachmentListView.setOnItemClickListener(this);
        List<JSONObject> attachmentList = new ArrayList<JSONObject>();
        ArrayHelper.add(attachmentList, (JSONArray) v.getTag());
        FilesOpinionAttachmentAdapter filesAttachmentAdapter = new FilesOpinionAttachmentAdapter(this, attachmentList);
        attachmentListView.setAdapter(filesAttachmentAdapter);		
    }
	
	/**
	 * The comments are bound to the listView of the moreButton click that fetched them. Tagging it with
	 * the list marks it as loaded. An empty result leaves the tag null, so the next expand fetches
	 * again.
	 */
	public void loadData(JSONArray array) {
		if (array != null && array.length() > 0) {
			commentList = new ArrayList<JSONObject>();
			ArrayHelper.add(commentList, array);
			FileCommentAdapter filesCommentAdapter = new FileCommentAdapter(this, commentList, requestExtras);
			listView.setAdapter(filesCommentAdapter);
			listView.setTag(commentList);
		} else {
			SystemUtils.showToast(getActivity(), utils
					.getStringId(R.string.alert_title));
		}
	}

	/**
	 * Captures the clicked row and its ListView. doing() fetches with 0 and 0 as the paging
	 * arguments. update() restores the listView field to the captured target first, because
	 * loadData writes into that field and a later click may have repointed it.
	 */
	private TaskItem newCommentTaskItem(final Dictionary dic, final ListView target) {
		return new TaskItem() {
		JSONArray array = null;
		@Override
		public void doing() {
			String infoId = dic.getString("info_id");
            String pid = dic.getString("pid");
			array = EzwebClient.getFilesComment(getActivity(), infoId, pid, 0, 0, requestExtras);
		}

		@Override
		public void update(Result result) {
			listView = target;
			loadData(array);
		}
	};
	}


	/**
	 * Filters the tagged attachments down to those marked shown. If none remain it returns before
	 * building an adapter. Otherwise it expands every group and routes child clicks to
	 * onChildClick.
	 */
	public void showAttachmentView(View v) {
        attachmentView.setVisibility(View.VISIBLE);
        ExpandableListView attachmentListView = (ExpandableListView) attachmentView.findViewById(utils.getViewId(R.id.attachmentListView));
        List<JSONObject> attachmentList = new ArrayList<JSONObject>();
        ArrayHelper.add(attachmentList, (JSONArray) v.getTag());
        attachmentList=dealData(attachmentList);
        if(attachmentList==null || attachmentList.size()==0){
        	return;
        }
        filesAttachmentAdapter = new FilesAttachmentAdapter(false,getActivity(), attachmentList, null, requestExtras);
        attachmentListView.setAdapter(filesAttachmentAdapter);
        for(int i=0; i < filesAttachmentAdapter.getGroupCount(); i++){
            attachmentListView.expandGroup(i);  
         }
        attachmentListView.setOnChildClickListener(this);
    }
    
	
	/**
	 * A single shared task instance. It reads wordpath and dicID when it runs, so doUpload must
	 * set wordpath first, and dicID must already point at the target row.
	 */
	private TaskItem doUploadTask = new TaskItem() {
		@Override
		public void doing() {
			sendInThread(1);
			String infoId=dicID.getString("info_id");
            String pid=dicID.getString("pid");
            String pnid=dicID.getString("pnid");
			String filePath = wordpath;
			Result result = EzwebClient.upload(getActivity(), infoId, pid, pnid, filePath,requestExtras);
			setResult(result);
		}

		@Override
		public void update(Result result) {
			// A null result skips the refresh and message entirely.
			if (result != null) {
				refresh();
				sendInThread(2);
				SystemUtils.showToastOnUIThread(getActivity(), result.getMessage());
			}
		}
	};
    /**
     * Removes entries in place unless their canShow is 1, and returns the same list. Null entries
     * are kept. Example: canShow values 1, 0 and 1 leave two entries.
     */
    private List<JSONObject> dealData(List<JSONObject> commentList) {
        Iterator<JSONObject> iterator = commentList.iterator();
        while (iterator.hasNext()) {
            JSONObject jsonObject = iterator.next();
            if(jsonObject!=null){
                boolean canShow = JSONHelper.getInt(jsonObject, "canShow")==1?true:false;
                if (!canShow) {  
                    iterator.remove();  
                }  
            }
        }
        return commentList;
    }
    /**
     * Registration in onStart is paired with unregistration in onStop, so notifications arrive
     * only while the fragment is visible.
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
  	 * Tobacco builds ignore notifications. Otherwise only errorCode 10000 with reminders enabled
  	 * builds "prefix + title + count + 份". A message identical to the previous one is dropped, and
  	 * vibration or sound happen only when AlertUtils.isNight allows it. Example: an empty title
  	 * with a count of 3 gives the prefix followed by "3份".
  	 */
  	@Override
	protected void onReceivedNotify(int errorCode, int count, int typeId, Intent data) {
		if (Project.PROJECT_JIANGSU_TOBACCO) {
			return;
		}
		
		if (errorCode == 10000) {
			if (ASFApplication.IS_REMIND) {
				String title = "";
				if (data != null) {
					title = Value.getString(data.getStringExtra("arg3"), "");
				}
				String prefix = "你有新的公文:";
				if (Project.PROJECT_NMG_BGT_ZWJST) {
					prefix = "你有新的信息:";
				}
				String message = prefix + title + count + "份";
				if (!tempPushMessage.equals(message)) {
					if (AlertUtils.isNight(ASFApplication.IS_NIGHT_REMIND)) {
						if (ASFApplication.IS_VIBRATE_REMIND) {
							AlertUtils.setVibrate(getActivity(), 2000L);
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
  	 * Stores the path before queuing, because doUploadTask reads wordpath only when it runs.
  	 */
  	public void doUpload(String wordpath){
  		this.wordpath=wordpath;
		taskExecutor.execute(doUploadTask);
  	}
  	
   	//文档下载获取
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // Clearing refreshFlag stops the next onResume, after returning from the opened
        // attachment, from reloading the list. Returning false leaves the click to default
        // handling.
        this.refreshFlag = false;
        JSONObject jsonObject = (JSONObject) filesAttachmentAdapter.getChild(groupPosition, childPosition);
        String title = JSONHelper.getString(jsonObject, "title");
        EzwebClient.openAttachmentFile(title, jsonObject, this.getActivity(),null, requestExtras);
    
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Each opinion-attachment row view carries its JSONObject as its tag.
        JSONObject jsonObject = (JSONObject) view.getTag();
        String title = JSONHelper.getString(jsonObject, "title");// 标题
        EzwebClient.openOpinionFile(title, jsonObject, this.getActivity(), requestExtras);
    }
    /**
     * False on the first resume, so the initial display is not refreshed twice. After that each
     * resume refreshes unless onChildClick has cleared the flag.
     */
    private boolean refreshFlag = false;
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
    	// Each change in the search text becomes the key and triggers a refresh, which restarts at
    	// page 0 through onRefresh.
    	if (s != null) {
			key = s.toString();

			// Request Service data
			sendInThread(1); // 刷新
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
