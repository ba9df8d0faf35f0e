package com.ue.oa.note;

import static com.ue.oa.TestApp.idle;
import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.TestApp;
import com.ue.oa.config.Feature;
import com.ue.oa.note.activity.NoteBoxActivity;
import com.ue.oa.note.activity.NoteComposeActivity;
import com.ue.oa.note.activity.NoteReadActivity;
import com.ue.oa.user.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/**
 * Internal notes against the stand-in OA server: the box, reading, writing with recipients and an
 * attachment, reply and forward, between the seeded users 张伟 (1001), 李娜 (1002) and 王强 (1003).
 */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	private OAServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		as("1001", "张伟");
	}

	@After
	public void tearDown() {
		server.stop();
		Feature.JIANGSU_TOBACCO_DOMAIN = "";
	}

	@Test
	public void boxListsPendingReceivedAndSentNotesWithUnreadMarks() throws Exception {
		NoteBoxActivity box = Robolectric.buildActivity(NoteBoxActivity.class).setup().get();
		ViewPager pager = ((SlidingTabView) box.findViewById(R.id.tabView)).getViewPager();
		// 待办箱, 收件箱, 发件箱
		assertEquals(List.of("李娜:张主任：明天上午九点在三楼会议室开部门协调会，会议纪要见附件。:未读", "李娜:收到，周四前报送。:已读"), rows(pager, 1));
		assertEquals(rows(pager, 1), rows(pager, 0));
		assertEquals(List.of("李娜,王强:请各位于本周五前报送年度工作总结。:已发送"), rows(pager, 2));
	}

	@Test
	public void readingMarksReadPagesAndListsAttachments() throws Exception {
		NoteReadActivity read = read("5001", "5002");
		assertEquals("发件人:李娜", text(read, R.id.send_name));
		assertTrue(text(read, R.id.content).startsWith("张主任：明天上午九点"));
		assertEquals("已读", receivedRow("5001").getString("status"));

		read.findViewById(R.id.attachmentIcon).performClick();
		ListView files = (ListView) read.findViewById(R.id.opinionattachmentListView);
		assertEquals("会议纪要.txt", ((JSONObject) files.getAdapter().getItem(0)).getString("title"));
		read.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, read.findViewById(R.id.opinion_attachment).getVisibility());

		// The next note shows 李娜's reply as its newest comment; past the last one a toast says so.
		read.findViewById(R.id.email_next).performClick();
		waitUntil(() -> text(read, R.id.content).startsWith("请各位"));
		assertEquals("收到，周四前报送。", text(read, R.id.commentContent));
		read.findViewById(R.id.email_next).performClick();
		assertEquals("没有下一封便笺", ShadowToast.getTextOfLatestToast());
		assertTrue(text(read, R.id.content).startsWith("请各位"));
	}

	@Test
	public void composeSendsToPickedUsersWithAnAttachment() throws Exception {
		NoteComposeActivity compose = Robolectric.buildActivity(NoteComposeActivity.class).setup().get();
		idle(20);
		pick(compose, new User(1002, "李娜"));
		File file = new File(ASFApplication.getTempDir(), "plan.txt");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("明年计划".getBytes("UTF-8"));
		}
		compose.findViewById(R.id.email_attachment).performClick();
		compose.findViewById(R.id.email_attachment_btn).performClick();
		ShadowActivity.IntentForResult browse = shadowOf(compose).getNextStartedActivityForResult();
		shadowOf(compose).receiveResult(browse.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.ue.asf.filebrowser.filePathRet", file.getPath()));
		waitUntil(() -> "1".equals(text(compose, R.id.attachment_count)));
		((EditText) compose.findViewById(R.id.content)).setText("请审阅明年计划");
		compose.findViewById(R.id.send_img).performClick();
		waitUntil(compose::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		as("1002", "李娜");
		JSONObject row = receivedRow(EzwebClient.getNote("recevieListView", RuntimeEnvironment.getApplication(), "", 0, 20).getJSONObject(0).getString("id"));
		assertEquals("请审阅明年计划", row.getString("itemsContent"));
		assertEquals("张伟", row.getString("name"));
		assertEquals("plan.txt", row.getJSONArray("documents").getJSONObject(0).getString("title"));
	}

	@Test
	public void replyFromTheReaderGoesBackToTheSender() throws Exception {
		// The reply button is offered in the 南京 domain, for notes of a box that allows replies.
		Feature.JIANGSU_TOBACCO_DOMAIN = "南京";
		Intent intent = new Intent().putExtra("INDEX", 0).putExtra("IS_REPLY", true)
				.putStringArrayListExtra("NOTE_ID_LIST", new ArrayList<String>(List.of("5001")));
		NoteReadActivity read = Robolectric.buildActivity(NoteReadActivity.class, intent).setup().get();
		waitUntil(() -> text(read, R.id.content).length() > 0);
		assertEquals(View.VISIBLE, read.findViewById(R.id.email_forward).getVisibility() == View.VISIBLE
				&& read.findViewById(R.id.action_add_container).getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		read.findViewById(R.id.email_forward).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.popMenuList);
		menu.performItemClick(null, 0, 0);
		Intent replyIntent = shadowOf(read).getNextStartedActivity();
		assertEquals("reply", replyIntent.getStringExtra("state"));
		NoteComposeActivity reply = Robolectric.buildActivity(NoteComposeActivity.class, replyIntent).setup().get();
		((EditText) reply.findViewById(R.id.content)).setText("准时参加");
		reply.findViewById(R.id.send_img).performClick();
		waitUntil(reply::isFinishing);

		as("1002", "李娜");
		JSONObject row = EzwebClient.getNote("recevieListView", RuntimeEnvironment.getApplication(), "", 0, 20).getJSONObject(0);
		assertEquals(List.of("5001", "准时参加", "张伟", "未读"),
				List.of(row.getString("id"), row.getString("itemsContent"), row.getString("name"), row.getString("status")));
		NoteReadActivity mine = read("5001");
		assertEquals("准时参加", text(mine, R.id.commentContent));
	}

	@Test
	public void forwardSendsTheOriginalWithItsAttachments() throws Exception {
		// Forwarding is offered in the 南京 domain, for notes of a box that allows it.
		Feature.JIANGSU_TOBACCO_DOMAIN = "南京";
		Intent intent = new Intent().putExtra("INDEX", 0).putExtra("IS_FORWARD", true)
				.putStringArrayListExtra("NOTE_ID_LIST", new ArrayList<String>(List.of("5001")));
		NoteReadActivity read = Robolectric.buildActivity(NoteReadActivity.class, intent).setup().get();
		waitUntil(() -> text(read, R.id.content).length() > 0);
		read.findViewById(R.id.note_forward_nj).performClick();
		NoteComposeActivity forward = Robolectric.buildActivity(NoteComposeActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
		forward.findViewById(R.id.send_img).performClick();
		assertEquals("发送内容为空", ShadowToast.getTextOfLatestToast());
		((EditText) forward.findViewById(R.id.content)).setText("请王强跟进");
		forward.findViewById(R.id.send_img).performClick();
		assertEquals("收件人为空", ShadowToast.getTextOfLatestToast());
		pick(forward, new User(1003, "王强"));
		forward.findViewById(R.id.send_img).performClick();
		waitUntil(forward::isFinishing);

		as("1003", "王强");
		JSONObject row = EzwebClient.getNote("recevieListView", RuntimeEnvironment.getApplication(), "", 0, 20).getJSONObject(0);
		assertTrue(row.getString("itemsContent"), row.getString("itemsContent").startsWith("请王强跟进\n\n------原始便笺------\n-> 发送人：李娜"));
		assertEquals("会议纪要.txt", row.getJSONArray("documents").getJSONObject(0).getString("title"));
	}

	// ---- helpers ----

	private static void as(String userId, String name) {
		ASFApplication.USER_ID = userId;
		ASFApplication.USER_NAME = name;
	}

	private NoteReadActivity read(String... ids) throws Exception {
		Intent intent = new Intent().putExtra("INDEX", 0).putStringArrayListExtra("NOTE_ID_LIST", new ArrayList<String>(List.of(ids)));
		NoteReadActivity read = Robolectric.buildActivity(NoteReadActivity.class, intent).setup().get();
		waitUntil(() -> text(read, R.id.content).length() > 0);
		idle(5);
		return read;
	}

	/** The user picker's answer to the compose screen's recipient button. */
	private void pick(NoteComposeActivity compose, User user) {
		compose.findViewById(R.id.to_address_add).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
		ArrayList<User> users = new ArrayList<User>(List.of(user));
		shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_USERS", users));
	}

	private static JSONObject receivedRow(String noteId) throws Exception {
		JSONArray rows = EzwebClient.getNote("recevieListView", RuntimeEnvironment.getApplication(), "", 0, 20);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("id").equals(noteId)) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError("no note " + noteId);
	}

	/** "name:content:status" of each shown row of a tab, once the tab has loaded. */
	private List<String> rows(ViewPager pager, int tab) throws Exception {
		final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.listView);
		waitUntil(() -> wrapped(list).getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < wrapped(list).getCount(); i++) {
			View row = wrapped(list).getView(i, null, list);
			String content = ((TextView) row.findViewById(R.id.itemsContent)).getText().toString();
			rows.add(((TextView) row.findViewById(R.id.itemsName)).getText() + ":" + content
					+ ":" + ((TextView) row.findViewById(R.id.note_status)).getText());
		}
		return rows;
	}

	private static ListAdapter wrapped(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
