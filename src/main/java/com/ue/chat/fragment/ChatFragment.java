/*
 * Runs a chat conversation screen. It loads stored history page by page from MessageDAO into a
 * pull list, inserting date rows between messages, and sends text, voice and attachment messages
 * through the Openfire client. Sent and received messages become row dictionaries in insertItem
 * and are posted to the handler, which adds them to the list and refreshes it. Attachments from
 * the input view or activity results also go through the handler to uploadAndSend, which uploads
 * on a worker thread and then calls send. The single sendMessage object is shared: init and
 * refreshInit fill in the chat and its people, and send overwrites the per-message fields before
 * each transmit.
 */
package com.ue.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.Dictionary;
import com.ue.asf.Dictionarys;
import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.bitmap.BitmapHelper;
import com.ue.asf.fragment.PullListFragment;
import com.ue.asf.openfire.OpenfireClient;
import com.ue.asf.util.FileHelper;
import com.ue.asf.wps.WPSClient;
import com.ue.chat.activity.ChatMessageActivity;
import com.ue.chat.adapter.ChatAdapter;
import com.ue.chat.dao.MessageDAO;
import com.ue.chat.util.MessageUtils;
import com.ue.chat.util.UriUtils;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.message.widget.InputViewActionListener;
import com.ue.oa.EzwebClient;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.map.MapActivity;
import com.ue.oa.map.MapHelp;
import com.ue.oa.module.connection.NetworkUtils;
import com.ue.oa.setting.entity.UserData;
import com.ue.oa.user.activity.UserDetailActivity;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.InitPopup;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;
import com.ue.oa.util.VCardUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import xsf.Result;
import xsf.Value;
import xsf.crypto.BASE64;
import xsf.util.ArrayHelper;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class ChatFragment extends PullListFragment implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Every layout and view id passes through this mapper, including the ids compared in onClick,
	 * so new ids must be mapped the same way.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();

	/**
	 * Rows bound to ChatAdapter, holding message rows and date rows (TYPE -1). The adapter reads
	 * this same instance, so changes take effect after notifyDataSetChanged.
	 */
	protected Dictionarys list;

	private InputView inputView;

	private TextView userName;

	// 长按一行时的结果集
	private Dictionary itemLongDitionary;

	private EditText inputMessage;

	private View delete;

	private View save;

	private View call;

	private TextView title;

	private OpenfireClient openfireClient = null;

	/**
	 * The one outgoing message reused for every send. init or refreshInit set the chat id,
	 * recipients and sender once; send overwrites id, type, content, url, time and data each time.
	 */
	private xsf.net.chat.Message sendMessage;

	private View popupView;

	private InitPopup popupWindow;

	private MessageDAO dao;

	private UserDAO userDao;

	// 聊天的用户集合
	private ArrayList<User> users;

	/**
	 * pageIndex2 starts at 0, so the first onRefresh clears the list and the remembered date
	 * before loading.
	 */
	public ChatFragment() {
		super(utils.getLayoutId(R.layout.chat_list), utils
				.getViewId(R.id.listView), utils
				.getDrawableId(R.drawable.progress_circular), false);

		sendMessage = new xsf.net.chat.Message();
		list = new Dictionarys();
		pageIndex2 = 0;
		oldDateDescription = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The DAOs are created before init because init reads the chat's users from dao when
		// CHAT_ID is present.
		if (getActivity() != null) {
			dao = new MessageDAO(getActivity().getApplicationContext());
			userDao = new UserDAO(getActivity().getApplicationContext());
		}
		init();

		View view = super.onCreateView(inflater, container, savedInstanceState);

		if (getActivity() != null)
			listAdapter = new ChatAdapter(this, list);

		pullListView.setAdapter(listAdapter);
		pullListView.setOnItemLongClickListener(this);

		title = (TextView) view.findViewById(utils.getViewId(R.id.titlebar_title));

		View backButton = view.findViewById(utils
				.getViewId(R.id.titlebar_back));
		backButton.setOnClickListener(this);

		inputView = (InputView) view.findViewById(utils
				.getViewId(R.id.input_view));
		inputView.setOnActionListener(actionListener);
		ImageButton sendMessageBtn = (ImageButton) inputView
				.findViewById(utils.getViewId(R.id.view_command_sendmsg));
		View sendMsg = inputView.findViewById(utils.getViewId(R.id.sendmsg));
		sendMsg.setOnClickListener(this);
		sendMessageBtn.setOnClickListener(this);

		inputMessage = (EditText) view.findViewById(utils
				.getViewId(R.id.view_input_message));

		if (getActivity() != null) {
			OAApplication app = (OAApplication) getActivity().getApplication();
			openfireClient = app.getOpenfireClient();
		}

		title.setText(sendMessage.getChatName());

		// 初始化popup菜单
		initPopup();

		delete = popupView.findViewById(utils.getViewId(R.id.delete));
		save = popupView.findViewById(utils.getViewId(R.id.save));
		call = popupView.findViewById(utils.getViewId(R.id.call));

		ImageButton action_add = (ImageButton) view.findViewById(utils
				.getViewId(R.id.action_add));
		action_add.setOnClickListener(this);
		// 添加临时版本判断
		if (!Feature.TEMP_TEST) {
			action_add.setVisibility(View.GONE);
		} else {
			action_add.setVisibility(View.VISIBLE);
		}

		delete.setOnClickListener(this);
		save.setOnClickListener(this);
		call.setOnClickListener(this);

		// Incoming chat messages arrive at onReceivedMessage from here on; onDestroy unregisters
		// the receiver.
		super.registerMessageReceiver();

		return view;
	}

	/**
	 * Marks row-insert messages for the handler; attachment messages from sendHandlerMessage leave
	 * what at 0 and take the other branch.
	 */
	private static final int INSERT_ITEM = 100001;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; upload threads reach the list and views only through it.
	 */
	private final Handler handler = new Handler()// handle主线程，用户更新
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			if (msg.what == INSERT_ITEM) {
				Dictionary ditionary = (Dictionary) msg.obj;
				if (StringHelper.isNotNullAndEmpty(ditionary.getString("CONTENT"))) {
					// 加入发送时间
					Date date = ditionary.getDate("SEND_TIME");
					if (date != null) {
						// 时间线
						boolean equeals = compare(date);
						if (!equeals) {
							Dictionary timeLine = getTimeLine(date);
							list.add(timeLine);
						}
					}

					list.add(ditionary);

					listAdapter.notifyDataSetChanged();

					// 修正显示最后一行
					pullListView.setSelection(pullListView.getCount());

					// 重置输入框
					if (ditionary.getInt("TYPE") == 1) {
						inputMessage.setText("");
					}
				}
			} else {
				// Maps the input action to the upload folder, placeholder text and message type;
				// for example, action 3 gives "image", "[图片]" and type 2. For action types not
				// listed, type and content stay null, and send rejects a null content.
				int actionType = bundle.getInt("ACTION_TYPE");
				String type = null;
				String content = null;
				int msgType = 0;

				if (actionType == 7) {
					type = "video";
					content = "[视频]";
					msgType = 5;
				} else if (actionType == 1) {
					type = "file";
					content = "[文件]";
					msgType = 6;
				} else if (actionType == 3) {
					type = "image";
					content = "[图片]";
					msgType = 2;
				} else if (actionType == 9) {
					type = "voice";
					content = "[语音]";
					msgType = 3;
				} else if (actionType == 11) {
					type = "card";
					content = "[名片]";
					msgType = 7;
				}

				String path = bundle.getString("PATH");
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						uploadAndSend(path, type, msgType, content);
					}
				}

			}
		}
	};

	/**
	 * The page last read in onRefresh; onRefreshed puts it in front of the list.
	 */
	protected Dictionarys oldList;
	/**
	 * Pages already merged; the DAO offset is pageIndex2 * limit, so with limit 20 and pageIndex2
	 * 2 rows 40 to 59 are read.
	 */
	private int pageIndex2 = 0;
	private String oldDateDescription = null;

	@Override
	protected void onRefresh() {
		try {
			if (pageIndex2 == 0) {
				list.clear();
				oldDateDescription = null;
			}

			if (dao != null) {
				oldList = dao.getMessage(sendMessage.getChatId(), pageIndex2
						* limit, limit);
			}

			insertTimeline(oldList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRefreshUpdated() {
		pullListView.setSelection(pullListView.getCount());

	}

	/**
	 * Walks the page and inserts a date row before each message whose date description changes.
	 * After an insert, i and count both grow so the loop skips the new row. Example: [A, B] both
	 * today, remembered date null: at i=0 a row T is inserted giving [T, A, B]; i becomes 1, the
	 * loop moves to 2, and B matches today, so nothing is added.
	 */
	private void insertTimeline(Dictionarys list) {
		if (list != null) {
			int count = list.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Date date = list.get(i).getDate("SEND_TIME");

					boolean equeals = compare(date);

					if (!equeals) {
						Dictionary timeLine = getTimeLine(date);
						list.add(i, timeLine);
						i++;
						count++;
					}
				}
			}
		}
	}

	/**
	 * 比较与上次的时间
	 * 
	 * @param date
	 * @return
	 */
	private boolean compare(Date date) {
		// A null date counts as the same day, so no date row is made for it.
		if (date != null) {
			String description = DateHelper.toDescription(date);
			if (oldDateDescription == null
					|| !oldDateDescription.equals(description)) {
				oldDateDescription = description;
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * TYPE -1 marks a date row; its content is the date description.
	 */
	private Dictionary getTimeLine(Date date) {
		Dictionary timeLine = new Dictionary();
		timeLine.put("TYPE", -1);
		timeLine.put("CONTENT", DateHelper.toDescription(date));
		return timeLine;
	}

	@Override
	protected boolean onRefreshed() {
		boolean success = false;
		if (oldList != null && oldList.size() > 0) {
			success = ArrayHelper.add(list, 0, oldList);
			if (success) {
				pageIndex2++;
			}
		}
		return success;
	}

	private MediaPlayer player = null;

	/**
	 * One MediaPlayer is kept and reset before each new source; prepare runs synchronously on the
	 * calling thread, and any failure shows a toast.
	 */
	private void play(String path) {
		if (player == null) {
			player = new MediaPlayer();
		} else {
			player.reset();
		}
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			SystemUtils.showToast(getActivity(), "播放失败");
			e.printStackTrace();
		}
	}

	/**
	 * 上传发送消息
	 */
	private void uploadAndSend(final String path, final String type,
			final int msgType, final String content) {
		final File file = new File(path);
		if (file.exists()) {
			final String uploadUrl = ASFApplication.SERVER_BASE_URL
					+ "action?uploadFile=0&type=" + type;
			// The name is taken only when the last slash is at index 1 or later: "/sdcard/a.jpg"
			// gives "a.jpg", while "a.jpg" (index -1) does nothing.
			if (path.lastIndexOf("/") + 1 > 1) {
				String name = path.substring(path.lastIndexOf("/") + 1);
				name = Uri.encode(name);

				// The stored URL is built from the type folder and the encoded file name, not
				// returned by the upload.
				final String url = ASFApplication.SERVER_BASE_URL
						+ "upload/mobile/" + type + "/" + name;

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 发送等待对话框
						sendInThread(1);

						Result result = EzwebClient.upload(getActivity(),
								uploadUrl, file, null);

						sendInThread(2);

						if (result != null && result.getResult()) {
							String data = null;

							// The id is made here so the thumbnail file name and the message id
							// match.
							long id = ID.get16bID();

							// Images also carry a base64 thumbnail made from a 60-size bitmap
							// saved as PNG; if that fails, data stays null and the message is
							// still sent.
							if (msgType == 2) {
								String tempPath = ASFApplication
										.getTempDir()
										+ "image/"
										+ id
										+ ".png";
								// 生成缩略图
								try {
									Bitmap bitmap = BitmapHelper.getBitmap(
											path, 60);
									if (bitmap != null) {
										if (BitmapHelper.saveBitmap(bitmap,
												tempPath)) {
											data = BASE64.encodeFile(new File(
													tempPath));
										}
									}
								} catch (Exception e) {
									SystemUtils.showToastOnUIThread(
											getActivity(), "发送失败");
								}
							}
							// Runs on the worker thread; send is synchronized, and insertItem
							// hands the row to the handler.
							send(id, msgType, content, data, url);
						} else {
							SystemUtils.showToastOnUIThread(getActivity(),
									"上传失败");
						}
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * 下载处理
	 * 
	 * @param url
	 * @param type
	 * @param isOpen
	 */
	private void download(final String url, final int type, final boolean isOpen) {
		// Files go under the temp directory in a folder chosen by message type, named by the
		// decoded last URL segment.
		final String dirName = getMessageDirName(type);
		if (url.lastIndexOf("/") + 1 > 1) {
			String name = url.substring(url.lastIndexOf("/") + 1);
			name = Uri.decode(name);
			final String path = ASFApplication.getTempDir() + dirName + "/"
					+ name;

			File file = new File(path);
			// After decoding, a name such as "../x" could point outside the folder; the download
			// goes ahead only when the canonical path stays inside it.
			if (!isInsideDir(new File(ASFApplication.getTempDir() + dirName), file)) {
				return;
			}
			// When isOpen is false, as for incoming messages, the file is always fetched again and
			// never opened.
			if (file.exists() && isOpen) {
				openFile(type, path);
			} else {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean success = EzwebClient.download(getActivity(),
								url, path, null);
						if (success) {
							File file = new File(path);
							if (file.exists()) {
								if (isOpen) {
									openFile(type, path);
								}
							}
						} else {
							SystemUtils.showToastOnUIThread(getActivity(), "下载失败");
						}
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * The separator is appended so a sibling folder does not match; for the base "/tmp/image/",
	 * the file "/tmp/image2/a" is rejected. IOException yields false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onRowClick(View view, int position, long id) {
		// Type 3 plays voice from a cached "<id>.3gp" file, writing it from the base64 data on the
		// first click. Type 8 opens the map, and other types download and open the URL.
		Dictionary ditionary = list.get((int) id);
		if (ditionary != null) {
			int type = ditionary.getInt("type");
			long messageId = ditionary.getLong("ID");
			String data = ditionary.getString("DATA");

			if (type == 3) {
				if (data != null) {
					data = MessageUtils.getDataContent(data);
					String path = ASFApplication.getTempDir()
							+ getMessageDirName(type) + "/" + messageId + ".3gp";

					File file = new File(path);
					if (file.exists()) {
						play(path);
					} else {
						boolean success = BASE64
								.decodeFile(data, file);
						if (success) {
							play(path);
						}
					}
				}
			} else if (type == 8) {
				if (data != null) {
					openMap(data);
				}
			} else {
				String url = ditionary.getString("url");
				if (StringHelper.isNotNullAndEmpty(url)) {
					download(url, type, true);
				}
			}
		}
	}

	/**
	 * 打开地图
	 * 
	 * @param data
	 */
	private void openMap(String data) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), MapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(MapHelp.MAP_DATA, data);
			intent.putExtra(MapHelp.MAP_BUNDLE, bundle);
			startActivity(intent);
		}
	}

	/**
	 * 打开文档
	 */
	private void openFile(int type, String path) {
		// Type 6 opens in WPS, type 4 is played, and the rest go to FileHelper.
		File file = new File(path);
		if (file.exists()) {
			if (getActivity() != null) {
				if (type == 6) {
					WPSClient client = new WPSClient(getActivity());
					client.openFile(path);
				} else if (type == 4) {
					play(path);
				} else {
					FileHelper.openFile(getActivity(), file);
				}
			}
		}
	}

	/**
	 * 播放视频
	 */
	private void playVideo(String videoFile) {

		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(videoFile);
		it.setDataAndType(uri, "video/*");
		startActivity(it);
	}

	/**
	 * Reads the launch extras. CHAT_ID loads the chat's users from dao, so dao must exist first.
	 * USERS is a comma list of recipient ids. Without a chat id, one user makes that user's id the
	 * chat id and several users get a new generated id. Example: USERS "12" with no CHAT_ID gives
	 * recipient 12 and chat id 12. Without USERS, the chat id itself becomes the recipient.
	 */
	private void init() {
		if (getActivity() != null) {
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) {
				users = bundle.getParcelableArrayList("SELECTED_USERS");
			}

			long chatId = 0;
			// 接收新消息的发过来的chatId
			if (bundle != null && bundle.containsKey("CHAT_ID")) {
				chatId = bundle.getLong("CHAT_ID", -1);

				users = dao.getMsgChatUsers(chatId + "");
			}

			if (bundle != null && bundle.containsKey("USERS")) {
				String userId = bundle.getString("USERS");

				if (userId != null) {
					String[] userIds = userId.split(",");
					for (int i = 0; i < userIds.length; i++) {
						sendMessage.addTo(Value.getLong(userIds[i]));
					}

					if (chatId <= 0) {
						if (userIds.length == 1) {
							chatId = Value.getLong(userIds[0]);
						} else {
							chatId = ID.get16bID();
						}
					}
				}
			} else {
				sendMessage.setTo(chatId);
			}

			sendMessage.setChatId(chatId);

			if (bundle != null && bundle.containsKey("CHAT_NAME")) {
				String chatName = bundle.getString("CHAT_NAME");
				sendMessage.setChatName(chatName);
			}

			sendMessage.setFrom(Value.getLong(ASFApplication.USER_ID));
			sendMessage.setFromName(ASFApplication.USER_NAME);
		}
	}

	/**
	 * Must run before onCreateView looks up delete, save and call in popupView.
	 */
	private void initPopup() {
		if (getActivity() != null) {
			popupView = getActivity().getLayoutInflater().inflate(
					utils.getLayoutId(R.layout.chat_popup_menu), null);
			popupWindow = new InitPopup(getActivity(), popupView, -1, -1);
			userName = (TextView) popupView.findViewById(utils
					.getViewId(R.id.userName));
		}
	}

	private InputViewActionListener actionListener = new InputViewActionListener() {
		@Override
		public boolean onAction(int actionType, Result result) {
			// 语音
			if (actionType == 9) {
				String path = result.getString("PATH");
				String duration = result.getString("TIME");

				String data = duration + "," + BASE64.encodeFile(path);

				ChatFragment.this.send(3, "[语音]", data, null);
			}
			// 其它
			else {
				ChatFragment.this.sendHandlerMessage(actionType, result);
			}
			return false;
		}
	};

	/**
	 * what stays 0, so the handler treats this as an attachment; the handler reads PATH and
	 * ACTION_TYPE only.
	 */
	public void sendHandlerMessage(int actionType, Result result) {
		// 发送消息
		android.os.Message message = new android.os.Message();
		Bundle bundle = new Bundle();
		message.setData(bundle);

		bundle.putString("PATH", result.getString("PATH"));
		bundle.putString("URL", result.getString("URL"));

		bundle.putInt("ACTION_TYPE", actionType);
		handler.sendMessage(message);
	}

	@Override
	protected void onReceivedMessage(xsf.net.chat.Message message) {
		if (message != null) {
			// Only messages for the open chat are shown. Their attachments are fetched without
			// opening, and the chat is marked read.
			if (message.getChatId() == sendMessage.getChatId()) {
				String url = message.getUrl();
				if (StringHelper.isNotNullAndEmpty(url)) {
					download(url, message.getType(), false);
				}

				insertItem(message);

				if (dao != null) {
					dao.setRead(sendMessage.getChatId());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.unregisterMessageReceiver();
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
			getActivity().finish();
		} else if (v.getId() == utils
				.getViewId(R.id.view_command_sendmsg) || v
				.getId() == utils.getViewId(R.id.sendmsg)) {
			String content = inputMessage.getText().toString();
			if (StringHelper.isNotNullAndEmpty(content)) {
				send(1, content, null, null);
			} else {
				Toast.makeText(getActivity(), "请输入消息内容", Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == utils.getViewId(R.id.delete)) {
			deleteMessage(itemLongDitionary);
			popupWindow.closePopup();
		} else if (v.getId() == utils.getViewId(R.id.save)) {
			savePhone(itemLongDitionary);
			popupWindow.closePopup();
		} else if (v.getId() == utils.getViewId(R.id.call)) {
			popupWindow.closePopup();
			String data = itemLongDitionary.getString("DATA");
			if (data != null) {
				// The second element VCardUtils returns is used as the phone number.
				String str[] = VCardUtils.getContent(data);
				String num = str[1];
				if (StringHelper.isNotNullAndEmpty(num)) {
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + num));
					startActivity(phoneIntent);
				} else {
					SystemUtils.showToast(getActivity(), "号码为空，不能拨打。");
				}
			}
		} else if (v.getId() == utils.getViewId(R.id.action_add)) {
			Intent intent = new Intent(getActivity(), ChatMessageActivity.class);
			intent.putParcelableArrayListExtra("SELECTED_USERS", users);
			intent.putExtra("CHAT_ID", sendMessage.getChatId() + "");
			
			getActivity().startActivityForResult(intent, 100);
		} else if (v.getId() == utils.getViewId(R.id.view_item_icon)) {
			// The icon's tag holds the row dictionary, whose sender id selects the user shown.
			Dictionary dic = (Dictionary) v.getTag();
			long fromUserId = dic.getLong("FROM_USER_ID");

			User user = userDao.getUserById(fromUserId);
			if (user != null) {
				Intent it = new Intent(getActivity(), UserDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("user", user);
				it.putExtras(bundle);
				startActivity(it);
			}
		}
	}

	/**
	 * 保存至通讯录
	 * 
	 * @param itemLongDitionary
	 */
	private void savePhone(Dictionary itemLongDitionary) {
		// Only card rows (type 7) are saved to contacts.
		int type = itemLongDitionary.getInt("type");
		if (type == 7) {
			String data = itemLongDitionary.getString("DATA");
			boolean success = VCardUtils.addPhone(getActivity(), data);
			String content = success ? "添加成功" : "添加失败";
			SystemUtils.showToastOnUIThread(getActivity(), content);
		}
	}

	private void deleteMessage(Dictionary dictionary) {
		if (dao != null) {
			String messageId = itemLongDitionary.getString("ID");
			dao.deleteMessage(messageId);
			list.remove(itemLongDitionary);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each send gets a new id; uploadAndSend uses the other overload to reuse its own id.
	 */
	public boolean send(int type, String content, String data, String url) {
		long id = ID.get16bID();
		return this.send(id, type, content, data, url);
	}

	/**
	 * Synchronized because the UI thread and upload threads share sendMessage. Returns false for
	 * empty content, no network, a missing client, a failed send or an exception. Only a
	 * successful send adds a row and stores the message.
	 */
	public synchronized boolean send(long id, int type, String content, String data,
			String url) {
		boolean success = true;
		if (StringHelper.isNotNullAndEmpty(content)) {
			if (NetworkUtils.checkNetwork(getActivity())) {
				sendMessage.setId(id + "");
				sendMessage.setType(type);
				sendMessage.setContent(content);
				sendMessage.setUrl(url);
				sendMessage.setSendTime(new Date());

				sendMessage.setData(data);

				try {
					if (openfireClient != null && openfireClient.send(sendMessage)) {
						insertItem(sendMessage);// 将消息放到集合中去

						// 添加到消息表中去
						if (dao != null) {
							dao.addMessage(sendMessage, true);
						}
					} else {
						success = false;
						SystemUtils.showToastOnUIThread(getActivity(), "发送失败");
					}
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				}

			} else {
				success = false;
				SystemUtils.showToastOnUIThread(getActivity(), "网络异常请检查网路");
			}
		} else {
			success = false;
		}
		return success;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String path = null;
			int actionType = 0;
			// Requests 97 (picture) and 99 (file) resolve a path. The other codes pass a null path,
			// and the handler then uploads nothing.
			if (requestCode == 97) {
				path = UriUtils.getPath(getActivity(), data);
				actionType = 3;
			} else if (requestCode == 96) {
				actionType = 2;
			} else if (requestCode == 96) {
				actionType = 2;
			} else if (requestCode == 99) {
				path = data.getStringExtra("com.ue.asf.filebrowser.filePathRet");
				actionType = 1;
			}
			// Reuses the attachment path so picked files are uploaded the same way as input view
			// actions.
			Result result = new Result(true);
			result.set("PATH", path);

			sendHandlerMessage(actionType, result);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the fields into a new dictionary, so later changes to the shared sendMessage do not
	 * alter rows already posted.
	 */
	private void insertItem(xsf.net.chat.Message sendMessage) {
		if (StringHelper.isNotNullAndEmpty(sendMessage.getContent())) {
			Dictionary ditionary = new Dictionary();
			ditionary.put("ID", sendMessage.getId());
			ditionary.put("FROM_USER_ID", sendMessage.getFrom());
			ditionary.put("CONTENT", sendMessage.getContent());
			ditionary.put("URL", sendMessage.getUrl());
			ditionary.put("TYPE", sendMessage.getType());
			if (sendMessage.getData() != null) {
				ditionary.put("DATA", sendMessage.getData());
			}
			if (sendMessage.getSendTime() != null) {
				ditionary.put("SEND_TIME", sendMessage.getSendTime());
			}
			android.os.Message message = new android.os.Message();
			message.what = INSERT_ITEM;
			message.obj = ditionary;
			handler.sendMessage(message);
		}
	}

	/**
	 * Types outside 2, 3, 5, 6 and 7 give null, which ends up as the text "null" in folder paths.
	 */
	private String getMessageDirName(int type) {
		return 3 == type ? "voice"
				: 5 == type ? "video"
						: 2 == type ? "image"
								: 6 == type ? "file"
										: 7 == type ? "vcard"
												: null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		itemLongDitionary = list.get((int) id);
		int type = itemLongDitionary.getInt("type");
		long from = itemLongDitionary.getLong("FROM_USER_ID");

		openPopupWin(type, from);

		// Returns false, so the long press is not consumed.
		return false;
	}

	/**
	 * Call and save show only for card rows. The header shows the current user's own name for
	 * their messages and the chat name otherwise.
	 */
	private void openPopupWin(int type, long from) {
		// 名片详情需要添加打电话按钮
		if (type == 7) {
			if (call.getVisibility() == View.GONE) {
				call.setVisibility(View.VISIBLE);
				save.setVisibility(View.VISIBLE);
			}
		} else {
			if (call.getVisibility() == View.VISIBLE) {
				call.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
			}
		}

		if (ASFApplication.USER_ID != null
				&& ASFApplication.USER_ID.equals(from + "")) {
			OAApplication app = (OAApplication) getActivity().getApplication();
			UserData userData = app.getUserData();
			if (userData != null) {
				userName.setText(userData.getName());
			}
		} else {
			userName.setText(sendMessage.getChatName());
		}
		popupWindow.showPopup();
	}

	/**
	 * Derives the chat the same way as init, but clears the old recipients first and keeps an
	 * existing positive chat id. A chat room subject stored in dao takes priority over the
	 * chatName passed in.
	 */
	public void refreshInit(String userId, String chatName,
			ArrayList<User> userList) {
		long chatId = sendMessage.getChatId();

		users = userList;

		if (userId != null) {
			String[] userIds = userId.split(",");

			sendMessage.getTo().clear();
			for (int i = 0; i < userIds.length; i++) {
				sendMessage.addTo(Value.getLong(userIds[i]));
			}

			if (chatId <= 0) {
				if (userIds.length == 1) {
					chatId = Value.getLong(userIds[0]);
				} else {
					chatId = ID.get16bID();
				}
			}
		} else {
			sendMessage.setTo(chatId);
		}

		sendMessage.setChatId(chatId);

		String chatRoomSubject = dao.getChatRoomSubject(chatId + "");
		if (StringHelper.isNotNullAndEmpty(chatRoomSubject)) {
			sendMessage.setChatName(chatRoomSubject);

			title.setText(chatRoomSubject);
		} else {
			if (chatName != null) {
				sendMessage.setChatName(chatName);
				title.setText(chatName);
			}
		}

		sendMessage.setFrom(Value.getLong(ASFApplication.USER_ID));
		sendMessage.setFromName(ASFApplication.USER_NAME);
	}

}
