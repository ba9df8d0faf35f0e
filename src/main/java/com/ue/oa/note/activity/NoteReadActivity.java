/*
 * Shows one note fetched from the server, with its sender, receivers, body, attachments and latest
 * comment, and lets the user step through a list of note ids, reply, forward, finish the note or
 * expand all comments. onCreate reads the intent, binds the views and sets their visibility from
 * the intent flags, then queues noteTask. That task's update fills the views through downloadData
 * and setData, then marks the note read using the rid that setData stored. The current note JSON,
 * its body and its rid are kept in fields that the click handlers later read to build
 * NoteComposeActivity intents, so those handlers rely on a completed fetch. Server work goes
 * through the shared TaskQueueExecutor, where each TaskItem's doing stores its result in a field
 * that its update then consumes; a check of Feature.JIANGSU_TOBACCO_DOMAIN against a domain
 * literal switches button sets, quote formats and the finish request.
 */
package com.ue.oa.note.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.adapter.MainMenuOperationAdapter;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.entity.MainMenuOperationItem;
import com.ue.oa.note.adapter.NoteCommentAdapter;
import com.ue.oa.note.adapter.NoteOpinionAttachmentAdapter;
import com.ue.oa.note.task.NoteReadStatusTask;
import com.ue.oa.setting.util.UserIconDownload;
import com.ue.oa.util.AttachmentHelper;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;
import com.ue.oa.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class NoteReadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Layout, view, color and drawable ids are all resolved through ResourceUtils, including every
	 * id comparison in onClick and onItemClick, so lookups and comparisons must use the same
	 * resolver.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	private View back;//返回
	private ImageButton emailForward; //回复
	private ImageButton noteForwardNJ; //南京转发
	private ImageButton noteFinish;//办结
	private ImageButton emailNext;//下一个
	private ImageButton emailPrevious;//上一个
	private ImageView emailMenu;
	private TextView title,sendTime,sendName,getName,content;
	private ImageView emailDelete;
	private ImageView attachmentIcon;
	private ImageView commentUserIcon;
	private TextView commentName;
	private TextView commentTime;
	private TextView commentContent;
	private ImageView commentAttachmentIcon;
	private ListView commentListView;
	/**
	 * Position of noteId within listNoteId; it is -1 when the INDEX extra is absent.
	 */
	private int index;
	private View contentView;
	private View opinionAttachmentView;
	private JSONObject attObject;// 附件信息
	private LinearLayout commentLayout;
	private Button moreButton;
	private FrameLayout addContainer;
	static final String MENU ="MENU";
	static final String FORWARD ="FORWARD";
	/**
	 * These intent flags decide whether the finish, forward and reply-area controls appear;
	 * initParameters reads them and initUI applies them.
	 */
	private boolean isFinish ;
	private boolean isForward ;
	private boolean isReply ;//南京区分回复和办结
	/**
	 * Set to FORWARD when the reply button opens the drop-down; onItemClick checks it to pick the
	 * quoting format outside the domain branch.
	 */
	private String popupType;
	/**
	 * The note's rid, copied from the server JSON in setData with an empty default; setNoteRead
	 * skips its call while this is empty, and the non-domain finish request sends it.
	 */
	private String replyId;
	private String noteId;
	private InitPopup popupWind;
	private MainMenuOperationAdapter mianMenuAdapter;
	private TaskQueueExecutor taskQueue = TaskQueueExecutor.getInstance();
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
	/**
	 * First element of the latest fetch; it stays null until noteTask's update has run, and every
	 * compose intent and the finish flow read it.
	 */
	private JSONObject object ;
	private List<MainMenuOperationItem> list = new ArrayList<MainMenuOperationItem>();
	/**
	 * Note body as received, quoted into the reply and forward content.
	 */
	private String strContent = "";
	private UserIconDownload imageDownloader = null;
	/**
	 * Ids the user can step through; it stays null for an independent note, which is how
	 * getNextEmail and getLastEmail know to refuse.
	 */
	private ArrayList<String> listNoteId;
	private boolean independentNoteid;//是否只是查看某个便签
	/**
	 * Filled from the dialog's text field just before finishTaskItem is queued, and sent only by
	 * the domain finish request.
	 */
	private String finishNoteContent = "";//办结回复内容
	/**
	 * True means the full comment list is collapsed, so the next moreButton click fetches it;
	 * loadComment sets it to false once rows are shown.
	 */
	private boolean moreBoolean = true;//加载更多用户状态
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(utils.getLayoutId(R.layout.note_read));
		imageDownloader = new UserIconDownload(this);
		// Parameters must be read first: initUI uses isReply, isFinish and independentNoteid for
		// visibility, and initData needs noteId.
		initParameters();
		initUI();
		initData();
		initPopup();
	}
	
	/**
	 * Builds the reply drop-down from a list holding a single item at index 0. The popup is 145 dp
	 * wide and 48 dp per item high, minus 2 px; with one item that is 48 dp converted to pixels,
	 * then minus 2.
	 */
	private void initPopup() {
		list.add(new MainMenuOperationItem(0, "回复"));
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(utils.getLayoutId(R.layout.xform_form_menu), null);
		popupWind = new InitPopup(this, view,
				DensityUtils.dip2px(this, 145),
				DensityUtils.dip2px(this, list.size() * 48)-2);
		mianMenuAdapter = new MainMenuOperationAdapter(this,list);
		popupWind.initListView(this, mianMenuAdapter, utils.getViewId(R.id.popMenuList));
	}

	/**
	 * doing fetches the note array for the current noteId into the array field, and update reads
	 * that field to reveal the content and render it.
	 */
	private TaskItem noteTask = new TaskItem() {
		private JSONArray array;
		@Override
		public void doing() {
			sendInThread(1);
			array = EzwebClient.getNoteInfoById(NoteReadActivity.this, noteId);
		}

		@Override
		public void update(Result result) {
			contentView.setVisibility(View.VISIBLE);
			sendInThread(2);
			// Clearing first keeps the previous note out of jsonObjects when navigating; an empty
			// fetch then leaves the list empty, and downloadData shows the error toast.
			jsonObjects.clear();
			ArrayHelper.add(jsonObjects, array);
			downloadData();
			// This must follow downloadData, because setData is what copies this note's rid into
			// replyId.
			setNoteRead();
		}
	};
	/**
	 * Queues the note fetch and, separately, a NoteReadStatusTask for the same noteId. Navigation
	 * and onResume both rerun it, so noteId must already point at the note to show.
	 */
	private void initData(){
		taskQueue.execute(noteTask);
		//标记已读
		NoteReadStatusTask task = new NoteReadStatusTask(this, noteId);
		taskQueue.execute(task);
	}
	//获取传递参数
	private void initParameters(){
		Intent intent = getIntent();
		index = intent.getIntExtra("INDEX", -1);
		independentNoteid = intent.getBooleanExtra("IS_INDEPENDENT_NOTEID", false);
		if(independentNoteid){
			noteId = intent.getStringExtra("NOTE_ID");
			isReply = intent.getBooleanExtra("IS_REPLY", false);//南京区分回复和办结
		}else{
			listNoteId = intent.getStringArrayListExtra("NOTE_ID_LIST");
			// In list mode noteId is only set when INDEX falls within the list; for example, INDEX
			// 5 with three ids leaves noteId unset.
			if(index != -1 && index < listNoteId.size()){
				noteId = listNoteId.get(index);
			}
		}
		
		// Outside the domain branch, isReply is only read for an independent note and isForward
		// stays false.
		isFinish = intent.getBooleanExtra("IS_FINISH", false);
		if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
			isReply = intent.getBooleanExtra("IS_REPLY", false);//南京区分回复和办结
			isFinish = intent.getBooleanExtra("IS_FINISH", false);//南京已办结的不显示办结按钮
			isForward = intent.getBooleanExtra("IS_FORWARD", false);//南京已转发的优先显示转发按钮，否则显示回复
		}
	}
	
	private void initUI(){
		back = findViewById(utils.getViewId(R.id.titlebar_back));//返回
		RelativeLayout titleBar = (RelativeLayout) findViewById(utils.getViewId(R.id.titlebar));//标题栏
		emailForward = (ImageButton) findViewById(utils.getViewId(R.id.email_forward));//回复
		noteForwardNJ = (ImageButton) findViewById(utils.getViewId(R.id.note_forward_nj));//南京便签转发
		
		emailNext = (ImageButton) findViewById(utils.getViewId(R.id.email_next));//下一个
		emailPrevious = (ImageButton) findViewById(utils.getViewId(R.id.email_up));//上一个
		emailDelete = (ImageView) findViewById(utils.getViewId(R.id.email_delete));
		emailMenu = (ImageView) findViewById(utils.getViewId(R.id.email_menu));
		title = (TextView) findViewById(utils.getViewId(R.id.email_title));
		
		sendTime = (TextView) findViewById(utils.getViewId(R.id.send_time));
		sendName = (TextView) findViewById(utils.getViewId(R.id.send_name));
		getName = (TextView) findViewById(utils.getViewId(R.id.get_name));
		content = (TextView) findViewById(utils.getViewId(R.id.content));
		contentView = findViewById(utils.getViewId(R.id.content_view));
		opinionAttachmentView = findViewById(utils.getViewId(R.id.opinion_attachment));
		
		back.setOnClickListener(this);
		emailForward.setOnClickListener(this);
		noteForwardNJ.setOnClickListener(this);
		emailNext.setOnClickListener(this);
		emailPrevious.setOnClickListener(this);
		emailDelete.setOnClickListener(this);
		emailMenu.setOnClickListener(this);
		getName.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		opinionAttachmentView.setOnClickListener(this);
		findViewById(utils.getViewId(R.id.commentAttachmentIcon)).setOnClickListener(this);
		
		attachmentIcon = (ImageView) findViewById(utils.getViewId(R.id.attachmentIcon));
		commentLayout = (LinearLayout) findViewById(utils.getViewId(R.id.comment));
		commentUserIcon = (ImageView) findViewById(utils.getViewId(R.id.commentUserIcon));
		commentName = (TextView) findViewById(utils.getViewId(R.id.commentName));
		commentTime = (TextView) findViewById(utils.getViewId(R.id.commentTime));
		commentContent = (TextView) findViewById(utils.getViewId(R.id.commentContent));
		commentAttachmentIcon = (ImageView) findViewById(utils.getViewId(R.id.commentAttachmentIcon)); 
		moreButton = (Button) findViewById(utils.getViewId(R.id.moreButton));
		commentListView = (ListView) findViewById(utils.getViewId(R.id.commentListView));
		addContainer = (FrameLayout) findViewById(utils.getViewId(R.id.action_add_container));
		
		moreButton.setOnClickListener(this);
		attachmentIcon.setOnClickListener(this);
		commentAttachmentIcon.setOnClickListener(this);
		
		noteFinish = (ImageButton) findViewById(utils.getViewId(R.id.note_finish));
		noteFinish.setOnClickListener(this);
		//南京 添加回复区分是否可回复，办结区分是否可办结
		if(isReply){
			addContainer.setVisibility(View.VISIBLE);
		}else{
			addContainer.setVisibility(View.GONE);
		}
		// Outside the domain, the finish button needs both the intent flag and the
		// FEATURE_NOTE_FINISH switch; the domain block below overrides this with isFinish alone.
		if(isFinish && Feature.FEATURE_NOTE_FINISH){
			noteFinish.setVisibility(View.VISIBLE);
		}else{
			noteFinish.setVisibility(View.GONE);
		}
		
		//独立的便签（从其它模块传递标签id）不需要上一个、下一个按钮
		if(independentNoteid){
			emailPrevious.setVisibility(View.GONE);
			emailNext.setVisibility(View.GONE);
		}
		
		if (Feature.FEATURE_TITLE_TEXT_ICON)
		{
		    ViewUtils.setTextIcon(this, emailPrevious, R.drawable.texticon_previous);
		    ViewUtils.setTextIcon(this, emailNext, R.drawable.texticon_next);
		    ViewUtils.setTextIcon(this, emailForward, R.drawable.texticon_reply);		    
		    
		    // In the domain, the reply icon is set a second time here, and this later call is the
		    // one that remains.
		    if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
		    	ViewUtils.setTextIcon(this, emailForward, R.drawable.texticon_reply_nj);
		    	ViewUtils.setTextIcon(this, noteForwardNJ, R.drawable.texticon_forward);
		    	ViewUtils.setTextIcon(this, noteFinish, R.drawable.texticon_finish);
		    }
		}
		//处理南京
		if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
			// The forward button is only made visible in this branch; elsewhere it keeps the
			// visibility the layout gives it.
			noteForwardNJ.setVisibility(isForward?View.VISIBLE:View.GONE);
			noteFinish.setVisibility(isFinish?View.VISIBLE:View.GONE);
			findViewById(utils.getViewId(R.id.add_more)).setVisibility(View.GONE);
			((TextView)findViewById(utils.getViewId(R.id.txt_title))).setText("");
		}
		
		if(Project.PROJECT_JIANGSU_TOBACCO){
			 int color = utils.getColorId(R.color.plugin_green);
		     titleBar.setBackgroundResource(color);
		     
		     // Each button gets its own Drawable from getDrawable, because one Drawable instance
		     // set as the background of several views would share its state and bounds across
		     // them.
		     int dwID = utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
		     Drawable dwButton = getResources().getDrawable(dwID);
		     back.setBackgroundDrawable(dwButton);
		     
		     dwButton = getResources().getDrawable(dwID);
		     emailForward.setBackgroundDrawable(dwButton);

		     dwButton = getResources().getDrawable(dwID);
		     emailNext.setBackgroundDrawable(dwButton);

		     dwButton = getResources().getDrawable(dwID);
		     emailPrevious.setBackgroundDrawable(dwButton);

		     dwButton = getResources().getDrawable(dwID);
		     emailDelete.setBackgroundDrawable(dwButton);
		     
		     dwButton = getResources().getDrawable(dwID);
		     noteForwardNJ.setBackgroundDrawable(dwButton);
		     
		     dwButton = getResources().getDrawable(dwID);
		     noteFinish.setBackgroundDrawable(dwButton);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view's id with ids resolved through utils; ids that
		// match no branch are ignored.
		if(v.getId() == utils.getViewId(R.id.titlebar_back)){
			finish();
		}else if(v.getId() == utils.getViewId(R.id.attachment_open)){
			String attpath = JSONHelper.getString(attObject, "path");
			SystemUtils.showToast(this, attpath);
			int type = JSONHelper.getInt(attObject, "type");
			EmailUtils.openFile(type , attpath ,NoteReadActivity.this);
		}else if(v.getId() == utils.getViewId(R.id.attachment_forward)){
			Intent intent = new Intent(this, NoteComposeActivity.class);
			intent.putExtra("title", "转发：" + JSONHelper.getString(object, "title"));
			intent.putExtra("attachment", "[" + attObject.toString()+ "]");
			this.startActivity(intent);
		}else if(v.getId() == utils.getViewId(R.id.email_forward)){
			// With text icons, the reply button opens the compose screen directly. Otherwise it
			// opens the drop-down and sets popupType to FORWARD, so onItemClick uses the "wrote"
			// quote format.
			if (Feature.FEATURE_TITLE_TEXT_ICON)
			{	
				Intent intent = new Intent(this, NoteComposeActivity.class);
				intent.putExtra("state", "reply");
				String strName = JSONHelper.getString(object, "createUserName");
				// The quote joins sender, time and body with <br/>, and newlines in the body are
				// converted too; for example, a body of "a\nb" becomes "a<br/>b".
				String emailStr = "-> 发送人："+strName+"<br/>-> 发送时间："+JSONHelper.getString(object, "sendTime")+"<br/>-> 内容：<br/>"+strContent.replaceAll("\n", "<br/>");
				intent.putExtra("content",emailStr);
				intent.putExtra("name",JSONHelper.getString(object, "replyUserName"));
				intent.putExtra("title", "回复：" + JSONHelper.getString(object, "title"));
				intent.putExtra("noteId",JSONHelper.getString(object, "id"));
				intent.putExtra("rId",JSONHelper.getString(object, "rid"));
				startActivity(intent);
			}
			else
			{
				popupType=FORWARD;
				if(popupWind!=null){
					// Shifts the drop-down 60 dp to the left of the anchor button.
					int xoff = -DensityUtils.dip2px(this, 60);
					popupWind.showDropDown(v, xoff, 0);
				}
			}
		}else if(v.getId() == utils.getViewId(R.id.email_next)){
			getNextEmail();
		}else if(v.getId() == utils.getViewId(R.id.email_up)){
			getLastEmail();
		}else if(v.getId() == utils.getViewId(R.id.email_delete)){
			showPrompt();//删除便签
		}else if(v.getId() == utils.getViewId(R.id.moreButton)){
			//显示评论列表
			Button moreButton = (Button) v;
			// When collapsed, the comments are fetched through commentTaskItem, and loadComment
			// then expands them; when expanded, the list is collapsed locally without a request.
			if(moreBoolean){
				taskQueue.execute(commentTaskItem);
			}else{
				moreBoolean = true;
				moreButton.setText("展开剩余意见...");
				commentListView.setVisibility(View.GONE);
			}
		}else if(v.getId() == utils.getViewId(R.id.commentAttachmentIcon)){
			// Both attachment icons share the overlay, which reads the JSONArray that setData
			// stored in the clicked icon's tag.
			showOpinionAttachmentView(v);
		}else if(v.getId() ==utils.getViewId(R.id.opinion_attachment)){
			opinionAttachmentView.setVisibility(View.GONE);
		} else if (v.getId() == utils.getViewId(R.id.attachmentIcon)) {
			showOpinionAttachmentView(v);
		}else if(v.getId() == utils.getViewId(R.id.note_finish)){
			// In the domain, finishing asks for reply text first; elsewhere it only asks for
			// confirmation.
			if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
				showFinishNJ();
			}else{
				showFinishPrompt();
			}
		}else if(v.getId() == utils.getViewId(R.id.note_forward_nj)){
			//南京转发便签
			Intent intent = new Intent(this, NoteComposeActivity.class);
			intent.putExtra("state", "forward");
			intent.putExtra("title", "转发：" + JSONHelper.getString(object, "title"));
			JSONArray documents = JSONHelper.getJSONArray(object, "documents");
			if(documents != null){
				// The attachment extra is the documents array wrapped in one more pair of
				// brackets.
				intent.putExtra("attachment", "[" + documents.toString()+ "]");
			}
			String strName = JSONHelper.getString(object, "createUserName");
			String emailStr = "-> 发送人："+strName+"<br/>-> 发送时间："+JSONHelper.getString(object, "sendTime")+"<br/>-> 内容：<br/>"+strContent.replaceAll("\n", "<br/>");
			intent.putExtra("content",emailStr);
			intent.putExtra("noteId",JSONHelper.getString(object, "id"));
			intent.putExtra("rId",JSONHelper.getString(object, "rid"));
			startActivity(intent);
		}
	}
	
	/**
	 * Runs the read-marking call on a plain thread outside the task queue, and only when setData
	 * has stored a non-empty rid.
	 */
	private void setNoteRead(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(StringHelper.isNotNullAndEmpty(replyId)){// 已阅便签
					EzwebClient.setNoteRead(getApplicationContext(), replyId , noteId);
				}
			}
		}).start();
	}
	
	/**
	 * Renders only when the fetch produced at least one object; an exception thrown while filling
	 * the views is printed and swallowed, which can leave the views partly updated.
	 */
	private void downloadData() {
		try {
			if (jsonObjects != null && jsonObjects.size() > 0) {//数据不为空
				setData();
			} else {// 数据为空
				Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setData(){
		// Only the first element is shown; any later elements are ignored.
		object = jsonObjects.get(0);
		if(object != null){
			// In the domain, a non-empty status above 1 hides the finish and reply controls; for
			// example, status 2 hides both, while status 1 leaves initUI's choice in place.
			if(StringHelper.isNotNullAndEmpty(JSONHelper.getString(object, "status"))
					&& Feature.JIANGSU_TOBACCO_DOMAIN.equals("南京") &&
					 JSONHelper.getInt(object, "status", 1) > 1) {
				noteFinish.setVisibility(View.GONE);
				addContainer.setVisibility(View.GONE);
			}
			// The empty default keeps setNoteRead from firing when the note has no rid.
			replyId = JSONHelper.getString(object, "rid","");
			strContent = JSONHelper.getString(object, "content");
			sendName.setText("发件人:"+JSONHelper.getString(object, "createUserName"));
			sendTime.setText("时间:"+JSONHelper.getString(object, "sendTime"));
			getName.setText(JSONHelper.getString(object, "receivers"));
			if(StringHelper.isNotNullAndEmpty(strContent)){
				try {
					content.setText(strContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//附件
			JSONArray documents = JSONHelper.getJSONArray(object, "documents");
			// The icon shows only when there is at least one document, and the array is kept as
			// its tag for showOpinionAttachmentView.
			if(documents == null || documents.length() == 0){
				attachmentIcon.setVisibility(View.GONE);
			}else{
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentIcon.setTag(documents);
			}
			//意见
			JSONObject comment = JSONHelper.getJSONObject(object, "comment");
			// The inline block shows only the single comment object sent with the note; it is
			// hidden when that object is missing or empty.
			if(comment == null || comment.length() == 0){
				commentLayout.setVisibility(View.GONE);
			}else{
				commentLayout.setVisibility(View.VISIBLE);
				String userIcon = JSONHelper.getString(comment, "userIcon");
				commentName.setText(JSONHelper.getString(comment, "name"));
				commentTime.setText(JSONHelper.getString(comment, "time"));
				commentContent.setText(JSONHelper.getString(comment, "itemsContent"));
				//意见附件
				JSONArray cDocuments = JSONHelper.getJSONArray(comment, "documents");
				if(cDocuments == null || cDocuments.length() == 0){
					commentAttachmentIcon.setVisibility(View.GONE);
				}else{
					commentAttachmentIcon.setVisibility(View.VISIBLE);
					commentAttachmentIcon.setTag(cDocuments);
				}
				
				// The inline block holds one comment, so moreButton appears only when the count
				// exceeds 1; for example, a count of 3 shows it and a count of 1 hides it.
				if(JSONHelper.getInt(object, "countCommnet") > 1){
					moreButton.setVisibility(View.VISIBLE);
				}else{
					moreButton.setVisibility(View.GONE);
				}
				
				// Relative icon paths are prefixed with SERVER_BASE_URL before downloading; values
				// that pass isQualifiedUrl are used unchanged.
				if(!Utils.isQualifiedUrl(userIcon)) userIcon = ASFApplication.SERVER_BASE_URL + userIcon;
				imageDownloader.display(commentUserIcon, userIcon);
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the attachment overlay if it is open, and otherwise finishes the
		// activity; the method returns false in every case and never calls super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(opinionAttachmentView.getVisibility()==View.VISIBLE){
				opinionAttachmentView.setVisibility(View.GONE);
				return false;
			}
			finish();
		}
		return false;
	}
	
	//独立的便签（从其它模块传递标签id）不需要上一个、下一个按钮
	private void getNextEmail() {
		// Collapses the comment list and steps index forward before checking bounds, then undoes
		// the step when it runs past the end. For example, with three ids at index 2, index
		// becomes 3, exceeds max 2, returns to 2 and the toast shows.
		if(listNoteId != null){
			int max = listNoteId.size() -1;
			index ++;
			moreButton.setText("展开剩余意见...");
			
			moreBoolean = true;
			commentListView.setVisibility(View.GONE);
			if(index != -1 && index <= max){
				noteId = listNoteId.get(index);
				initData();
			}else{
				index--;
				SystemUtils.showToast(this, "没有下一封便笺");
			}
		}else{
			SystemUtils.showToast(this, "没有下一封便笺");
		}
	}
	//独立的便签（从其它模块传递标签id）不需要上一个、下一个按钮
	private void getLastEmail() {
		if(listNoteId != null){
			// At index 0 the step gives -1, which fails the check, so index is restored to 0 and
			// the toast shows.
			index--;
			moreBoolean = true;
			moreButton.setText("展开剩余意见...");
			commentListView.setVisibility(View.GONE);
			if(index >= 0 && index != -1){
				noteId = listNoteId.get(index);
				initData();
			}else{
				index++;
				SystemUtils.showToast(this, "没有上一封便笺");
			}
		}else{
			SystemUtils.showToast(this, "没有上一封便笺");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 93 handles a file chosen in the file browser; a non-empty directory gets a
		// trailing slash before it is passed along with the file name and URL. If the bundle is
		// missing, all three values are passed as null.
		if (resultCode == RESULT_OK && requestCode == 93) {// 选择附件
			String directory = null;
			String downloadUrl = null;
			String fileName = null;
			Bundle bundle = data.getBundleExtra("com.ue.asf.filebrowser.bundleKey");
			if (bundle != null) {
				directory = bundle.getString("DIRECTORY");
				downloadUrl = bundle.getString("DOWNLOAD_URL");
				fileName = bundle.getString("FILE_NAME");
				if (directory != null && !"".equals(directory)) {
					directory += "/";
				}
			}

			AttachmentHelper.download(fileName, downloadUrl, directory, false,NoteReadActivity.this,null);
		}
	}
	
	private void showPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setMessage("是否删除?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Delete is queued only after the user confirms.
				taskQueue.execute(deleteTaskItem);
			}
		});
		alert.setNegativeButton("否", null);
		alert.show();
	}
	private TaskItem deleteTaskItem = new TaskItem() {
		Result result = null;
		
		@Override
		public void doing() {
			SystemUtils.showToast(NoteReadActivity.this, R.string.unavailable);
		}
		
		@Override
		public void update(Result r) {
			if(result != null){
				if(result.getResult()){
					finish();
				}
			}
		}
	};
	
	private TaskItem finishTaskItem = new TaskItem() {
		Result result = null;
		
		// The domain sends the typed reply text with noteId, while other setups send the rid with
		// noteId; the Result is kept in the field for update.
		@Override
		public void doing() {
			if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
				result = EzwebClient.noteFinishByIdNJ(NoteReadActivity.this , finishNoteContent , noteId);
			}else{
				result = EzwebClient.noteFinishById(NoteReadActivity.this , replyId , noteId);
			}
		}
		
		@Override
		public void update(Result r) {
			boolean success = false;
			String opText = "操作成功";
			String errorMessage = "阅毕失败";
			// The local failure text is used only when no Result came back; otherwise the server's
			// message is shown. On success, the screen closes.
			if (result != null)
			{
			    success = result.getResult();
			    errorMessage = result.getMessage();
			}
			
			Log.i("FormActions.reviewed()", result+"");
			String message = success ? opText : errorMessage;
			SystemUtils.showToast(NoteReadActivity.this, message);
			
			if (success)
			{
			    finish();
			}
		}
	};
	
	private void showFinishPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setMessage("是否办结结?");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				taskQueue.execute(finishTaskItem);
			}
		});
		alert.setNegativeButton("否", null);
		alert.show();
	}
	
	private void showFinishNJ(){
		// The field is final so the listener can read it; its text is copied into
		// finishNoteContent before queuing, because finishTaskItem reads that field rather than
		// the view.
		final EditText view = new EditText(this);
		view.setHint("请输入办结回复内容！");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		showDialog(
				"办结",
				view,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishNoteContent = view.getText().toString();
						taskQueue.execute(finishTaskItem);
					}
				});
	}
	
	/**
	 * Fetches all replies for the current noteId; update passes them to loadComment.
	 */
	private TaskItem commentTaskItem = new TaskItem() {
		JSONArray array = null;
		
		@Override
		public void doing() {
			sendInThread(1);
			array = EzwebClient.getNoteReplyInfoById(NoteReadActivity.this , noteId);
		}
		
		@Override
		public void update(Result r) {
			sendInThread(2);
			loadComment(array);
		}
	};
	
	 public void loadComment(JSONArray array){
			// A non-empty array expands the list with a fresh adapter and stores the rows as the
			// ListView's tag. An empty or null array only shows a toast and leaves moreBoolean
			// true, so the next click fetches again.
			if(array != null && array.length() > 0){
				moreBoolean = false;
				commentListView.setVisibility(View.VISIBLE);
				moreButton.setText("收起剩余意见...");
				List<JSONObject> commentList = new ArrayList<JSONObject>();
				ArrayHelper.add(commentList, array);
				NoteCommentAdapter filesCommentAdapter = new NoteCommentAdapter(this ,commentList);
				commentListView.setAdapter(filesCommentAdapter);
				commentListView.setTag(commentList);
			}else{
				SystemUtils.showToast(this, R.string.alert_title);
			}
	 };
	 
	 /**
	  * Shows the overlay and rebuilds its list from the clicked view's tag, which must be a
	  * JSONArray; the same overlay serves both the note's attachments and the comment's
	  * attachments.
	  */
	 private void showOpinionAttachmentView(View v) {
			opinionAttachmentView.setVisibility(View.VISIBLE);
			ListView listView = (ListView) opinionAttachmentView.findViewById(utils.getViewId(R.id.opinionattachmentListView));
			listView.setOnItemClickListener(this);
			List<JSONObject> attachmentList = new ArrayList<JSONObject>();
			ArrayHelper.add(attachmentList,(JSONArray)v.getTag());
			NoteOpinionAttachmentAdapter filesAttachmentAdapter = new NoteOpinionAttachmentAdapter(this ,attachmentList);
			listView.setAdapter(filesAttachmentAdapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// An attachment row's tag must be its JSONObject, and that object's title is used as
			// the file name when the file is opened.
			if(parent.getId()==utils.getViewId(R.id.opinionattachmentListView)){
				JSONObject jsonObject=(JSONObject)view.getTag();
				String name=JSONHelper.getString(jsonObject, "title");
				EzwebClient.openNoteFile(name , jsonObject, this);
			}else if(parent.getId() == utils.getViewId(R.id.popMenuList)){
				if(position == 0){//回复
					// The domain reply uses the arrow-style quote with newlines converted, the
					// same format as the direct reply button.
					if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
						Intent intent = new Intent(this, NoteComposeActivity.class);
						intent.putExtra("state", "reply");
						String strName = JSONHelper.getString(object, "createUserName");
						String emailStr = "-> 发送人："+strName+"<br/>-> 发送时间："+JSONHelper.getString(object, "sendTime")+"<br/>-> 内容：<br/>"+strContent.replaceAll("\n", "<br/>");
						intent.putExtra("content",emailStr);
						intent.putExtra("name",JSONHelper.getString(object, "replyUserName"));
						intent.putExtra("title", "回复:" + JSONHelper.getString(object, "title"));
						intent.putExtra("noteId",JSONHelper.getString(object, "id"));
						intent.putExtra("rId",JSONHelper.getString(object, "rid"));
						startActivity(intent);
					}else if(FORWARD.equals(popupType)){
						Intent intent = new Intent(this, NoteComposeActivity.class);
						intent.putExtra("state", "reply");
						String strName = JSONHelper.getString(object, "createUserName");
						String emailStr = "在"+JSONHelper.getString(object, "sendTime")+" , "
						+strName+"写道:<br/>"+strContent;
						intent.putExtra("content",emailStr);
						intent.putExtra("name",JSONHelper.getString(object, "replyUserName"));
						intent.putExtra("title", "回复:" + JSONHelper.getString(object, "title"));
						intent.putExtra("noteId",JSONHelper.getString(object, "id"));
						intent.putExtra("rId",JSONHelper.getString(object, "rid"));
						startActivity(intent);
						popupWind.closePopup();
					}
				}else if(position == 1){//转发
					if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
						Intent intent = new Intent(this, NoteComposeActivity.class);
						intent.putExtra("state", "forward");
						intent.putExtra("title", "转发:" + JSONHelper.getString(object, "title"));
						JSONArray documents = JSONHelper.getJSONArray(object, "documents");
						if(documents != null){
							intent.putExtra("attachment", "[" + documents.toString()+ "]");
						}
						String strName = JSONHelper.getString(object, "createUserName");
						String emailStr = "-> 发送人："+strName+"<br/>-> 发送时间："+JSONHelper.getString(object, "sendTime")+"<br/>-> 内容：<br/>"+strContent.replaceAll("\n", "<br/>");
						intent.putExtra("content",emailStr);
						intent.putExtra("noteId",JSONHelper.getString(object, "id"));
						intent.putExtra("rId",JSONHelper.getString(object, "rid"));
						startActivity(intent);
					}
				}else if(position == 2){//办结
					if("南京".equals(Feature.JIANGSU_TOBACCO_DOMAIN)){
						showFinishPrompt();
					}
				}
				// Every selection from the menu closes the popup, whether or not a branch above
				// acted.
				popupWind.closePopup();
			}
		}
		@Override
		protected void onResume()
		{
			   //这里重新刷新下数据
			initData();
			if(!moreBoolean){//收起评论
				taskQueue.execute(commentTaskItem);
			}
			super.onResume();
		}
}
