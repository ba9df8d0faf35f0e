package com.ue.oa;

import static com.ue.oa.TestApp.texts;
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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.widget.PlayView;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.activity.SplashActivity;
import com.ue.oa.activity.SyncActivity;
import com.ue.oa.activity.WelcomeActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.content.RefreshDataService;
import com.ue.oa.entity.MenuItem;
import com.ue.oa.setting.activity.SettingActivity;
import com.ue.oa.user.util.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
 * The start chain against the stand-in OA server: first start, login and first sync into the main
 * frame, the login's error messages, logout, and the 60 s alert poll.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

	private OAServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A free port, so that runs on this machine at the same time do not clash; the app is
		// pointed at it as its config would.
		server = TestApp.serve();
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "";
		OAApplication.PREVIOUS_USER_ID = "";
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void firstStartGoesThroughWelcomeToLogin() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent welcome = nextStarted();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getBooleanExtra("FIRST_LOGIN", false));

		Activity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		// Swipe to the last page: only it shows the complete button.
		ViewPager pager = ((PlayView) pages.findViewById(R.id.playView)).getViewPager();
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle(3);
		ArrayList<View> buttons = new ArrayList<View>();
		pages.getWindow().getDecorView().findViewsWithText(buttons, pages.getString(R.string.welcome_complete), View.FIND_VIEWS_WITH_TEXT);
		View complete = null;
		for (View button : buttons) {
			if (button.getId() == R.id.complete_btn && button.getVisibility() == View.VISIBLE) {
				complete = button;
			}
		}
		complete.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(pages.isFinishing());
	}

	@Test
	public void loginSyncsAndOpensMainFrameWithServerMenu() throws Exception {
		LoginActivity login = login("zhangwei", "123456");
		ShadowActivity.IntentForResult sync = nextStartedForResult();
		assertEquals(SyncActivity.class.getName(), sync.intent.getComponent().getClassName());
		assertEquals(100, sync.requestCode);

		final SyncActivity syncActivity = Robolectric.buildActivity(SyncActivity.class, sync.intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return syncActivity.isFinishing();
			}
		});
		shadowOf(login).receiveResult(sync.intent, Activity.RESULT_OK, null);
		Intent mainIntent = nextStarted();
		assertEquals(SLMenuMainActivity.class.getName(), mainIntent.getComponent().getClassName());

		SLMenuMainActivity main = Robolectric.buildActivity(SLMenuMainActivity.class, mainIntent).setup().get();
		idle(20);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		List<String> apps = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			apps.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle());
		}
		assertEquals(List.of("移动办公", "个人事务"), apps);
		List<String> contentTexts = texts(main.findViewById(R.id.content));
		for (String tab : new String[] { "待办", "待阅", "通知公告", "机构通讯录" }) {
			assertTrue(tab + " in " + contentTexts, contentTexts.contains(tab));
		}
		// The first tab (待办) lists the user's stored to-do rows from the server, in stored order.
		ViewPager tabs = ((SlidingTabView) main.findViewById(R.id.mAbSlidingTabView)).getViewPager();
		ListView todo = (ListView) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(R.id.listView);
		final ListAdapter rows = ((HeaderViewListAdapter) todo.getAdapter()).getWrappedAdapter();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() > 0;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((JSONObject) rows.getItem(i)).optString("itemsContent"));
		}
		assertEquals(List.of("关于报送2026年度工作总结的通知", "信息中心办公设备采购申请", "关于做好元旦期间安全工作的通知"), titles);
		assertEquals("张伟", ((TextView) main.findViewById(R.id.right_permsg_center_tv_name)).getText().toString());
		assertEquals("办公室", ((TextView) main.findViewById(R.id.right_permsg_center_tv_department)).getText().toString());
	}

	@Test
	public void loginErrorsShowTheAppsMessages() throws Exception {
		login("zhangwei", "wrong");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();

		login("", "123456");
		assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		server.stop();
		server = null;
		login("zhangwei", "123456");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("连接服务器失败");
			}
		});
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		ASFApplication.USER_ID = "1001";
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle(5);
		settings.findViewById(R.id.exit).performClick();
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("LOGOUT", false));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void alertPollNotifiesNewFilesInTheBackground() throws Exception {
		UserUtils.saveUserId(app, "1001");
		// The app is in the background: no process of it is in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		Robolectric.buildService(RefreshDataService.class).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(10000) != null;
			}
		});
		Notification notification = shadowOf(nm).getNotification(10000);
		assertEquals("你有新的公文", shadowOf(notification).getContentTitle().toString());
		String text = shadowOf(notification).getContentText().toString();
		assertTrue(text, text.contains("待办:2份") && text.contains("待阅:1份"));

		// The next poll brings the same alerts (same messageId): nothing is posted again.
		nm.cancelAll();
		Robolectric.buildService(RefreshDataService.class).create().startCommand(0, 2);
		idle(30);
		assertEquals(null, shadowOf(nm).getNotification(10000));
	}

	private LoginActivity login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txt_login_name)).setText(name);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	private Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private ShadowActivity.IntentForResult nextStartedForResult() throws Exception {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivityForResult();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
