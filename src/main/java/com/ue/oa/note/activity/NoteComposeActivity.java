/*
 * Screen for writing a note, either as a new note or, chosen by the intent extra "state", as a
 * "reply" or "forward". onCreate builds the views, reads the intent extras, and queues
 * getNoteIdTask to fetch a server id when none was passed. Recipients live in toList as
 * NICK_NAME/ACCOUNT maps and are redrawn into the recipient field as image chips whenever they
 * change. Typed names become recipients when a space is typed or the field loses focus. Picker
 * results come back through onActivityResult and either start an upload task or are stored in
 * attObjList, which add() lays out two per page in playView. The send button picks a send, reply
 * or forward task by state and runs it on the shared TaskQueueExecutor.
 */
package com.ue.oa.note.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.activity.BaseActivity;
import com.ue.asf.activity.util.IntentHelper;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.BitmapHelper;
import com.ue.asf.filebrowser.FileBrowserActivity;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.widget.PlayView;
import com.ue.chat.util.UriUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.map.MapActivity;
import com.ue.oa.note.adapter.EmailAttachmentGridAdapter;
import com.ue.oa.note.entity.Note;
import com.ue.oa.note.task.NoteForwardTask;
import com.ue.oa.note.task.NoteReplyTask;
import com.ue.oa.note.task.NoteSendTask;
import com.ue.oa.note.task.NoteUploadAttachmentTask;
import com.ue.oa.note.util.NoteUtils;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.util.UserUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.VCardUtils;
import com.ue.oa.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

public class NoteComposeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,TextWatcher {

	/**
	 * Shared resolver for resource ids; every layout, view and drawable lookup, and every id
	 * comparison in onClick, goes through it, so compare against utils.getViewId(...) rather than
	 * raw R.id values.
	 */
	private static ResourceUtils utils 			= ResourceUtils.getInstance();
	private ImageButton next = null;
	private EditText content;
	/** 附件栏 **/
	private View attachmentView = null;
	/** 添加附件按钮 **/
	private ImageView emailAttachment = null;
	private TextView attachmentCount=null;
	private View back = null;
	private TextView attachmentName,attachmentOpen,attachmentDelete;
	private ImageView attachmentBtn, photoBtn, pictureBtn, cardBtn, locationBtn, videoBtn;
	private EditText toAddress;
	private EditText address;
	private ImageView toAddressAdd;
	private Intent intent;
	/**
	 * Every network step (id fetch, upload, send, reply, forward) is queued on this one shared
	 * executor.
	 */
	private TaskQueueExecutor taskQueue = TaskQueueExecutor.getInstance();
	/**
	 * Each entry is a JSON object with "name", "type" and optional "path" and "bitmapPath"; list
	 * order is what the paged grid shows, and delete removes by the entry's "position" value.
	 */
	private List<JSONObject> attObjList = new ArrayList<JSONObject>();
	/**
	 * Number of two-item grid pages, recomputed in add() as size/2 rounded up.
	 */
	private int pageCount;
	private GridView view;
	/**
	 * First page that add() rebuilds from; nothing in this class changes it.
	 */
	private int nowPage =1;
	private PlayView playView;
	/** 收件人 **/
	private List<Map<String, String>> toList = new ArrayList<Map<String,String>>();
	private EditText emailSubject;
	/**
	 * JSON text returned by MapActivity under "LOCATION", parsed only for result code 94.
	 */
	private String contentLocation =null;
	/**
	 * Path of the last compressed image; it is never cleared, so once set, add() copies it into
	 * every later entry as "bitmapPath".
	 */
	private String bitmapPath;
	/**
	 * Sent back to UserSelectActivity as SELECTED_USERS so the earlier selection is pre-filled.
	 */
	private ArrayList<User> selectUsers;
	private TextView title;
	private View toAddressView;
	
