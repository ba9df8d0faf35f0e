/*
 * Shows one stored email and lets the user act on it. It reads the mail id, an optional list of
 * ids and a spam flag from the launching intent. It then loads the cached row through EmailDAO
 * and, once the row's content is cached, fills the header, the HTML body in a WebView and the
 * attachment rows. If the content is not cached yet, it clears the screen and runs
 * receiveMailTask, whose update callback calls downloadData again to redraw. The fields emailId,
 * object, strContent, attObject and popupType carry state between click handlers, the popup menu
 * and that task. Next and previous navigation changes emailId and repeats initData followed by
 * downloadData.
 */
package com.ue.oa.email.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.filebrowser.FileBrowserActivity;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.adapter.MainMenuOperationAdapter;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.email.adapter.EmailAttachmentAdapter;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.email.util.EmailTaskHelper;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.email.util.MailHelper;
import com.ue.oa.email.util.MailManager;
import com.ue.oa.entity.MainMenuOperationItem;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.util.FileUtils;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SendInThreadUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.net.mail.client.SimpleMailClient;
import xsf.util.ArrayHelper;
import xsf.util.StringHelper;

/**
 * 邮件阅读界面
 */

public class EmailReadActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Maps R ids to the runtime layout and view ids, used both in findViewById and when onClick
	 * compares a clicked view's id.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();

	// 左边按钮--向前退回
	private View back;
	/**
	 * Shared executor that runs receiveMailTask both for content caching and when an attachment
	 * file is not found locally.
	 */
	private TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();
	private ImageButton emailForward;
	private EmailDAO dao;

	// 显示邮件内容的按钮
	private TextView hideBtn;

	/**
	 * Id of the mail on screen; getNextEmail and getLastEmail replace it, so read it only after
	 * navigation has settled.
	 */
	private String emailId;
	private ListView listView;
	/**
	 * Ids from the MAIL_ID_LIST extra, used for next and previous navigation; null when the extra
	 * is absent.
	 */
	private ArrayList<String> listString;
	private View hideView;
	/**
	 * First row returned by the DAO query; clearData sets it to null, and every header, reply and
	 * forward handler reads it.
	 */
	private JSONObject object;

	/**
	 * Attachment chosen through showDialog; the open, save and forward handlers of the attachment
	 * panel read it.
	 */
	private JSONObject attObject;

	private TextView attachmentName;

	// 列表
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
	// 附件
	private List<JSONObject> objs = new ArrayList<JSONObject>();

	private View attachmentView1, attachmentView2;// 附件1、2视图

	private TextView attachmentName1, attachmentName2;// 附件1、2的名称

	private TextView attachmentSize1, attachmentSize2;// 附件1、2的大小尺寸

	private TextView title;// 主题
	private TextView sendName;// 发件人邮箱
	private TextView sendTime;// 发件时间
	private TextView getName;// 收件人邮箱
	private TextView ccName;// 抄送
	private TextView ccNameText;// 抄送人邮箱
	private TextView bccName;// 密送
	private TextView bccNameText;// 密送人邮箱
	private TextView more;// 更多附件
	private TextView attachmentCount;// 附件数量
	private ImageView attachmentType1, attachmentType2;// 文件类型图标
	private ImageView attachmentMenu1, attachmentMenu2;// 文件菜单
	private EmailAttachmentAdapter attachmentAdapter;// 附件的适配器
	private ViewGroup contentContainer;// 外层包裹webView的容器
	private WebView webView;// 邮件正文
	private View attachmentSelect;// 下载附件对话框
	private TextView attachmentOpen, attachmentSave, attachmentForward;// 附件下载到手机打开、保存到其他地方、转发。
	private ImageView emailPrevious, emailNext;// 前后翻页
	private ImageView emailDelete;// 删除邮件
	private ImageView emailMenu;// 菜单
	/**
	 * Source path recorded when saving starts, so onActivityResult can copy the file once the
	 * directory picker returns.
	 */
	private String copyPath;
	/**
	 * The constants are compared with dao.getIsFocus and swapped when the focus menu item is
	 * toggled.
	 */
	private static final int UNFOCUS = 0;
	private static final int FOCUS = 1;
	/**
	 * Mail entity loaded by initData and handed to MailHelper.receiveMailItem when content must be
	 * fetched.
	 */
	private Email mail;

	/**
	 * Single list reused by both popup menus; it is cleared and refilled before every loadMenu
	 * call.
	 */
	private List<MainMenuOperationItem> list = new ArrayList<MainMenuOperationItem>();
	private String popupType;// 当前弹出菜单的类型
	/**
	 * Static registry of ids being fetched. Each onCreate assigns a new helper, so a new activity
	 * instance replaces the one used before.
	 */
	public static EmailTaskHelper taskHelper;// email下载任务助手
	/**
	 * Mail client opened in doing and closed at the end of the same call.
	 */
	private SimpleMailClient themail;

	/**
	 * Values of popupType that tell the shared popup's item listener which menu is showing.
	 */
	static final String FORWARD = "FORWARD";
	static final String MENU = "MENU";

	private PopupWindow popupWindow;
	private MainMenuOperationAdapter mianMenuAdapter;
	private ListView menuListView;

	/**
	 * From the IS_SPAM extra; when true, the move-to-spam item is left out of the menu and later
	 * positions are remapped.
	 */
	private boolean isSpam;

	/**
	 * Body HTML after cid references are replaced; reply and forward reuse it as the quoted text.
	 */
	private String strContent = "";

	/**
	 * Kept apart from emailId because navigation may change emailId before the task's update runs,
	 * and update must remove the id that was actually registered.
	 */
	private String fetchingEmailId;// 正在缓存内容的邮件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initParameters sets emailId, which initData and downloadData need, and
		// initUI must find the views before downloadData writes to them.
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.email_read));
		dao = new EmailDAO(this);
		taskHelper = new EmailTaskHelper();
		initParameters();
		initUI();
		initData();
		downloadData();
	}

	private void initData() {
		// Result may be null if the DAO has no entity for the id; it is passed unchanged to
		// receiveMailItem.
		mail = dao.getMail(emailId);
	}

	/**
	 * 定义缓存邮件任务
	 */
	private TaskItem receiveMailTask = new TaskItem() {
		// Opens a client for the current account and receives the content of mail. The entity is
		// stored in the task result only when a client was obtained; with no client, setResult is
		// not called here.
		@Override
		public void doing() {
			themail = MailHelper.getMailClient(EmailReadActivity.this,
					OAApplication.getEmailAccount());
			if (themail != null) {
				SendInThreadUtils.showSendInThread(EmailReadActivity.this);
				Email e = MailHelper.receiveMailItem(themail,
						OAApplication.getEmailAccount(),
						EmailReadActivity.this, mail);
				SendInThreadUtils.removeSendInThread(EmailReadActivity.this);
				Result result = new Result();
				result.setData(e);
				setResult(result);
			}
			// Closes the client after receiving, in the same call that opened it.
			if (themail != null) {
				MailHelper.closeEmail(themail);
			}

		}

		@Override
		public void update(Result result) {
			// Removes the registered id so a later open of the same mail can start a new fetch.
			taskHelper.outIfContains(fetchingEmailId);

			// With data, downloadData reads the row again; if its contentState is still 0 it
			// starts another fetch, otherwise it renders the mail.
			if (result != null && result.getData() != null) {
				// 这时object是有数据的,重新加载数据
				downloadData();
			} else {
				SystemUtils.showToast(EmailReadActivity.this, "\u6253\u5f00\u5931\u8d25");
			}
		}
	};

	/**
	 * 判断是否已经缓存邮件内容
	 * 
	 * @param object
	 * @return true 已经缓存内容被缓存 ,false 暂未下载邮件内容
	 */
	private boolean isContentExist(JSONObject object) {
		// Returns true only when contentState is nonzero. A missing key counts as 0, and a null
		// object returns false. Every path that returns false for state 0 either starts a fetch or
		// shows a toast.
		if (object != null) {
			int state = JSONHelper.getInt(object, "contentState", 0);

			if (state == 0) {
				if (NetworkUtils.checkNetwork(this)) {
					// Returns false when the id is already registered, for example when the same
					// mail is reopened while its fetch is pending; that case only shows a toast.
					boolean put = taskHelper.putIfAbsent(emailId);
					if (put) {
						fetchingEmailId = emailId;
						taskExecutor.execute(receiveMailTask);
					} else {
						SystemUtils.showToast(EmailReadActivity.this, "\u5df2\u5728\u540e\u53f0\u8bf7\u6c42");
					}
				} else {
					SystemUtils.showToast(this, R.string.network_unavailable);
				}
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	private void initParameters() {
		Intent intent = getIntent();
		// MAIL_ID is required for every DAO call. IS_SPAM defaults to false when the extra is
		// missing.
		emailId = intent.getStringExtra("MAIL_ID");
		listString = intent
				.getStringArrayListExtra("MAIL_ID_LIST");
		isSpam = intent.getBooleanExtra("IS_SPAM", false);
	}

	private void initUI() {
		// Finds every view once. The attachment menu icons get their listeners later, in
		// setAttachment, and only when their row is shown.
		back = findViewById(utils.getViewId(R.id.titlebar_back));
		emailForward = (ImageButton) findViewById(utils.getViewId(R.id.email_forward));
		emailNext = (ImageView) findViewById(utils.getViewId(R.id.email_next));
		emailPrevious = (ImageView) findViewById(utils.getViewId(R.id.email_up));
		emailDelete = (ImageView) findViewById(utils.getViewId(R.id.email_delete));
		emailMenu = (ImageView) findViewById(utils.getViewId(R.id.email_menu));
		attachmentView1 = findViewById(utils.getViewId(R.id.attachment1));
		attachmentName1 = (TextView) findViewById(utils
				.getViewId(R.id.attachment1_name));
		attachmentSize1 = (TextView) findViewById(utils
				.getViewId(R.id.attachment1_size));
		attachmentType1 = (ImageView) findViewById(utils
				.getViewId(R.id.attachment1_icon));
		attachmentMenu1 = (ImageView) findViewById(utils
				.getViewId(R.id.attachment1_menu));
		attachmentView2 = findViewById(utils.getViewId(R.id.attachment2));
		attachmentName2 = (TextView) findViewById(utils
				.getViewId(R.id.attachment2_name));
		attachmentSize2 = (TextView) findViewById(utils
				.getViewId(R.id.attachment2_size));
		attachmentType2 = (ImageView) findViewById(utils
				.getViewId(R.id.attachment2_icon));
		attachmentMenu2 = (ImageView) findViewById(utils
				.getViewId(R.id.attachment2_menu));
		listView = (ListView) findViewById(utils.getViewId(R.id.attachment));
		title = (TextView) findViewById(utils.getViewId(R.id.email_title));
		sendName = (TextView) findViewById(utils.getViewId(R.id.send_name));
		hideBtn = (TextView) findViewById(utils.getViewId(R.id.text_btn));
		more = (TextView) findViewById(utils.getViewId(R.id.more));
		sendTime = (TextView) findViewById(utils.getViewId(R.id.send_time));
		getName = (TextView) findViewById(utils.getViewId(R.id.get_name));
		ccName = (TextView) findViewById(utils.getViewId(R.id.cc_name));
		ccNameText = (TextView) findViewById(utils.getViewId(R.id.cc_name_text));
		bccName = (TextView) findViewById(utils.getViewId(R.id.bcc_name));
		bccNameText = (TextView) findViewById(utils
				.getViewId(R.id.bcc_name_text));
		attachmentCount = (TextView) findViewById(utils
				.getViewId(R.id.attachment_count));
		// 隐藏以及抄送密送等
		hideView = findViewById(utils.getViewId(R.id.hide));
		// 邮件的内容父布局
		contentContainer = (ViewGroup) findViewById(utils.getViewId(R.id.gengduo));
		// 邮件正文
		webView = (WebView) findViewById(utils.getViewId(R.id.content));
		// 下载附件项目
		attachmentSelect = findViewById(utils.getViewId(R.id.email_download));
		// 下載后的附件打开
		attachmentOpen = (TextView) findViewById(utils
				.getViewId(R.id.attachment_open));
		// 下載后的附件保存
		attachmentSave = (TextView) findViewById(utils
				.getViewId(R.id.attachment_save));
		// 下載後的附件转发
		attachmentForward = (TextView) findViewById(utils
				.getViewId(R.id.attachment_forward));
		// 下载附件的名字
		attachmentName = (TextView) findViewById(utils
				.getViewId(R.id.attachment_name));
		// 默认隐藏更多附件
		more.setVisibility(View.GONE);

		// One listener, this activity, serves all these views and dispatches on view id in
		// onClick.
		back.setOnClickListener(this);
		hideBtn.setOnClickListener(this);
		more.setOnClickListener(this);
		attachmentView1.setOnClickListener(this);
		attachmentView2.setOnClickListener(this);
		attachmentOpen.setOnClickListener(this);
		attachmentSave.setOnClickListener(this);
		attachmentForward.setOnClickListener(this);
		attachmentSelect.setOnClickListener(this);
		emailForward.setOnClickListener(this);
		emailNext.setOnClickListener(this);
		emailPrevious.setOnClickListener(this);
		emailDelete.setOnClickListener(this);
		emailMenu.setOnClickListener(this);
		// Lets a long recipient line scroll inside its TextView.
		getName.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked id with the mapped id, so the order of the branches
		// does not matter.
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			finish();
		} else if (v.getId() == utils.getViewId(R.id.text_btn)) {
			// Fields are read before toggling because both the expanded and the collapsed state
			// need them; null values become empty strings.
			String time = Utils.nullToEmpty(JSONHelper.getString(object, "time"));
			String from = Utils.nullToEmpty(JSONHelper.getString(object, "from"));
			String to = Utils.nullToEmpty(JSONHelper.getString(object, "to"));
			if (hideView.getVisibility() == View.GONE) {
				hideBtn.setText("\u9690\u85cf\u8be6\u60c5");
				hideView.setVisibility(View.VISIBLE);
				sendName.setText("\u53d1\u4ef6\u4eba:" + from);
				sendTime.setText("\u65f6\u95f4:" + time);
				getName.setText(to);
				showHideText();
			} else if (hideView.getVisibility() == View.VISIBLE) {
				// The collapsed summary is rewritten only when both from and to are non-empty;
				// otherwise sendName keeps the text of the expanded view.
				if (StringHelper.isNotNullAndEmpty(from)
						&& StringHelper.isNotNullAndEmpty(to)) {
					String str = from + " \u53d1\u9001\u7ed9 " + to;
					sendName.setText(str);
				}
				hideBtn.setText("\u8be6\u60c5");
				hideView.setVisibility(View.GONE);
			}

		} else if (v.getId() == utils.getViewId(R.id.more)) {
			// Toggles the list of remaining attachments and swaps the label between its two texts.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
				more.setText("\u9690\u85cf\u5269\u4f59\u9644\u4ef6...");
			} else if (listView.getVisibility() == View.VISIBLE) {

				listView.setVisibility(View.GONE);
				more.setText("\u67e5\u770b\u5269\u4f59\u9644\u4ef6...");
			}
			attachmentAdapter.notifyDataSetChanged();

		} else if (v.getId() == utils.getViewId(R.id.attachment1_menu)) {
			// 附件1菜单的点击
			JSONObject obj = JSONHelper.getJSONObject(
					JSONHelper.getJSONArray(object, "attachment"), 0);

			showDialog(obj);
		} else if (v.getId() == utils.getViewId(R.id.attachment2_menu)) {
			// 附件2菜单的点击
			JSONObject obj = JSONHelper.getJSONObject(
					JSONHelper.getJSONArray(object, "attachment"), 1);
			showDialog(obj);

		} else if (v.getId() == utils.getViewId(R.id.attachment_menu)) {
			// ListView的菜单点击
			JSONObject object = (JSONObject) v.getTag();
			showDialog(object);

		} else if (v.getId() == utils.getViewId(R.id.email_download)) {
			// 隐藏下载对话框
			attachmentSelect.setVisibility(View.GONE);
		} else if (v.getId() == utils.getViewId(R.id.attachment_open)) {
			// 查看文件
			final String path = JSONHelper.getString(attObject, "path");
			int type = JSONHelper.getInt(attObject, "type");
			EmailUtils.openFile(type, path, this);
		} else if (v.getId() == utils.getViewId(R.id.attachment_save)) {
			// 保存附件
			copyPath = JSONHelper.getString(attObject, "path");
			Intent fileExploreIntent = new Intent(
					"com.ue.asf.filebrowser.SELECT_DIRECTORY_ACTION", null, this,
					FileBrowserActivity.class);
			startActivityForResult(fileExploreIntent, 93);
		} else if (v.getId() == utils.getViewId(R.id.attachment_forward)) {
			// Forwards a single attachment. The extra is a JSON array text with one element, built
			// from attObject.
			Intent intent = new Intent(this, EmailComposeActivity.class);

			intent.putExtra("title",
					"\u8f6c\u53d1:" + JSONHelper.getString(object, "title"));
			intent.putExtra("attachment", "[" + attObject.toString() + "]");
			startActivity(intent);

		} else if (v.getId() == utils.getViewId(R.id.email_forward)) {
			// 回复、转发菜单
			list.clear();
			list.add(new MainMenuOperationItem(0, "\u56de\u590d"));
			list.add(new MainMenuOperationItem(0, "\u56de\u590d\u5168\u90e8"));
			list.add(new MainMenuOperationItem(0, "\u8f6c\u53d1"));
			popupType = FORWARD;
			loadMenu(v, list);
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Shifts the popup 60dp to the left of the anchor button.
					int xoff = -DensityUtils.dip2px(this, 60.0F);
					popupWindow.showAsDropDown(v, xoff, 0);
				}
			} else {
				Toast.makeText(this, "\u83dc\u5355\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == utils.getViewId(R.id.email_next)) {
			// 获取下一封邮件
			getNextEmail();
		} else if (v.getId() == utils.getViewId(R.id.email_up)) {
			// 获取上一封邮件
			getLastEmail();
		} else if (v.getId() == utils.getViewId(R.id.email_delete)) {
			// 删除此邮件
			showPrompt();
		} else if (v.getId() == utils.getViewId(R.id.email_menu)) {

			// Item order is mark unread, then move to spam (non-spam mail only), then the focus
			// toggle. For spam mail the focus item therefore sits at position 1.
			list.clear();
			list.add(new MainMenuOperationItem(0, "\u6807\u4e3a\u672a\u8bfb"));
			if (!isSpam) {
				list.add(new MainMenuOperationItem(0, "\u79fb\u52a8\u81f3\u5783\u573e\u7bb1"));
			}
			if (dao.getIsFocus(emailId) == UNFOCUS) {// 0表示未关注，1表示已关注
				list.add(new MainMenuOperationItem(0, "\u5173\u6ce8"));
			} else {
				list.add(new MainMenuOperationItem(0, "\u53d6\u6d88\u5173\u6ce8"));
			}
			popupType = MENU;
			loadMenu(v, list);
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					int xoff = -DensityUtils.dip2px(this, 60.0F);
					popupWindow.showAsDropDown(v, xoff, 0);
				}
			} else {
				Toast.makeText(this, "\u83dc\u5355\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == utils.getViewId(R.id.attachment1)) {
			// The tag of a list item is offset by 2, so tag 0 opens the third entry of the
			// attachment array.
			openFileOrDownload(0);
		} else if (v.getId() == utils.getViewId(R.id.attachment2)) {
			openFileOrDownload(1);
		} else if (v.getId() == utils.getViewId(R.id.attachmentItem)) {
			int index = (Integer) v.getTag();
			openFileOrDownload(index + 2);
		}
	}

	/**
	 * 打开文件或者下载文件逻辑
	 * 
	 * @param i
	 */
	private void openFileOrDownload(int i) {
		// Does nothing when the index is outside the array. A missing path defaults to "", which
		// names no existing file, so a fetch is started.
		JSONArray attachmentArray = JSONHelper.getJSONArray(object,
				"attachment");
		JSONObject obj = JSONHelper.getJSONObject(attachmentArray, i);
		if (obj != null) {
			String path = JSONHelper.getString(obj, "path", "");
			File file = new File(path);
			if (!file.exists()) {
				// 文件在本地不存在，重新下载
				taskExecutor.execute(receiveMailTask);
			} else {
				// 文件在本地存在，直接打开
				FileUtils.openFile(this, file);
			}
		}
	}

	/**
	 * 数据库查询数据
	 */
	private void downloadData() {
		// Reads the row for emailId, marks it read, and then renders it or starts caching its
		// content.
		JSONObject obj;
		try {
			obj = dao.getEmailAttContent(emailId);

			// 设置已读
			if (dao.updateEmailRead(emailId, 1)) {
				if (Feature.DEBUG) {
					System.out.println("emailId=" + emailId + "\u5df2\u8bbe\u5df2\u8bfb");
				}

			}

			if (obj != null) {
				// org.json throws when "row" is missing; the catch below prints that exception and
				// leaves the screen as it was.
				JSONArray array = obj.getJSONArray("row");
				if (array != null) {
					jsonObjects.clear();
					ArrayHelper.add(jsonObjects, array);
					// An empty row array changes nothing, so the previous mail's view stays on
					// screen.
					if (jsonObjects != null && jsonObjects.size() > 0) {
						if (isContentExist(jsonObjects.get(0))) {
							setData();
						} else {
							clearData();
						}
					}
				} else {
					Toast.makeText(this, "\u7cfb\u7edf\u5f02\u5e38", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	private void setData() {

		// Assumes downloadData has just filled jsonObjects with at least one entry.
		object = jsonObjects.get(0);
		if (object != null) {

			String from = JSONHelper.getString(object, "from");
			String time = JSONHelper.getString(object, "time");
			String to = JSONHelper.getString(object, "to");

			// Empty strings replace null so the concatenated summary never shows the text null.
			if (StringHelper.isNullOrEmpty(from)) {
				from = "";
			}
			if (StringHelper.isNullOrEmpty(time)) {
				time = "";
			}
			if (StringHelper.isNullOrEmpty(to)) {
				to = "";
			}

			String strTitle = JSONHelper.getString(object, "title");
			String str = from + " \u53d1\u9001\u7ed9 " + to;
			strContent = JSONHelper.getString(object, "content");

			title.setText(strTitle);
			sendName.setText(str);
			// Refreshes the expanded detail fields when the details panel is already open, for
			// example after navigation.
			if (hideView.getVisibility() == View.VISIBLE) {
				sendName.setText("\u53d1\u4ef6\u4eba:" + from);
				sendTime.setText("\u65f6\u95f4:" + time);
				getName.setText(to);
				showHideText();
			}
			if (StringHelper.isNotNullAndEmpty(strContent)) {
				try {
					// Base URL under the work directory's email/file/ folder, against which
					// relative resources in the body resolve.
					String baseUrl = "file://" + ASFApplication.getWorkDir()
							+ "email/file/";

					// 将正文中的cid引用替换为内嵌附件的本地路径
					List<EmailAttachment> list = dao.getEmailAtt(emailId, 1);
					if (list != null) {
						for (EmailAttachment att : list) {
							if (StringHelper.isNotNullAndEmpty(att
									.getContentId())) {
								// For example, an inline attachment with contentId img1 and path
								// /w/email/file/a.png turns cid:img1 in the body into
								// /w/email/file/a.png.
								strContent = strContent.replace(
										"cid:" + att.getContentId(),
										att.getPath());
							}

						}

					}
					// JavaScript and file-URL cross-access are turned off before the content is
					// loaded.
					webView.getSettings().setJavaScriptEnabled(false);
					webView.getSettings().setAllowFileAccessFromFileURLs(false);
					webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
					webView.loadDataWithBaseURL(baseUrl, strContent,
							"text/html", "UTF-8", null);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			JSONArray attachmentArray = JSONHelper.getJSONArray(object,
					"attachment");
			// Fills the two fixed attachment rows; the list below receives the full array as well.
			setAttachment(attachmentArray);

			if (attachmentArray != null) {
				objs.clear();
				ArrayHelper.add(objs, attachmentArray);
				// 传入要展示的附件
				attachmentAdapter = new EmailAttachmentAdapter(this, objs);
				listView.setAdapter(attachmentAdapter);
				// 设置更多的展示
				if (attachmentArray != null && attachmentArray.length() > 2) {
					more.setText("\u663e\u793a\u5269\u4f59\u9644\u4ef6...");
					more.setVisibility(View.VISIBLE);
				} else {
					more.setVisibility(View.GONE);
				}
			} else {
				// Hides the list when the row has no attachment array; the more toggle is not
				// changed on this path.
				listView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 清空界面上显示的邮件内容，等待当前邮件内容缓存完成
	 */
	private void clearData() {
		// Setting object to null means every handler that reads the row sees null until the fetch
		// finishes and setData runs.
		object = null;
		strContent = "";
		title.setText("");
		sendName.setText("");
		hideBtn.setText("\u8be6\u60c5");
		hideView.setVisibility(View.GONE);
		// Loads an empty page so the previous mail's body is no longer displayed.
		webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
		setAttachment(null);
		more.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showHideText() {
		String cc = JSONHelper.getString(object, "cc");
		String bcc = JSONHelper.getString(object, "bcc");
		// An attachment count of 0 or a missing count hides the count label. Empty cc or bcc hides
		// both the label and its text.
		int attCount = JSONHelper.getInt(object, "attachmentCount");
		if (attCount > 0) {
			attachmentCount.setText("\u9644\u4ef6:" + attCount);
			attachmentCount.setVisibility(View.VISIBLE);
		} else {
			attachmentCount.setVisibility(View.GONE);
		}

		if (StringHelper.isNotNullAndEmpty(cc)) {
			ccNameText.setText(cc);
			ccNameText.setVisibility(View.VISIBLE);
			ccName.setVisibility(View.VISIBLE);
		} else {
			ccNameText.setVisibility(View.GONE);
			ccName.setVisibility(View.GONE);
		}
		if (StringHelper.isNotNullAndEmpty(bcc)) {
			bccNameText.setText(bcc);
			bccNameText.setVisibility(View.VISIBLE);
			bccName.setVisibility(View.VISIBLE);

		} else {
			bccNameText.setVisibility(View.GONE);
			bccName.setVisibility(View.GONE);
		}

	}

	private void setAttachment(JSONArray attachmentArray) {
		try {

			// A null or empty array hides both rows, and a single attachment shows only row 1. A
			// JSONException from get is caught and printed.
			if (attachmentArray != null && attachmentArray.length() >= 1) {
				attachmentView1.setVisibility(View.VISIBLE);

				String attachmentName = JSONHelper.getString(
						((JSONObject) attachmentArray.get(0)),
						"attachmentName");

				attachmentName1.setText(attachmentName);
				attachmentSize1.setText(JSONHelper
						.getString(((JSONObject) attachmentArray.get(0)),
								"attachmentSize"));
				attachmentType1.setImageResource(EmailUtils
						.getImgResIdBySuffix(attachmentName));
				// The menu icon gets its listener only when its row is visible.
				attachmentMenu1.setOnClickListener(this);
			} else {
				attachmentView1.setVisibility(View.GONE);
			}

			if (attachmentArray != null && attachmentArray.length() >= 2) {
				attachmentView2.setVisibility(View.VISIBLE);
				String attachmentName = JSONHelper.getString(
						((JSONObject) attachmentArray.get(1)),
						"attachmentName");
				attachmentName2.setText(attachmentName);
				attachmentSize2.setText(JSONHelper
						.getString(((JSONObject) attachmentArray.get(1)),
								"attachmentSize"));
				attachmentType2.setImageResource(EmailUtils
						.getImgResIdBySuffix(attachmentName));
				attachmentMenu2.setOnClickListener(this);
			} else {
				attachmentView2.setVisibility(View.GONE);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 显示查看附件对话框
	 * 
	 * @param object
	 */
	private void showDialog(JSONObject object) {
		// Remembers the attachment for the panel's open, save and forward actions. An empty name
		// leaves the previous name text in place.
		attObject = object;

		attachmentSelect.setVisibility(View.VISIBLE);

		String name = JSONHelper.getString(object, "attachmentName");
		if (StringHelper.isNotNullAndEmpty(name)) {
			attachmentName.setText(name);
		}
	}

	/**
	 * Builds the popup only once; later calls return at once. Each call passes the same list
	 * instance, refilled in place beforehand.
	 */
	private void loadMenu(View v, List<MainMenuOperationItem> list) {

		if (popupWindow == null) {
			LayoutInflater layoutInflater = this.getLayoutInflater();
			View view = layoutInflater.inflate(
					utils.getLayoutId(R.layout.xform_form_menu), null);
			mianMenuAdapter = new MainMenuOperationAdapter(this, list);
			menuListView = (ListView) view
					.findViewById(utils.getViewId(R.id.popMenuList));
			menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// For spam mail the move-to-spam item is omitted, so later positions shift by one.
					if (MENU.equals(popupType) && isSpam && position >= 1) {
						position++;
					}
					// Position 0 is reply in the forward menu and mark unread in the main menu.
					if (position == 0) {
						if (FORWARD.equals(popupType)) {
							Intent intent = new Intent(
									EmailReadActivity.this,
									EmailComposeActivity.class);
							intent.putExtra("state", "reply");
							String from = EmailUtils
									.getNames(EmailUtils.strToMapList(
											JSONHelper.getString(object,
													"from"), false));
							// The reply body starts with the <!--HTML--> marker, then a quoted
							// header built from time and sender names, then the current body.
							String replyContent = "<!--HTML-->\u5728"
									+ Utils.nullToEmpty(JSONHelper.getString(object,
											"time")) + " , " + from + "\u5199\u9053:<br/>"
									+ strContent;

							intent.putExtra("content", replyContent);
							intent.putExtra("name",
									Utils.nullToEmpty(JSONHelper.getString(object,
											"from")));
							intent.putExtra(
									"title",
									"\u56de\u590d:"
											+ Utils.nullToEmpty(JSONHelper.getString(
													object, "title")));
							startActivity(intent);

						} else if (MENU.equals(popupType)) {// 标记为未读
							// Marks the mail unread and closes the reader.
							dao.updateEmailRead(emailId, 0);
							finish();
						}

					} else if (position == 1) {
						if (popupType.equals(FORWARD)) {
							Intent intent = new Intent(
									EmailReadActivity.this,
									EmailComposeActivity.class);
							// Reply all also passes the raw to, cc and bcc strings of the row.
							intent.putExtra("state", "replyAll");

							String from = EmailUtils
									.getNames(EmailUtils.strToMapList(
											JSONHelper.getString(object,
													"from"), false));

							String replyContent = "<!--HTML-->\u5728"
									+ Utils.nullToEmpty(JSONHelper.getString(object,
											"time")) + " , " + from + "\u5199\u9053:<br/>"
									+ strContent;

							intent.putExtra("content", replyContent);
							intent.putExtra("to",
									Utils.nullToEmpty(JSONHelper.getString(object,
											"to")));
							intent.putExtra("name",
									Utils.nullToEmpty(JSONHelper.getString(object,
											"from")));
							intent.putExtra("cc",
									JSONHelper.getString(object, "cc"));
							intent.putExtra("bcc",
									JSONHelper.getString(object, "bcc"));
							intent.putExtra(
									"title",
									"\u56de\u590d:"
											+ Utils.nullToEmpty(JSONHelper.getString(
													object, "title")));

							startActivity(intent);
						} else if (popupType.equals(MENU)) {
							// Moves the mail to the spam type and closes the reader.
							dao.updateEmailType(emailId, "SPAM");
							finish();
						}
					} else if (position == 2) {
						if (popupType.equals(FORWARD)) {
							Intent intent = new Intent(
									EmailReadActivity.this,
									EmailComposeActivity.class);
							intent.putExtra("state", "forward");

							String from = EmailUtils
									.getNames(EmailUtils.strToMapList(
											JSONHelper.getString(object,
													"from"), false));
							String to = EmailUtils
									.getNames(EmailUtils.strToMapList(
											JSONHelper.getString(object, "to"),
											false));
							// The forward body opens with a grey header block listing sender,
							// time, recipients and subject, followed by the original body.
							String forwardContent = "<!--HTML--><DIV style=\"PADDING-BOTTOM: 8px; PADDING-LEFT: 8px; "
									+ "PADDING-RIGHT: 8px; BACKGROUND: #efefef; FONT-SIZE: 12px; PADDING-TOP: 8px\">"
									+ "-----\u8f6c\u53d1\u90ae\u4ef6-----<br/><B>\u53d1\u4ef6\u4eba:</B> "
									+ from
									+ "<br/><B>\u53d1\u9001\u65f6\u95f4:</B> "
									+ Utils.nullToEmpty(JSONHelper.getString(object,
											"time"))
									+ "<br/><B>\u6536\u4ef6\u4eba:</B> "
									+ to
									+ "<br/><B>\u4e3b\u9898:</B> "
									+ Utils.nullToEmpty(JSONHelper.getString(object,
											"title"))
									+ "<br/> </DIV>"
									+ " <br/>"
									+ strContent;

							intent.putExtra("content", forwardContent);
							intent.putExtra(
									"title",
									"\u8f6c\u53d1:"
											+ Utils.nullToEmpty(JSONHelper.getString(
													object, "title")));

							// Attachments go as the raw JSON text of the row. Inline attachments
							// go as a parcelable list in a bundle, only when there is at least
							// one.
							intent.putExtra("attachment",
									JSONHelper.getString(object, "attachment"));
							// 传入inline型附件
							ArrayList<EmailAttachment> list = new ArrayList<EmailAttachment>();
							list.addAll(dao.getEmailAtt(
									emailId, 1));
							if (list != null && list.size() > 0) {
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("INLINE_LIST",
										list);
								intent.putExtra("INLINE_BUNDLE", bundle);
							}

							startActivity(intent);

						}

						// 设置关注
						else if (popupType.equals(MENU)) {
							// 取反操作
							int type = dao.getIsFocus(emailId) == FOCUS ? UNFOCUS
									: FOCUS;
							if (dao.updateEmailFocus(emailId, type)) {
								SystemUtils.showToast(EmailReadActivity.this,
										"\u8bbe\u7f6e\u6210\u529f");
							}

						}
					}

					// 让其消失。
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			menuListView.setAdapter(mianMenuAdapter);
			// Fixed width of 145dp, with the height wrapping the content.
			popupWindow = new PopupWindow(view,
					DensityUtils.dip2px(this, 145.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.getContentView().setFocusable(true);

			// 设置透明背景，这样菜单区域以外的部分会是透明的。
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));

			// A touch outside the window closes the popup and is consumed.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;

					// 点击窗口外部区域，关闭菜单
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();

						ret = true;
					}
					return ret;
				}
			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the attachment panel; a second back closes the activity. False is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭附件框
			if (attachmentSelect.getVisibility() == View.VISIBLE) {
				attachmentSelect.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return false;
	}

	/***
	 * 返回当前邮件在集合中的位置
	 */
	private int getIndex() {
		// Linear search for emailId; returns -1 when the list is null, empty or does not contain
		// it.
		if (listString != null && listString.size() > 0) {
			for (int i = 0; i < listString.size(); i++) {
				String string = listString.get(i);
				if (string.equals(emailId)) {

					return i;
				}
			}
		}
		return -1;
	}

	/***
	 * 切换到列表中的下一封邮件
	 */
	private void getNextEmail() {
		// For ids [a, b, c] with b shown, i is 1 and count is 2, so c is loaded; at c, 3 > 2 shows
		// a toast. When getIndex returns -1, nothing happens.
		if (listString != null) {
			int i = getIndex();
			int count = listString.size() - 1;
			if (i != -1) {
				if (i + 1 <= count) {
					emailId = listString.get(++i);
					initData();
					downloadData();
				} else {
					SystemUtils.showToast(this, "\u6ca1\u6709\u4e0b\u4e00\u5c01\u90ae\u4ef6");
				}
			}
		} else {
			SystemUtils.showToast(this, "\u6ca1\u6709\u4e0b\u4e00\u5c01\u90ae\u4ef6");
		}
	}

	/***
	 * 切换到列表中的上一封邮件
	 */
	private void getLastEmail() {
		// For ids [a, b, c] with b shown, a is loaded; at a, index -1 is below 0, so a toast is
		// shown instead.
		if (listString != null) {
			int i = getIndex();
			if (i != -1) {
				if (i - 1 >= 0) {
					emailId = listString.get(--i);
					initData();
					downloadData();
				} else {

					SystemUtils.showToast(this, "\u6ca1\u6709\u4e0a\u4e00\u5c01\u90ae\u4ef6");
				}
			}

		} else {
			SystemUtils.showToast(this, "\u6ca1\u6709\u4e0a\u4e00\u5c01\u90ae\u4ef6");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 93 is the save flow: the file at copyPath is copied into the chosen
		// directory under the name taken from copyPath.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 93:
				String path = data
						.getStringExtra("com.ue.asf.filebrowser.directoryPathRet");
				if (StringHelper.isNotNullAndEmpty(path)) {
					String lastName = EmailUtils.getLastName(copyPath, "/");
					if (FileHelper.copyFile(copyPath, path + "/" + lastName,
							true)) {
						SystemUtils.showToast(this, "\u4fdd\u5b58\u6210\u529f");
					} else {

						SystemUtils.showToast(this, "\u4fdd\u5b58\u5931\u8d25");
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 显示提示删除框
	 */
	private void showPrompt() {
		// Asks for confirmation before deleting; the negative button has no listener, so it only
		// closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("\u63d0\u793a");
		alert.setMessage("\u662f\u5426\u5220\u9664?");
		alert.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes through a change of row state in MailManager, then closes the reader.
				MailManager.deleteMailByChangeRowState(dao, emailId);
				// 如果用户按下确定,直接执行删除邮件,然后退出
				finish();
			}
		});
		alert.setNegativeButton("\u5426", null);
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its container before it is destroyed.
		contentContainer.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

}
