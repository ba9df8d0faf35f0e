package com.ue.oa.activity;

import static com.ue.oa.TestApp.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import android.support.v4.app.FragmentActivity;

import com.ue.asf.widget.sliding.SlidingTabView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.ue.asf.app.ASFApplication;
import com.ue.oa.TestApp;
import com.ue.oa.widget.DaoHangLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import com.ue.asf.view.webView.CordovaWebViewFragment;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.app.OAApplication;
import com.ue.oa.entity.FragmentItem;
import com.ue.oa.entity.ModulesItem;
import com.ue.oa.fragment.CommunityFragment;
import com.ue.oa.fragment.FindPeopleFragment;
import com.ue.oa.fragment.HomeFragment;
import com.ue.oa.fragment.WhatsHotFragment;
import java.util.ArrayList;
import java.util.List;
import com.ue.oa.fragment.LoginTabFragment;
import com.ue.oa.misc.RequestCode;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import stubs.oaserver.OAServer;

/** Screens that nothing in the app opens: the message notification and the APN settings. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The home pager shows the current application's chosen modules, one page each. */
	@Test
	public void homePagesAreTheChosenModules() throws Exception {
		List<FragmentItem> modules = new ArrayList<FragmentItem>();
		modules.add(new FragmentItem("1", "社区", CommunityFragment.class.getName(), true, "1", "", ""));
		modules.add(new FragmentItem("2", "找人", FindPeopleFragment.class.getName(), false, "2", "", ""));
		modules.add(new FragmentItem("3", "热门", WhatsHotFragment.class.getName(), true, "3", "", ""));
		((OAApplication) app).setModulesList(new ArrayList<ModulesItem>(List.of(new ModulesItem(modules, "9"))));
		OAApplication.currentApplicationId = "9";
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
		assertEquals(List.of("社区", "热门"), List.of(pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1)));
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(((TextView) pager.getChildAt(pager.getChildCount() - 1)).getText().length() > 0);
	}

	/** The tab host's first two tabs list the server's news; the third is a plain page. */
	@Test
	public void tabHostSwitchesBetweenItsPages() throws Exception {
		OAServer server = OAServer.start(0);
		try {
			OAApplication.ROOT_URL = server.getRootUrl();
			ASFApplication.SERVER_BASE_URL = OAApplication.ROOT_URL + Feature.PROJECT_NAME;
			ASFApplication.USER_ID = "1001";
			FragmentTabHostActivity a = Robolectric.buildActivity(FragmentTabHostActivity.class).setup().get();
			FragmentTabHost host = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
			assertEquals("news1", host.getCurrentTabTag());
			View news = a.findViewById(R.id.realtabcontent);
			for (int i = 0; i < 100 && !shownTexts(news).contains("市局召开年度工作总结大会"); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			assertTrue(shownTexts(news).toString(), shownTexts(news).contains("市局召开年度工作总结大会"));
			host.setCurrentTabByTag("news3");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertEquals(List.of("news3"), shownTexts(a.findViewById(R.id.realtabcontent)));
		} finally {
			server.stop();
		}
	}

	@Test
	public void loginTabsHoldTheTwoLoginForms() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginTabFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		SlidingTabView tabs = (SlidingTabView) host.findViewById(R.id.mAbSlidingTabView);
		assertEquals(2, tabs.getViewPager().getAdapter().getCount());
		assertTrue(host.findViewById(R.id.txt_login_name) != null);
	}

	/** The banner shows a dot per feed entry, the first selected, and after 3 s without touch moves on one image and its dot. */
	@Test
	public void bannerAdvancesByItselfWithItsDots() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DaoHangLayout banner = new DaoHangLayout(host, null);
		host.setContentView(banner);
		LinearLayout dots = (LinearLayout) banner.getChildAt(1);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.tag_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		Gallery gallery = (Gallery) banner.getChildAt(0);
		TestApp.waitUntil(() -> gallery.getSelectedItemPosition() == 1);
		assertEquals(R.drawable.tag_unselected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tag_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	/** The Cordova web fragment loads the page its screen was started with. */
	@Test
	public void cordovaFragmentLoadsTheScreensUrl() {
		String url = "http://localhost/ezweb/modules/mobile/demo/page/portal.html";
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("URL", url)).setup().get();
		CordovaWebViewFragment page = new CordovaPage();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
	}

	public static class CordovaPage extends CordovaWebViewFragment {
	}

	@Test
	public void messageNotificationOpensItsScreen() throws Exception {
		Robolectric.buildService(NotifyMessage.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(1000) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		Notification n = shadowOf(nm).getNotification(1000);
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), opened.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(NotifyActivity.class, opened).setup().get();
		assertTrue(screen.getWindow().getDecorView().isShown());
	}

	@Test
	public void messageServiceStartedAgainPostsAnotherNotification() throws Exception {
		ServiceController<NotifyMessage> service = Robolectric.buildService(NotifyMessage.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(1000) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		service.startCommand(0, 2);
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(1001) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertEquals(2, shadowOf(nm).size());
	}

	@Test
	public void apnSettingOpensTheSystemList() {
		Activity a = Robolectric.buildActivity(APNSettingActivity.class).setup().get();
		a.findViewById(R.id.open_apn_setting).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APN_SETTINGS, next.intent.getAction());
		assertEquals(RequestCode.APN_SELECT, next.requestCode);
		a.findViewById(R.id.action_edit).performClick();
		assertTrue(a.isFinishing());
	}
}