	/** 打开附件 **/
	private View emailOpenPupop;
	/**
	 * Attachment entry of the last tapped grid item; the popup's open and delete actions both act
	 * on it.
	 */
	private JSONObject object;
	/** 原始信息 **/
	private ViewGroup originalView;
	private String originalContent = "";
	private WebView webOriginal;
	private String noteId = "";
	private String rid = "";
	private String state = "";
	private String titleStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(utils.getLayoutId(R.layout.note_write));
		initUI();
		initParameters();
		if(StringHelper.isNullOrEmpty(noteId)){
			taskQueue.execute(getNoteIdTask);
		}
	}
	
	/**
	 * Reads the mode and note data from the launching intent; nothing is set up from extras when
	 * there is no intent.
	 */
	private void initParameters(){
		intent = getIntent();
		if(intent != null){
			String from = intent.getStringExtra("name");
			titleStr = intent.getStringExtra("title");
			state = intent.getStringExtra("state");
			intent.getStringExtra("to");
			noteId = intent.getStringExtra("noteId");
			rid = intent.getStringExtra("rId");
			originalContent = intent.getStringExtra("content");
			// Original note HTML, when passed, is shown read-only in the WebView below the editor.
			if(StringHelper.isNotNullAndEmpty(originalContent)){
				originalView.setVisibility(View.VISIBLE);
				webOriginal.loadDataWithBaseURL(null, originalContent, "text/html", "UTF-8", null);
			}
			// Reply mode fixes the recipient to the sender passed as "name": the add button is
			// hidden and the field gets one chip.
			if("reply".equals(state)){
				toAddressAdd.setVisibility(View.GONE);
				address.setKeyListener(null);
				spannableStr2(from, address, true);
				title.setText("回复");
			}else if("forward".equals(state)){
				intent.getStringExtra("attachment");
				title.setText("转发");
			}
		}
	}
	
	/**
	 * Finds every view through utils, routes all clicks to onClick, and applies project and
	 * feature flags to the title bar.
	 */
	private void initUI(){
		
		back = findViewById(utils.getViewId(R.id.sendBack));
		next = (ImageButton)findViewById(utils.getViewId(R.id.send_img));
		title = (TextView)findViewById(utils.getViewId(R.id.txt_title));
		RelativeLayout titleBar = (RelativeLayout)findViewById(utils.getViewId(R.id.title));
		emailSubject = (EditText)findViewById(utils.getViewId(R.id.email_subject));
		content = (EditText)findViewById(utils.getViewId(R.id.content));
		emailAttachment = (ImageView)findViewById(utils.getViewId(R.id.email_attachment));
		attachmentCount = (TextView)findViewById(utils.getViewId(R.id.attachment_count));
		toAddress = (EditText)findViewById(utils.getViewId(R.id.to_address));
		toAddressAdd = (ImageView)findViewById(utils.getViewId(R.id.to_address_add));
		toAddressView = findViewById(utils.getViewId(R.id.to_address_view));
		attachmentBtn = (ImageView)findViewById(utils.getViewId(R.id.email_attachment_btn));
		photoBtn = (ImageView)findViewById(utils.getViewId(R.id.email_photo_btn));
		pictureBtn = (ImageView)findViewById(utils.getViewId(R.id.email_picture_btn));
		cardBtn = (ImageView)findViewById(utils.getViewId(R.id.email_card_btn));
		locationBtn = (ImageView)findViewById(utils.getViewId(R.id.email_location_btn));
		videoBtn = (ImageView)findViewById(utils.getViewId(R.id.email_video_btn));
		playView = (PlayView)findViewById(utils.getViewId(R.id.playView));
		attachmentView = findViewById(utils.getViewId(R.id.email_attachment_view));
		emailOpenPupop = findViewById(utils.getViewId(R.id.email_open_pupop));
		attachmentName = (TextView)findViewById(utils.getViewId(R.id.attachment_name));
		attachmentOpen = (TextView)findViewById(utils.getViewId(R.id.attachment_open));
		attachmentDelete = (TextView)findViewById(utils.getViewId(R.id.attachment_delete));
		
		originalView = (ViewGroup)findViewById(utils.getViewId(R.id.original_view));
		webOriginal = (WebView)findViewById(utils.getViewId(R.id.web_original));
		
		// address is bound to the same view id as toAddress, so the reply sender chip goes into
		// the recipient field. In reply mode its key listener is cleared, making that field non-typeable.
		address = (EditText) findViewById(utils.getViewId(R.id.to_address));
		title.setText("写便笺");
		
		back.setOnClickListener(this);
		toAddress.setOnClickListener(this);
		emailAttachment.setOnClickListener(this);
		next.setOnClickListener(this);
		toAddressAdd.setOnClickListener(this);
		attachmentBtn.setOnClickListener(this);
		photoBtn.setOnClickListener(this);
		pictureBtn.setOnClickListener(this);
		cardBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		attachmentView.setOnClickListener(this);
		playView.setOnClickListener(this);
		emailOpenPupop.setOnClickListener(this);
		attachmentOpen.setOnClickListener(this);
		attachmentDelete.setOnClickListener(this);
		
		// Losing focus on any of these fields reaches isLeaveEdit, which acts only for the
		// recipient field.
		toAddress.setOnFocusChangeListener(this);
		emailSubject.setOnFocusChangeListener(this);
		content.setOnFocusChangeListener(this);
		
		toAddress.setInputType(112);
		// Only the recipient field is watched, so onTextChanged sees only recipient edits.
		toAddress.addTextChangedListener(this);
		
		// This project flag swaps the title bar colour and button backgrounds and hides the
		// location button.
		if (Project.PROJECT_JIANGSU_TOBACCO){
			titleBar.setBackgroundResource(utils.getColorId(R.color.plugin_green));
			int drawableId=utils.getDrawableId(R.drawable.common_plugin_titlebar_btn_selector);
			Drawable bgDrawable=getResources().getDrawable(drawableId);
			back.setBackgroundDrawable(bgDrawable);
			Drawable nextBgDrawable=getResources().getDrawable(drawableId);
			next.setBackgroundDrawable(nextBgDrawable);
			locationBtn.setVisibility(View.GONE);
		}
		
		// With text icons on, the send button shows a text icon; one project also widens it to
		// 72dp first.
		if(Feature.FEATURE_TITLE_TEXT_ICON){
			if(Project.PROJECT_NMG_BGT_ZWJST){
				LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) next.getLayoutParams();
		    	layoutParams.width=DensityUtils.dip2px(this, 72f);
		    	next.setLayoutParams(layoutParams);
		    	ViewUtils.setTextIcon(this, next, R.drawable.texticon_xform_send);
			}else{
				ViewUtils.setTextIcon(this, next, R.drawable.texticon_send);
			}
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			String path = null;
			String scrip = null;
			int type = 0;
			// 选择图片 压缩图片后上传
			if(requestCode == 97){
				path = UriUtils.getPath(this, data);
				long id = ID.get16bID();
				bitmapPath = ASFApplication.getTempDir() + "image/" + id + ".png";
				Bitmap bitmap = BitmapHelper.getBitmap(path,60);
				if(bitmap != null){
					if(BitmapHelper.saveBitmap(bitmap, bitmapPath)){
						System.out.println("压缩图片OK-----"+ bitmapPath);
					}
				}
				type = 3;
			}else if(requestCode == 96){
				// 获取视频文件
				path = UriUtils.getPath(this, data);
				type =7;
			}else if(requestCode == 95){
				// 选择联系人
				scrip = UriUtils.getContext(this, data);
				type = 11;
			}else if(requestCode == 99){
				// 选择文件
				path = data.getStringExtra("com.ue.asf.filebrowser.filePathRet");
				type = 1;
			}else if(requestCode == 94){
				// 选择定位 
				contentLocation = data.getStringExtra("LOCATION");
				type =13;
			}else if(requestCode == 10022){
				// 拍照 压缩图片后上传
				path = CAMERA_PATH;
				long id = ID.get16bID();
				bitmapPath = ASFApplication.getTempDir() + "image/" + id + ".png";
				Bitmap bitmap = BitmapHelper.getBitmap(path,60);
				if(bitmap != null){
					if(BitmapHelper.saveBitmap(bitmap, bitmapPath)){
						System.out.println("压缩图片OK-----"+ bitmapPath);
					}
				}
				type =3;
			}else if(requestCode == 100){
				// 选择人员 
				selectUsers = data.getParcelableArrayListExtra("SELECTED_USERS");
				toList = EmailUtils.changeResultUser(selectUsers);
				spannableStrNew(toList, toAddress);
				return;
			}
			// A picked contact is written to a text file named by the first value VCardUtils
			// returns, holding "first:second", and listed locally as an entry of type 7 named
			// "<first>.vcard"; nothing is uploaded.
			if(type==11){
				if(scrip != null){
					String[] st = VCardUtils.getContent(scrip);
					FileHelper.setFileContent(ASFApplication.getWorkDir()+st[0]+".txt", st[0]+":"+st[1]);
					add(st[0]+".vcard", ASFApplication.getWorkDir()+st[0]+".txt", 7);
				}
			}else if(type ==13) {
				String localName = "";
				if(contentLocation != null){
					JSONArray array = EzwebClient.getJSONArray(this, contentLocation);
					if(array != null){
						List<JSONObject> list = new ArrayList<JSONObject> ();
						ArrayHelper.add(list, array);
						localName = JSONHelper.getString(list.get(0), "location");
					}
				}
				FileHelper.setFileContent(ASFApplication.getWorkDir()+"位置.txt", localName);
				add(localName+".location", ASFApplication.getWorkDir()+"位置.txt", 8);
			}else if(path != null){
				NoteUploadAttachmentTask task = new NoteUploadAttachmentTask(this, noteId, rid, path);
				taskQueue.execute(task);
			}else{
				SystemUtils.showToastOnUIThread(this, "操作失败");
			}
		}
	}

	/**
	 * Appends one entry when name is non-empty and type is non-zero; a call with null and 0
	 * appends nothing and only refreshes the count and pages, which is how delete redraws. Page
	 * count rounds up: 5 entries give 5/2 = 2, remainder 1, so 3 pages.
	 */
	public void add(String name, String path, int type) {
		if(StringHelper.isNotNullAndEmpty(name) && type != 0){
			JSONObject obj = new JSONObject();
			if(StringHelper.isNotNullAndEmpty(path)){
				JSONHelper.put(obj, "path", path);
			}
			if(StringHelper.isNotNullAndEmpty(bitmapPath)){
				JSONHelper.put(obj, "bitmapPath", bitmapPath);
			}
			JSONHelper.put(obj, "name", name);
			JSONHelper.put(obj, "type", type);
			attObjList.add(obj);
			emailAttachment.setImageResource(utils.getDrawableId(R.drawable.email_attachment2));
			attachmentCount.setVisibility(View.VISIBLE);
		}else if(attObjList != null && attObjList.size() == 0){
			attachmentCount.setVisibility(View.GONE);
			emailAttachment.setImageResource(utils.getDrawableId(R.drawable.email_attachment));
		}
		int temp = attObjList.size()/2;
		if(attObjList.size() % 2 ==1){
			temp = temp +1;
		}
		pageCount = temp;
		// playView is cleared and every page rebuilt on each call.
		playView.removeAllViews();
		if(attObjList !=null){
			attachmentCount.setText(attObjList.size()+"");
		}

		addView(nowPage);
	}
	
	/**
	 * Adds one two-column GridView per page, recursing from page up to pageCount, so the recursion
	 * depth equals the page count; once past the last page it jumps there.
	 */
	private void addView(int page){
		if(page <= pageCount){
			view = new GridView(this);
			EmailAttachmentGridAdapter adapter = new EmailAttachmentGridAdapter(this, attObjList, page);
			view.setPadding(12, 12, 12, 12);
			view.setNumColumns(2);
			view.setAdapter(adapter);
			playView.addView(view);
			page =page +1;
			addView(page);
		}else{
			setEndPage();
		}
	}
	
	/** 滚动到尾页 **/
	private void setEndPage() {
		ViewPager viewPager = playView.getViewPager();
		if (viewPager != null) {
			viewPager.setCurrentItem(pageCount - 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.sendBack)){
			finish();
		}else if (v.getId() == utils.getViewId(R.id.send_img)){
			content.requestFocus();
			if(StringHelper.isNotNullAndEmpty(content.getText().toString())){
				sendInThread(1);
				if("forward".equals(state)){
					if(StringHelper.isNullOrEmpty(NoteUtils.getStringRangeId(toList))){
						Toast.makeText(this, "收件人为空", Toast.LENGTH_SHORT).show();
						sendInThread(2);
					}else{
						// Forward text is the typed text, then the marker, then the original with
						// <br/> turned into newlines: "Hi" with original "a<br/>b" becomes
						// "Hi\n\n------原始便笺------\na\nb".
						String forwardStr = content.getText().toString();
						if(StringHelper.isNotNullAndEmpty(originalContent)){
							forwardStr += "\n\n------原始便笺------\n";
							forwardStr  += originalContent.replaceAll("<br/>", "\n");
						}
						// Content and title of the built note JSON are overwritten: the title
						// comes from the intent's "title" extra, not from the screen title that
						// getNote() uses.
						JSONObject forwordObj = NoteUtils.getNoteContent(getNote());
						if(forwordObj != null){
							JSONHelper.put(forwordObj, "content", forwardStr);
							JSONHelper.put(forwordObj, "title", titleStr);
						}
						NoteForwardTask forwardTask = new NoteForwardTask(this,forwordObj);
						taskQueue.execute(forwardTask);
					}
				}else if("reply".equals(state)){
					// A reply carries only noteId, rid and the typed text; recipients and
					// attachments are not passed.
					NoteReplyTask noteReply = new NoteReplyTask(this, noteId, rid, content.getText().toString());
					taskQueue.execute(noteReply);
				}else{
					// 简单的发送
					NoteSendTask sendNote = new NoteSendTask(this, NoteUtils.getNoteContent(getNote()));
					taskQueue.execute(sendNote);
				}
			}else{
				Toast.makeText(this, "发送内容为空", Toast.LENGTH_SHORT).show();
			}
		}else if (v.getId() == utils.getViewId(R.id.email_attachment)){
			// Opens the attachment picker panel with the keyboard hidden first.
			SystemUtils.hideInputWindow(this);
			attachmentView.setVisibility(View.VISIBLE);
			if(Project.PROJECT_JIANGSU_TOBACCO){
				toAddressView.setBackgroundDrawable(null);
				toAddressView.setBackgroundResource(utils.getColorId(R.color.main_bg));
			}
		}else if (v.getId() == utils.getViewId(R.id.to_address_add)){
			// Multi-select user picker returning under request code 100.
			Intent intent = new Intent(this, UserSelectActivity.class);
			intent.putIntegerArrayListExtra("USER_SELECT_TYPE", UserUtils.getTabOrder());
			intent.putExtra("USER_SINGLE_SELECT", false);
			intent.putExtra("USER_NOT_SELECT_SELF", false);
			intent.putParcelableArrayListExtra("SELECTED_USERS",selectUsers);
			startActivityForResult(intent, 100);
		}else if (v.getId() == utils.getViewId(R.id.email_attachment_view)){
			attachmentView.setVisibility(View.GONE);
		}else if (v.getId() == utils.getViewId(R.id.email_attachment_btn)){
			Intent fileExploreIntent = new Intent("com.ue.asf.filebrowser.SELECT_FILE_ACTION",
					null, this, FileBrowserActivity.class);
			this.startActivityForResult(fileExploreIntent,
					99);
		}else if (v.getId() == utils.getViewId(R.id.email_photo_btn)){
			// CAMERA_PATH is filled only when IntentHelper returns a uri; it is read again for
			// result code 10022.
			Uri uri = IntentHelper.camera(this);
			if(uri != null){
				CAMERA_PATH = uri.getPath();
			}
		}else if (v.getId() == utils.getViewId(R.id.email_picture_btn)){
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 97);
		}else if (v.getId() == utils.getViewId(R.id.email_card_btn)){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 95);
		}else if (v.getId() == utils.getViewId(R.id.email_location_btn)){
			Intent intent = new Intent(this, MapActivity.class);
			startActivityForResult(intent, 94);
		}else if (v.getId() == utils.getViewId(R.id.email_video_btn)){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			Intent wrapperIntent = Intent.createChooser(intent, null);
			startActivityForResult(wrapperIntent, 96);
		}else if (v.getId() == utils.getViewId(R.id.email_attachment_grid_item)){
			// Grid items carry their attachment JSON as the view tag.
			object = (JSONObject) v.getTag();
			emailOpenPupop.setVisibility(View.VISIBLE);
			String name = JSONHelper.getString(object, "name");
			int type = JSONHelper.getInt(object, "type");
			// Contact and location entries (types 7 and 8) show their name cut at the first dot,
			// so "abc.location" shows as "abc".
			if(type ==7 || type ==8){
				name = name.split("[.]")[0];
			}
			attachmentName.setText(name);
		}else if (v.getId() == utils.getViewId(R.id.attachment_open)){
			String path = JSONHelper.getString(object, "path");
			NoteUtils.openNativeFile(this, path);
			emailOpenPupop.setVisibility(View.GONE);
		}else if (v.getId() == utils.getViewId(R.id.attachment_delete)){
			int position = JSONHelper.getInt(object, "position");
			// Removes by the stored "position" index, then add(null, null, 0) recounts and redraws
			// the pages.
			attObjList.remove(position);
			add(null, null, 0);
			emailOpenPupop.setVisibility(View.GONE);
		}else if (v.getId() == utils.getViewId(R.id.email_open_pupop)){
			emailOpenPupop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only when a field loses focus.
		if (!hasFocus)
			isLeaveEdit(v.getId());
	}
	
	/**
	 * Each chip's text ends in a space, so splitting on spaces yields one token per recipient; a
	 * token count above toList.size() means a typed name has not yet become a recipient. Chips A
	 * and B plus typed "c" give ["A","B","c"], 3 > 2, so "c" is added.
	 */
	private void isLeaveEdit(int id){
		if(id == utils.getViewId(R.id.to_address)){
			String[] st = toAddress.getText().toString().split(" ");
			if((st == null || toList == null)){
				return;
			}
			if(st.length > toList.size()){
				afterLoseFocus(toAddress, "TO");
			}
		}
	}
	
	/**
	 * Clears the field, adds the last typed token as a recipient, and redraws every chip from
	 * toList; only the "TO" kind is handled.
	 */
	private void afterLoseFocus(EditText edit, String s){
		Map<String, String> user = getEndEmail(edit);
		edit.setText("");
		if("TO".equals(s)){
			if(user != null){
				toList.add(user);
				spannableStrNew(toList, edit);
			}
		}
	}

	
	/**
	 * Returns the text after the last space as both NICK_NAME and ACCOUNT, or null when the field
	 * is empty.
	 */
	private Map<String, String> getEndEmail(EditText edit){
		String content = edit.getText().toString();
		String end = null;
		Map<String, String> user = null;
		if(StringHelper.isNotNullAndEmpty(content)){
			String[] temp = content.split(" ");
			end = temp[temp.length-1];
			user = new HashMap<String, String>();
			user.put("NICK_NAME", end);
			user.put("ACCOUNT", end);
		}
		return user;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(emailOpenPupop.getVisibility() == View.VISIBLE){
				emailOpenPupop.setVisibility(View.GONE);
			}else{
				finish();
			}
			return true;
		}
		
		// On delete in the recipient field, EmailUtils.deleteUser rebuilds toList from the
		// remaining text.
		if(keyCode == KeyEvent.KEYCODE_DEL ){
			if(toAddress.isFocused()){
				String str = toAddress.getText().toString();
				toList = EmailUtils.deleteUser(str, toList);
			}
		}
		// Keys other than back go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 填入多个收件人时 
	 */
	private void spannableStrNew(List<Map<String,String>> list, EditText edit){
		if(list == null || edit == null){
			return ;
		}
		edit.setText("");
		for (Map<String, String> map : list){
			String str =  map.get("NICK_NAME");
			spannableStr2(str, edit, true);
		}
		EmailUtils.setTextSelection(edit);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
		String str = s.toString().substring(start, start+count);
		if(" ".equals(str)){
			String[] strs = s.toString().split(" ");
			if((getFocusEditList() != null && strs.length > getFocusEditList().size()) || StringHelper.isNotNullAndEmpty(s) ){
				dealEnd(strs);
			}
		}
	}
	
	/**
	 * Turns the last space-separated token into a manual recipient and redraws. With toList
	 * holding A and text "A bob ", split drops the trailing empty token to give ["A","bob"], 2 >
	 * 1, so "bob" is added.
	 */
	private void dealEnd(String[] strs){
		EditText edit = getFocusEdit();
		//选人
		if((getFocusEditList() != null && strs.length >getFocusEditList().size()) || getFocusEditList() == null ){
			if(edit != null){
				edit.setText("");
			}
			addListByManual(strs[strs.length - 1]);
			spannableStrNew(getFocusEditList(), getFocusEdit());
		}
	}
	
	/**
	 * Appends the name plus a space, with an ImageSpan drawn from the email_bg layout covering
	 * both, so the trailing space keeps chips separable by split(" "). Every caller passes true
	 * for addOrDelete.
	 */
	private void spannableStr2(String s, EditText edit, boolean addOrDelete){
		if(s != null){
			SpannableString ss = new SpannableString(s +" " );
			View view = inflater.inflate(utils.getLayoutId(R.layout.email_bg), null);
			Bitmap bitmap = EmailUtils.getBitmap(view, s, addOrDelete);
			ImageSpan span = new ImageSpan(this, bitmap);
			ss.setSpan(span, 0, s.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edit.append(ss);
		}
	}
	
	/**
	 * Returns toAddress only while it has focus, otherwise null.
	 */
	private EditText getFocusEdit(){
		EditText edit = null;
		if(toAddress.isFocused()){
			edit = toAddress;
		}
		return edit;
	}
	
	/**
	 * Returns toList only while the recipient field has focus, otherwise null, in which case
	 * dealEnd's redraw returns early.
	 */
	private List<Map<String, String>> getFocusEditList(){
		List<Map<String,String>>  list =null;
		if(toAddress.isFocused()){
			list = toList;
		}
		return list;
	}
	
	/**
	 * The manual entry uses the typed text for both keys and is stored only while the recipient
	 * field has focus.
	 */
	private void addListByManual(String s){
		Map<String, String> map = new HashMap<String, String>();
		map.put("NICK_NAME", s);
		map.put("ACCOUNT", s);
		if(toAddress.isFocused()){
			toList.add(map);
		}
	}
	
	/**
	 * Path of the photo file the camera writes; set on the photo button, read for result code
	 * 10022.
	 */
	private String CAMERA_PATH;
	
	/**
	 * 获取便笺对象
	 * @return
	 */
	private Note getNote(){
		// The title is the screen title text ("写便笺", "回复" or "转发"), and recipient ids and names
		// are both derived from toList; state is always "1".
		Note note = new Note();
		note.setId(noteId);
		note.setContent(content.getText().toString());
		note.setTitle(title.getText().toString());
		note.setRangeIds(NoteUtils.getStringRangeId(toList));
		note.setRangeNames(NoteUtils.getStringRangeName(toList));
		note.setState("1");
		return note;
	}
	
	/**
	 * 获取一个编号
	 */
	private TaskItem getNoteIdTask = new TaskItem(){
		// Response of the id request, kept between doing() and update().
		JSONArray array;
		@Override
		public void doing() {
			array = EzwebClient.getNewId(NoteComposeActivity.this);
		}

		@Override
		public void update(Result result) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			if(ArrayHelper.add(list, array)  && list.size()> 0){
				if(!"reply".equals(state)){
					noteId = JSONHelper.getString(list.get(0), "newId", "");
				}
			}else{
				SystemUtils.showToast(NoteComposeActivity.this, utils.getStringId(R.string.request_fail));
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		
		// The WebView is detached from its parent and emptied before it is destroyed, and all of
		// this runs before super.onDestroy().
		originalView.removeView(webOriginal);
		webOriginal.removeAllViews();
		webOriginal.destroy();
		super.onDestroy();
	}
	
}
