package com.ue.oa.user;

import static com.ue.oa.TestApp.texts;
import static com.ue.oa.TestApp.idle;
import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.widget.pullview.PullListView;
import com.ue.jsyc.R;
import com.ue.oa.TestApp;
import com.ue.oa.activity.SelectedItemActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.activity.GroupActivity;
import com.ue.oa.user.activity.GroupUserActivity;
import com.ue.oa.user.activity.MomentsActivity;
import com.ue.oa.user.activity.UserDetailActivity;
import com.ue.oa.user.activity.UserSelectActivity;
import com.ue.oa.user.breadcrumb.BreadCrumbContactsFragment;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.fragment.ContactsOrganizationFragment;
import com.ue.oa.user.sync.UserInfoSync;
import com.ue.oa.user.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.oaserver.OAServer;

/**
 * The people part against the stand-in OA server, logged in as zhangwei (1001) with the contacts
 * synced as after login: organisation contacts by breadcrumb, the picker, groups.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	OAServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		Feature.FEATURE_BREAD_CRUMB_CONTACTS = true;
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "1001";
		OAApplication.ROOT_DEPT_ID = "2000";
		DBManager.setRecreateFlag();
		assertTrue(sync());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the app's contact sync (as SyncActivity does after login); true when it succeeded. */
	boolean sync() throws Exception {
		final Boolean[] done = new Boolean[1];
		new Thread(() -> new UserInfoSync(app).sync((success, msg) -> done[0] = success)).start();
		waitUntil(() -> done[0] != null);
		return done[0];
	}

	@Test
	public void organisationContactsWalkTheTreeByBreadcrumbAndOpenAPerson() throws Exception {
		Intent module = new Intent(app, SelectedItemActivity.class).putExtra("clazz", BreadCrumbContactsFragment.class.getName());
		Activity a = Robolectric.buildActivity(SelectedItemActivity.class, module).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.breadcrumb_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("办公室", "财务处", "信息中心"), rows(list));
		click(list, "办公室");
		assertEquals(List.of("张伟", "秘书科", "档案室"), rows(list));
		click(list, "秘书科");
		assertEquals(List.of("赵敏"), rows(list));
		click(list, "赵敏");

		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
		assertEquals("赵敏", ((TextView) d.findViewById(R.id.name_TextView)).getText().toString());
		d.findViewById(R.id.user_call_btn).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		d.findViewById(R.id.user_sms_btn).performClick();
		assertEquals("smsto:13800000004", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** Multi-level units: 秘书科 made third-level puts 赵敏 under 办公室, once, also when the unit is picked again. */
	@Test
	public void multiLevelUnitPickedAgainListsEachPersonOnce() throws Exception {
		DBManager.getInstance(app).openDatabase().execSQL("UPDATE G_ORGANIZE SET TYPE = 3 WHERE ID = ?", new Object[] { 2011 });
		DBManager.getInstance(app).closeDatabase();
		Feature.FEATURE_MAINUNIT = Feature.FEATURE_MAINUNIT_MULTI_LEVEL = true;
		try {
			Intent module = new Intent(app, SelectedItemActivity.class).putExtra("clazz", ContactsOrganizationFragment.class.getName());
			Activity a = Robolectric.buildActivity(SelectedItemActivity.class, module).setup().get();
			ExpandableListAdapter list = ((ExpandableListView) a.findViewById(R.id.expandableListView)).getExpandableListAdapter();
			waitUntil(() -> list.getGroupCount() > 0);
			assertEquals(List.of("张伟", "赵敏"), members(list, 0));
			a.findViewById(R.id.multi_level_organize).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			idle(3);
			assertEquals(List.of("张伟", "赵敏"), members(list, 0));
		} finally {
			Feature.FEATURE_MAINUNIT = Feature.FEATURE_MAINUNIT_MULTI_LEVEL = false;
		}
	}

	@Test
	public void contactsTabFindsPeopleByNameOrPinyin() throws Exception {
		Intent picker = new Intent(app, UserSelectActivity.class).putIntegerArrayListExtra(UserSelectActivity.USER_SELECT_TYPE, UserUtils.getTabOrder(8));
		Activity a = Robolectric.buildActivity(UserSelectActivity.class, picker).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		TextView search = (TextView) a.findViewById(R.id.filter_edit);
		String[][] cases = { { "zm", "赵敏" }, { "zhang", "张伟" }, { "ZHAOMIN", "赵敏" }, { "晓", "陈晓" } };
		for (String[] c : cases) {
			search.setText(c[0]);
			idle(2);
			assertEquals(c[0], List.of(c[1]), names(list));
		}
		search.setText("");
		idle(2);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void pickerReturnsThePickedPeopleAndCountsThemAsFrequent() throws Exception {
		for (int round = 1; round <= 2; round++) {
			Intent picker = new Intent(app, UserSelectActivity.class).putIntegerArrayListExtra(UserSelectActivity.USER_SELECT_TYPE, UserUtils.getTabOrder());
			Activity a = Robolectric.buildActivity(UserSelectActivity.class, picker).setup().get();
			idle(10);
			// The organisation tab (breadcrumb): 办公室 > 秘书科 > 赵敏, then 财务处 > 李娜 from the root.
			final ListView org = (ListView) a.findViewById(R.id.breadcrumb_list);
			waitUntil(() -> org.getAdapter().getCount() > 0);
			click(org, "办公室");
			click(org, "秘书科");
			click(org, "赵敏");
			idle(3);
			assertEquals("( 1 )", ((TextView) a.findViewById(R.id.selectedUsersCount)).getText().toString());
			a.findViewById(R.id.selectedUsersOK).performClick();
			assertTrue(a.isFinishing());
			List<User> picked = shadowOf(a).getResultIntent().getParcelableArrayListExtra(UserSelectActivity.SELECTED_USERS);
			assertEquals(1, picked.size());
			assertEquals(1004L, picked.get(0).getId());
			assertEquals("赵敏", picked.get(0).getName());
		}
		// Picked twice: 赵敏 leads the frequent tab, counted once per pick.
		assertEquals(2, new com.ue.oa.user.dao.UsedUserDAO(app).getByUserId(1004L).get(0).getUsedCount());
		Intent picker = new Intent(app, UserSelectActivity.class).putIntegerArrayListExtra(UserSelectActivity.USER_SELECT_TYPE, UserUtils.getTabOrder(1));
		Activity a = Robolectric.buildActivity(UserSelectActivity.class, picker).setup().get();
		final ListView frequent = (ListView) a.findViewById(R.id.frequentContact);
		waitUntil(() -> frequent.getAdapter() != null && frequent.getAdapter().getCount() > 0);
		assertEquals(List.of("赵敏"), names(frequent));
	}

	@Test
	public void pickerNeedsAPickUnlessOptional() throws Exception {
		Intent picker = new Intent(app, UserSelectActivity.class).putIntegerArrayListExtra(UserSelectActivity.USER_SELECT_TYPE, UserUtils.getTabOrder(4));
		Activity a = Robolectric.buildActivity(UserSelectActivity.class, picker).setup().get();
		idle(5);
		a.findViewById(R.id.selectedUsersOK).performClick();
		assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void groupsAreMadeFilledEmptiedAndDeleted() throws Exception {
		FragmentActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		groups.findViewById(R.id.groupAdd).performClick();
		idle(2);
		View dialog = groups.getSupportFragmentManager().findFragmentByTag("GroupDialog").getView();
		((TextView) dialog.findViewById(R.id.content)).setText("项目组");
		dialog.findViewById(R.id.btnOK).performClick();
		idle(2);
		ListView list = (ListView) groups.findViewById(R.id.groupList);
		assertEquals(List.of("项目组", "无联系人"), texts(list.getAdapter().getView(0, null, list)));

		list.performItemClick(null, 0, 0);
		Intent members = shadowOf(groups).getNextStartedActivityForResult().intent;
		GroupUserActivity g = Robolectric.buildActivity(GroupUserActivity.class, members).setup().get();
		g.findViewById(R.id.groupAdd).performClick();
		assertEquals(UserSelectActivity.class.getName(), shadowOf(g).getNextStartedActivityForResult().intent.getComponent().getClassName());
		ArrayList<User> picked = new ArrayList<User>(List.of(new User(1004, "赵敏"), new User(1002, "李娜")));
		shadowOf(g).receiveResult(new Intent(g, UserSelectActivity.class), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra(UserSelectActivity.SELECTED_USERS, picked));
		ListView users = (ListView) g.findViewById(R.id.groupList);
		assertEquals(List.of("李娜", "赵敏"), names(users));
		users.getAdapter().getView(0, null, users).findViewById(R.id.deleteIcon).performClick();
		assertEquals(List.of("赵敏"), names(users));
		g.findViewById(R.id.groupBack).performClick();
		shadowOf(groups).receiveResult(members, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		assertEquals(List.of("项目组", "1位联系人"), texts(list.getAdapter().getView(0, null, list)));

		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteIcon).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void momentsPageLikeAndComment() throws Exception {
		Activity a = Robolectric.buildActivity(MomentsActivity.class).setup().get();
		final PullListView list = (PullListView) a.findViewById(R.id.listView);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 20);
		// Newest first; the first page is 20 of the 22 stored moments, the footer loads the rest.
		assertEquals("年度工作总结会顺利召开", ((JSONObject) rows.getItem(0)).getString("itemsTitle"));
		list.getFooterView().performClick();
		waitUntil(() -> rows.getCount() == 22);

		// 张伟 likes the first moment (王强 already does); the names shown come from the server.
		View first = rows.getView(0, null, list);
		assertEquals(2, ((GridView) first.findViewById(R.id.img_grid)).getAdapter().getCount());
		assertEquals("王强", ((TextView) first.findViewById(R.id.praiseNames)).getText().toString());
		first.findViewById(R.id.likeView).performClick();
		waitUntil(() -> "王强,张伟".equals(((TextView) first.findViewById(R.id.praiseNames)).getText().toString()));
		assertEquals("已赞", ((TextView) first.findViewById(R.id.likeText)).getText().toString());

		// A comment is stored and shown on the next load.
		first.findViewById(R.id.commentView).performClick();
		((TextView) a.findViewById(R.id.view_input_message)).setText("收到，谢谢");
		a.findViewById(R.id.view_command_sendmsg).performClick();
		waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> rows.getCount() == 20 && ((JSONObject) rows.getItem(0)).optJSONArray("comment").length() == 2);
		JSONObject moment = (JSONObject) rows.getItem(0);
		assertEquals("收到，谢谢", moment.getJSONArray("comment").getJSONObject(1).getString("commentContent"));
		assertEquals("张伟", moment.getJSONArray("comment").getJSONObject(1).getString("commentName"));
		assertTrue(moment.getBoolean("isLike"));
	}

	/** Tapping a moment's shown comment comments on that moment too. */
	@Test
	public void momentsCommentFromTheShownComment() throws Exception {
		Activity a = Robolectric.buildActivity(MomentsActivity.class).setup().get();
		final PullListView list = (PullListView) a.findViewById(R.id.listView);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 20);
		rows.getView(0, null, list).findViewById(R.id.commentContent).performClick();
		((TextView) a.findViewById(R.id.view_input_message)).setText("同意");
		a.findViewById(R.id.view_command_sendmsg).performClick();
		waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void momentsShowTheirSendTimeOnA24HourClock() throws Exception {
		Activity a = Robolectric.buildActivity(MomentsActivity.class).setup().get();
		final PullListView list = (PullListView) a.findViewById(R.id.listView);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 20);
		// 工作动态13 was sent at 17:19 on 2026-12-12 (older than yesterday: the whole date is shown).
		assertEquals("工作动态13", ((JSONObject) rows.getItem(9)).getString("itemsTitle"));
		View row = rows.getView(9, null, list);
		assertEquals("2026-12-12 17:19:00", ((TextView) row.findViewById(R.id.itemsTime)).getText().toString());
		// The first moment's first comment (赵敏) was written at 18:00 on 2026-12-15.
		View first = rows.getView(0, null, list);
		assertEquals("2026-12-15 18:00:00", ((TextView) first.findViewById(R.id.commentTime)).getText().toString());
	}

	// ---- helpers ----

	/** The names shown by a list's rows (first text of each row). */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			for (String t : texts(list.getAdapter().getView(i, null, list))) {
				if (!t.isEmpty()) {
					names.add(t);
					break;
				}
			}
		}
		return names;
	}

	/** The users listed under a department of the organisation list. */
	static List<String> members(ExpandableListAdapter list, int dept) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildrenCount(dept); i++) {
			names.add(((User) list.getChild(dept, i)).getName());
		}
		return names;
	}

	/** The users a list holds. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((User) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	void click(ListView list, String text) throws Exception {
		int i = rows(list).indexOf(text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle(3);
	}
}
