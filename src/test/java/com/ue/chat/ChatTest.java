package com.ue.chat;

import static com.ue.oa.TestApp.idle;
import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.openfire.OpenfireClient;
import com.ue.chat.activity.ChatActivity;
import com.ue.chat.activity.ChatMessageActivity;
import com.ue.chat.dao.MessageDAO;
import com.ue.chat.fragment.ChatListFragment;
import com.ue.jsyc.ChatUser;
import com.ue.jsyc.R;
import com.ue.jsyc.XmppServer;
import com.ue.message.widget.InputView;
import com.ue.oa.TestApp;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.activity.SelectedItemActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.dao.DBManager;
import com.ue.oa.map.MapActivity;
import com.ue.oa.user.activity.UserDetailActivity;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.sync.UserInfoSync;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.oaserver.OAServer;

/**
 * Chat against the XMPP server (Vysper) and the OA server stand-in, each on a free port: 张伟 (1001)
 * uses the app, 李娜 (1002) and 王强 (1003) answer from plain Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private XmppServer xmpp;
	private OAServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		xmpp = XmppServer.start(0);
		OpenfireClient.HOST = XmppServer.DOMAIN;
		OpenfireClient.PORT = xmpp.getPort();
		server = TestApp.serve();
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "1001";
		ASFApplication.USER_NAME = "张伟";
		DBManager.setRecreateFlag();
		// the contacts, as the sync after login fetches them (chat names come from them)
		final Boolean[] synced = new Boolean[1];
		new Thread(() -> new UserInfoSync(app).sync((success, msg) -> synced[0] = success)).start();
		waitUntil(() -> synced[0] != null);
		// logged in to chat as the main screen does
		((OAApplication) app).getOpenfireClient().login(ASFApplication.USER_ID, "111111");
		waitUntil(() -> xmpp.online("1001"));
	}

	/** No user logged in when the app starts: it would log in to the chat server of its config. */
	@BeforeClass
	@AfterClass
	public static void logOut() {
		ASFApplication.USER_ID = "";
	}

	@After
	public void tearDown() {
		logOut();
		server.stop();
		xmpp.stop();
	}

	@Test
	public void chatWithAPersonSendsAndReceivesTextAndEmojiInOrder() throws Exception {
		Intent detail = new Intent(app, UserDetailActivity.class).putExtra("user", new User(1002, "李娜"));
		Activity person = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
		person.findViewById(R.id.chatButton).performClick();
		Intent chatIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		Activity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		assertEquals("李娜", ((TextView) chat.findViewById(R.id.titlebar_title)).getText().toString());

		ChatUser lina = ChatUser.as("lina", xmpp.getPort());
		send(chat, "你好[emoji_005]");
		waitUntil(() -> lina.got.length() > 0);
		assertEquals("李娜 got from 张伟: 你好[emoji_005]\n", lina.got.toString());
		lina.say("1001", "收到", server.getRootUrl());
		final ListView rows = (ListView) chat.findViewById(R.id.listView);
		waitUntil(() -> messages(rows).size() == 2);
		assertEquals(List.of("你好[emoji_005]", "收到"), messages(rows));
		// the emoji code shows as its picture
		TextView mine = (TextView) rowView(rows, "你好[emoji_005]").findViewById(R.id.view_item_message);
		assertEquals(1, ((android.text.Spanned) mine.getText()).getSpans(0, mine.length(), android.text.style.ImageSpan.class).length);
		// stored in order, the reply read as it came in with the chat open
		List<String> stored = new ArrayList<String>();
		for (Dictionary row : new MessageDAO(app).getMessage(1002, 0, 20)) {
			stored.add(row.getLong("FROM_USER_ID") + ":" + row.getString("CONTENT"));
		}
		assertEquals(List.of("1001:你好[emoji_005]", "1002:收到"), stored);
		assertEquals(0, new MessageDAO(app).getNewMessageCount());
	}

	@Test
	public void messageWhileTheChatIsClosedRaisesTheNotificationAndTheUnreadCount() throws Exception {
		// the app in the background: no process of it in the foreground
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		ChatUser.as("lina", xmpp.getPort()).say("1001", "明天开会[emoji_001]", server.getRootUrl());
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).getNotification(999999) != null);
		Notification n = shadowOf(nm).getNotification(999999);
		assertEquals("来自 李娜 的信息", shadowOf(n).getContentTitle().toString());
		assertEquals("明天开会[表情]", shadowOf(n).getContentText().toString());
		assertEquals(1, new MessageDAO(app).getNewMessageCount());

		// the notification opens that chat, which reads it
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(1002L, open.getLongExtra("CHAT_ID", 0));
		Activity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		final ListView rows = (ListView) chat.findViewById(R.id.listView);
		waitUntil(() -> messages(rows).size() == 1);
		assertEquals(0, new MessageDAO(app).getNewMessageCount());
	}

	@Test
	public void conversationListHasARowPerChatAndOpensAndDeletesThem() throws Exception {
		ChatUser.as("lina", xmpp.getPort()).say("1001", "第一条", server.getRootUrl());
		waitUntil(() -> new MessageDAO(app).getNewMessageCount() == 1);
		ChatUser.as("lina", xmpp.getPort()).say("1001", "第二条", server.getRootUrl());
		ChatUser.as("wangqiang", xmpp.getPort()).say("1001", "王强的消息", server.getRootUrl());
		waitUntil(() -> new MessageDAO(app).getNewMessageCount() == 3);

		Intent module = new Intent(app, SelectedItemActivity.class).putExtra("clazz", ChatListFragment.class.getName());
		Activity a = Robolectric.buildActivity(SelectedItemActivity.class, module).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.messageList);
		waitUntil(() -> rowTexts(list).size() == 2);
		List<List<String>> rows = rowTexts(list);
		assertTrue(rows.toString(), rows.contains(List.of("王强", "王强的消息", "今天", "1")) || rows.get(0).get(0).equals("王强"));
		assertEquals("李娜", rows.get(1).get(0));
		assertEquals("第二条", rows.get(1).get(1));
		assertEquals("2", rows.get(1).get(3));

		View lina = rowView(list, "李娜");
		lina.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1002L, open.getLongExtra("CHAT_ID", 0));
		assertEquals("李娜", open.getStringExtra("CHAT_NAME"));

		rowView(list, "王强").performLongClick();
		idle(2);
		View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete);
		delete.performClick();
		waitUntil(() -> rowTexts(list).size() == 1);
		assertEquals("李娜", rowTexts(list).get(0).get(0));
		assertEquals(0, new MessageDAO(app).getMessage(1003, 0, 20).size());

		// the last chat deleted leaves the list empty
		rowView(list, "李娜").performLongClick();
		idle(2);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
		waitUntil(() -> rowTexts(list).isEmpty());
	}

	@Test
	public void groupChatFromTheMainScreenReachesEachMemberAndMembersAreAddedAndRemoved() throws Exception {
		SLMenuMainActivity main = Robolectric.buildActivity(SLMenuMainActivity.class).setup().get();
		// the people picked in the picker the main screen's 聊天 entry opens (request 100)
		ArrayList<User> picked = new ArrayList<User>(List.of(new User(1002, "李娜"), new User(1003, "王强")));
		main.onActivityResult(100, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_USERS", picked));
		Intent chatIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("1002,1003", chatIntent.getStringExtra("USERS"));
		Activity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		assertEquals("李娜,王强", ((TextView) chat.findViewById(R.id.titlebar_title)).getText().toString());
		final ChatUser lina = ChatUser.as("lina", xmpp.getPort());
		final ChatUser wang = ChatUser.as("wangqiang", xmpp.getPort());
		send(chat, "大家好");
		waitUntil(() -> lina.got.length() > 0 && wang.got.length() > 0);
		lina.say("1001,1003", "好的", server.getRootUrl());
		final ListView rows = (ListView) chat.findViewById(R.id.listView);
		waitUntil(() -> messages(rows).size() == 2 && wang.got.toString().contains("好的"));
		assertEquals(List.of("大家好", "好的"), messages(rows));

		// members: 赵敏 added through the picker, 王强 removed in edit mode
		chat.findViewById(R.id.action_add).performClick();
		Intent membersIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ChatMessageActivity members = Robolectric.buildActivity(ChatMessageActivity.class, membersIntent).setup().get();
		GridView tiles = (GridView) members.findViewById(R.id.gridView);
		assertEquals(List.of("李娜", "王强", "添加", "删除"), tileNames(tiles));
		tile(tiles, "添加").findViewById(R.id.tabButton).performClick();
		Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
		assertEquals(UserSelectActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(members).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("SELECTED_USERS", new ArrayList<User>(List.of(new User(1004, "赵敏")))));
		assertEquals(List.of("李娜", "王强", "赵敏", "添加", "删除"), tileNames(tiles));
		tile(tiles, "删除").findViewById(R.id.tabButton).performClick();
		tile(tiles, "王强").findViewById(R.id.view_action_remove).performClick();
		assertEquals(List.of("李娜", "赵敏", "添加", "删除"), tileNames(tiles));
		members.findViewById(R.id.titlebar_back).performClick();
		shadowOf(chat).receiveResult(membersIntent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

		final ChatUser zhao = ChatUser.as("zhaomin", xmpp.getPort());
		send(chat, "新成员");
		waitUntil(() -> zhao.got.toString().contains("新成员") && lina.got.toString().contains("新成员"));
		idle(5);
		assertTrue(wang.got.toString(), !wang.got.toString().contains("新成员"));
	}

	@Test
	public void picturesFilesAndVoiceGoThroughTheOaServerAndTheOtherSideFetchesThem() throws Exception {
		Intent chatIntent = new Intent(app, ChatActivity.class).putExtra("USERS", "1002").putExtra("CHAT_NAME", "李娜");
		Activity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		final ChatUser lina = ChatUser.as("lina", xmpp.getPort());
		File dir = app.getCacheDir();
		File picture = new File(dir, "photo.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		File report = new File(dir, "report.txt");
		Files.write(report.toPath(), "季度报告".getBytes("UTF-8"));

		// a picture from the album: uploaded, its URL and a thumbnail sent
		GridView more = (GridView) chat.findViewById(R.id.view_more_gridview);
		tile(more, "相册").findViewById(R.id.view_icon).performClick();
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitUntil(() -> lina.got.toString().contains("[图片]"));
		assertTrue(lina.got.toString(), lina.got.toString().contains("(fetched photo.png, " + picture.length() + " bytes)"));

		// a file from the file browser
		tile(more, "附件").findViewById(R.id.view_icon).performClick();
		Intent browser = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(browser, Activity.RESULT_OK, new Intent().putExtra("com.ue.asf.filebrowser.filePathRet", report.getPath()));
		waitUntil(() -> lina.got.toString().contains("[文件]"));
		assertTrue(lina.got.toString(), lina.got.toString().contains("(fetched report.txt, " + report.length() + " bytes)"));

		// the location tile opens the map to pick a place
		tile(more, "位置").findViewById(R.id.view_icon).performClick();
		assertEquals(MapActivity.class.getName(), shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// a voice recording rides in the message: "seconds,base64"
		xsf.Result voice = new xsf.Result(true);
		voice.set("PATH", report.getPath());
		voice.set("TIME", 3);
		((InputView) chat.findViewById(R.id.input_view)).getActionListener().onAction(9, voice);
		waitUntil(() -> lina.got.toString().contains("[语音]"));
		assertTrue(lina.got.toString(), lina.got.toString().contains("[语音] (data " + ("3," + java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(report.toPath()))).length() + " chars)"));

		// a file from the other side: fetched into the chat's file folder while the chat is open
		File sheet = new File(dir, "sheet.csv");
		Files.write(sheet.toPath(), "a,b\n1,2\n".getBytes("UTF-8"));
		lina.say("1001", "file:" + sheet.getPath(), server.getRootUrl());
		final File fetched = new File(ASFApplication.getTempDir() + "file/sheet.csv");
		waitUntil(() -> fetched.exists() && fetched.length() == sheet.length());
		assertEquals(List.of("[图片]", "[文件]", "[语音]", "[文件]"), messages((ListView) chat.findViewById(R.id.listView)));
	}

	/** Sends the text from the chat's input, as typed and sent. */
	private void send(Activity chat, String text) throws Exception {
		((TextView) chat.findViewById(R.id.view_input_message)).setText(text);
		chat.findViewById(R.id.view_command_sendmsg).performClick();
		idle(2);
	}

	/** The chat's message texts, time lines left out. */
	private static List<String> messages(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Dictionary row = (Dictionary) adapter.getItem(i);
			if (row.getInt("TYPE") != -1) {
				texts.add(row.getString("CONTENT"));
			}
		}
		return texts;
	}

	/** The shown texts of each row of a list. */
	private static List<List<String>> rowTexts(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The names under the tiles of a grid. */
	private static List<String> tileNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(texts(grid.getAdapter().getView(i, null, grid)).get(0));
		}
		return names;
	}

	/** The tile of a grid named so. */
	private static View tile(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (texts(tile).contains(name)) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** The row view of a list whose texts hold this text. */
	private static View rowView(ListView list, String text) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			if (view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
