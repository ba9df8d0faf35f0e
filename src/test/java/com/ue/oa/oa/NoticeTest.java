package com.ue.oa.oa;

import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.TestApp;
import com.ue.oa.demo.activity.MeetingActivity;
import com.ue.oa.oa.activity.MeetingNoticeActivity;
import com.ue.oa.oa.activity.NoteActivity;
import com.ue.oa.oa.activity.NoticeActivity;
import com.ue.oa.user.entity.User;
import com.ue.oa.xform.XFormActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/**
 * Notices, meeting notices and notes as the message rows open them (TYPE extra), against the
 * stand-in OA server; a notice opens its form read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private OAServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		ASFApplication.USER_ID = "1001";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void noticeListsOpenTheirFormsReadOnly() throws Exception {
		Activity notices = open(NoticeActivity.class, "NOTICE");
		assertEquals(List.of("关于报送2026年度工作总结的通知", "关于做好元旦期间安全工作的通知"), rows(notices));
		row(notices, 0).performClick();
		Intent form = shadowOf(notices).getNextStartedActivity();
		assertEquals(XFormActivity.class.getName(), form.getComponent().getClassName());
		Bundle params = form.getBundleExtra("XFORM_PARAMS");
		assertEquals(List.of("7001", "400637569815", "oa_notice"), List.of(params.getString("INFO_ID"), params.getString("FORMID"), params.getString("TYPE")));
		assertTrue(params.getBoolean("READ_ONLY"));

		assertEquals(List.of("市局2026年第四季度工作会议"), rows(open(MeetingNoticeActivity.class, "MEETINGNOTICE")));
		// the notes the user received, newest first
		assertEquals(List.of("张主任：明天上午九点在三楼会议室开部门协调会，会议纪要见附件。", "收到，周四前报送。"), rows(open(NoteActivity.class, "NOTE")));
	}

	/** A search that matches nothing empties the list: the earlier rows do not stay above the blank page. */
	@Test
	public void searchWithoutMatchesEmptiesTheList() throws Exception {
		Activity notices = open(NoticeActivity.class, "NOTICE");
		assertEquals(2, rows(notices).size());
		((TextView) notices.findViewById(R.id.search)).setText("无此通知");
		waitUntil(() -> notices.findViewById(R.id.blank_page).getVisibility() == View.VISIBLE);
		assertEquals(0, wrapped((ListView) notices.findViewById(R.id.listView)).getCount());
	}

	/** A meeting made on the meeting screen is stored as a meeting notice and opens again read-only. */
	@Test
	public void newMeetingIsSavedAndOpensAgain() throws Exception {
		ASFApplication.USER_NAME = "张伟";
		Activity edit = Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("CANEDIT", true)).setup().get();
		((TextView) edit.findViewById(R.id.meeting_name)).setText("年终总结会");
		((TextView) edit.findViewById(R.id.meeting_place)).setText("三楼会议室");
		((TextView) edit.findViewById(R.id.meeting_content)).setText("各处室总结全年工作");
		edit.findViewById(R.id.save).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("市局2026年第四季度工作会议", "年终总结会"), rows(open(MeetingNoticeActivity.class, "MEETINGNOTICE")));

		Activity view = Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("ID", "9102").putExtra("CANEDIT", false)).setup().get();
		TextView place = (TextView) view.findViewById(R.id.meeting_place);
		waitUntil(() -> place.getText().length() > 0);
		assertEquals("三楼会议室", place.getText().toString());
		assertEquals("年终总结会", ((TextView) view.findViewById(R.id.meeting_name)).getText().toString());
	}

	@Test
	public void attendeesPickedAgainReplaceTheEarlierPick() throws Exception {
		Activity edit = Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("CANEDIT", true)).setup().get();
		pick(edit, new User(1002, "李娜"));
		pick(edit, new User(1002, "李娜"), new User(1003, "王强"));
		assertEquals("李娜,王强", ((TextView) edit.findViewById(R.id.meeting_people)).getText().toString());
	}

	/** Opens the user picker from the attendees row and hands these people back. */
	private static void pick(Activity meeting, User... users) {
		meeting.findViewById(R.id.meeting_people_view).performClick();
		Intent picker = shadowOf(meeting).getNextStartedActivityForResult().intent;
		shadowOf(meeting).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_USERS", new ArrayList<User>(List.of(users))));
	}

	private Activity open(Class<? extends Activity> cls, String type) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("TYPE", type)).setup().get();
	}

	private List<String> rows(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitUntil(() -> wrapped(list).getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < wrapped(list).getCount(); i++) {
			rows.add(((TextView) row(a, i)).getText().toString());
		}
		return rows;
	}

	private static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		return wrapped(list).getView(i, null, list).findViewById(R.id.itemsContent);
	}

	private static ListAdapter wrapped(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
