package com.ue.oa.module.meeting;

import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.executor.TaskQueueExecutor;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.TestApp;
import com.ue.oa.module.meeting.activity.SignMeetingActivity;
import com.ue.oa.module.meeting.task.SignMeetingTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/**
 * Meeting sign-in against the stand-in OA server: the meetings to sign in to and the history, and
 * signing in at the meeting's room (its NFC tag or QR code names it).
 */
@RunWith(RobolectricTestRunner.class)
public class SignMeetingTest {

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
	public void signingInMovesTheMeetingToTheHistory() throws Exception {
		SignMeetingActivity activity = Robolectric.buildActivity(SignMeetingActivity.class).setup().get();
		ViewPager pager = ((SlidingTabView) activity.findViewById(R.id.tabView)).getViewPager();
		assertEquals(List.of("市局2026年第四季度工作会议（三楼301会议室）"), rows(pager, 0));
		assertEquals(List.of("年度工作总结布置会（二楼205会议室）"), rows(pager, 1));

		// a tag of another room is refused
		sign(activity, "04D4E5F6", "9101", "205");
		assertEquals("签到地点不是本会议的会场", ShadowToast.getTextOfLatestToast());
		sign(activity, "04A1B2C3", "9101", "301");
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		sign(activity, "04A1B2C3", "9101", "301");
		assertEquals("您已签到", ShadowToast.getTextOfLatestToast());

		activity = Robolectric.buildActivity(SignMeetingActivity.class).setup().get();
		pager = ((SlidingTabView) activity.findViewById(R.id.tabView)).getViewPager();
		assertEquals(2, rows(pager, 1).size());
	}

	private void sign(SignMeetingActivity activity, String nfcId, String tzId, String roomId) throws Exception {
		ShadowToast.reset();
		TaskQueueExecutor.getInstance().execute(new SignMeetingTask(activity, nfcId, tzId, roomId));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private List<String> rows(ViewPager pager, int tab) throws Exception {
		final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.listView);
		waitUntil(() -> wrapped(list).getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < wrapped(list).getCount(); i++) {
			rows.add(((JSONObject) wrapped(list).getItem(i)).optString("itemsContent"));
		}
		return rows;
	}

	private static ListAdapter wrapped(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
