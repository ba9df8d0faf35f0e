package com.ue.oa.demo;

import static com.ue.oa.TestApp.shownTexts;
import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.TestApp;
import com.ue.oa.activity.SelectedItemActivity;
import com.ue.oa.activity.WebViewActivity;
import com.ue.oa.demo.activity.BiddingActivity;
import com.ue.oa.demo.activity.MIITWorkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.oaserver.OAServer;

/** The demo modules: their lists come from the stand-in OA server's stored rows, an item opens its screen or page. */
@RunWith(RobolectricTestRunner.class)
public class DemoModulesTest {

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

	/** The work grid lists the application rows; an item opens the activity its row names, with its argument. */
	@Test
	public void workGridOpensTheRowsScreen() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectedItemActivity.class)
				.putExtra("clazz", "com.ue.oa.demo.fragment.NineBlockGridFragment").putExtra("title", "工作台");
		Activity a = Robolectric.buildActivity(SelectedItemActivity.class, start).setup().get();
		View root = a.getWindow().getDecorView();
		waitUntil(() -> shownTexts(root).contains("会议室预订"));
		View item = find(root, "工信部待办");
		while (item.getId() != R.id.itemsImage) {
			item = (View) item.getParent();
		}
		item.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MIITWorkActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("todo", next.getStringExtra("ARGUMENT"));
	}

	/** The to-do list shows the stored rows of its type; a row opens its page in the web view. */
	@Test
	public void workListRowOpensItsPage() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MIITWorkActivity.class).putExtra("ARGUMENT", "todo");
		Activity a = Robolectric.buildActivity(MIITWorkActivity.class, start).setup().get();
		View root = a.getWindow().getDecorView();
		waitUntil(() -> shownTexts(root).contains("工业互联网专项资金申报材料审核"));
		assertTrue(shownTexts(root).contains("关于报送年度信息化工作总结的通知"));
		View row = find(root, "关于报送年度信息化工作总结的通知");
		while (row.getId() != R.id.itemLinearLayout) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ASFApplication.SERVER_BASE_URL + "modules/mobile/demo/page/9001.html", next.getStringExtra("URL"));
	}

	/** A module whose class is a web address opens that page in the web fragment. */
	@Test
	public void webAddressModuleLoadsItsPage() {
		String url = ASFApplication.SERVER_BASE_URL + "modules/mobile/demo/page/portal.html";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectedItemActivity.class)
				.putExtra("clazz", url).putExtra("title", "门户");
		Activity a = Robolectric.buildActivity(SelectedItemActivity.class, start).setup().get();
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The bidding list holds only the bidding rows, and a search key narrows them by title. */
	@Test
	public void businessListIsItsKindAndSearched() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BiddingActivity.class).putExtra("TYPE", "BIDDING");
		Activity a = Robolectric.buildActivity(BiddingActivity.class, start).setup().get();
		View root = a.getWindow().getDecorView();
		waitUntil(() -> shownTexts(root).contains("视频会议系统建设招标"));
		assertTrue(shownTexts(root).contains("办公设备采购招标"));
		assertTrue(!shownTexts(root).contains("数据中心运维服务需求"));
		assertEquals(1, com.ue.oa.EzwebClient.getBidding(a, "视频", "446867", 0, 20).length());
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
