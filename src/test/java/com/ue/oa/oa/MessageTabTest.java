package com.ue.oa.oa;

import static com.ue.oa.TestApp.idle;
import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.widget.sliding.SlidingTabView;
import com.ue.jsyc.R;
import com.ue.oa.TestApp;
import com.ue.oa.activity.LoginActivity;
import com.ue.oa.activity.SLMenuMainActivity;
import com.ue.oa.activity.SyncActivity;
import com.ue.oa.app.OAApplication;
import com.ue.oa.content.RefreshDataService;
import com.ue.oa.demo.activity.MIITWorkActivity;
import com.ue.oa.demo.fragment.MIITIconListFragment;
import com.ue.oa.oa.activity.FileActivity;
import com.ue.oa.oa.activity.ReviewActivity;
import com.ue.oa.oa.fragment.MessageFragment;
import com.ue.oa.xform.XFormActivity;

import java.util.concurrent.Callable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
 * The main screen's message tab (MessageFragment) and the tab strip's counts kept from the alert
 * poll (SlidingTabFragment.refresh), after a login as the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	private OAServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "";
		OAApplication.PREVIOUS_USER_ID = "";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void messageRowsCountFilesOpenTheirScreenAndThePollCountsTheTabs() throws Exception {
		SLMenuMainActivity main = loginToMain();
		SlidingTabView tabs = (SlidingTabView) main.findViewById(R.id.mAbSlidingTabView);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) tabs.getViewPager().getAdapter();
		int index = tabs.getTabItemIndex("消息");
		tabs.setCurrentItem(index);
		MessageFragment messages = (MessageFragment) pages.getItem(index);
		idle(10);
		ListView list = (ListView) messages.getView().findViewById(R.id.messageList);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() > 1;
			}
		});
		JSONObject todo = (JSONObject) rows.getItem(0);
		assertEquals("待办文件", todo.optString("app_name"));
		assertEquals(2, todo.optInt("new_msg_count"));

		// a row opens the screen its type names
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(FileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("待办文件", opened.getStringExtra("TITLE"));

		// the alert poll counts 2 new to-do and 1 to-read file: their tabs show the counts
		Robolectric.buildService(RefreshDataService.class).create().startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main).contains("待办(2)");
			}
		});
		assertTrue(texts(main).contains("待阅(1)"));
		assertTrue(texts(main).contains("通知公告"));
	}

	/** The work tab (demo module 工作) fills its notice row with the latest notice; a row opens the screen its type names. */
	@Test
	public void workTabRowsShowTheLatestNoticeAndOpenTheirScreen() throws Exception {
		SLMenuMainActivity main = loginToMain();
		SlidingTabView tabs = (SlidingTabView) main.findViewById(R.id.mAbSlidingTabView);
		int index = tabs.getTabItemIndex("工作");
		tabs.setCurrentItem(index);
		MIITIconListFragment work = (MIITIconListFragment) ((FragmentPagerAdapter) tabs.getViewPager().getAdapter()).getItem(index);
		idle(10);
		final ListView list = (ListView) work.getView().findViewById(R.id.messageList);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 4;
			}
		});
		int todo = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			JSONObject row = (JSONObject) list.getAdapter().getItem(i);
			if (row != null && "通知公告".equals(row.optString("app_name"))) {
				assertEquals("关于报送2026年度工作总结的通知 2026-12-15 09:30", row.optString("msg_title") + " " + row.optString("send_time"));
			} else if (row != null && "工信部待办".equals(row.optString("app_name"))) {
				todo = i;
			}
		}
		list.performItemClick(null, todo, list.getAdapter().getItemId(todo));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MIITWorkActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("todo", opened.getStringExtra("ARGUMENT"));
	}

	@Test
	public void reviewedRowLeavesTheToReadList() throws Exception {
		ASFApplication.USER_ID = "1001";
		ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 2 && ((JSONObject) rows.getItem(0)).has("itemsContent");
			}
		});
		assertEquals("市局2026年第四季度工作会议纪要", ((JSONObject) rows.getItem(0)).optString("itemsContent"));
		activity.findViewById(R.id.reviewedView).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		assertEquals("财务处关于年终报账安排的函", ((JSONObject) rows.getItem(0)).optString("itemsContent"));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileFormShowsTheFormAndItsOpinions() throws Exception {
		ASFApplication.USER_ID = "1001";
		Bundle params = toDoForm();
		params.putString("ID", "5001");
		params.putBoolean("IS_OPINION_VISIBLE", true);
		final XFormActivity form = Robolectric.buildActivity(XFormActivity.class,
				new Intent(app, XFormActivity.class).putExtra("XFORM_PARAMS", params)).setup().get();
		final WebView page = (WebView) form.findViewById(R.id.webview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("市局办〔2026〕31号"));
		SlidingTabView tabs = (SlidingTabView) form.findViewById(R.id.tabView);
		tabs.setCurrentItem(tabs.getTabItemIndex("意见"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
				form.getWindow().getDecorView().findViewsWithText(found, "请办公室拟办。", android.view.View.FIND_VIEWS_WITH_TEXT);
				return !found.isEmpty() && found.get(0).isShown();
			}
		});
	}

	/** A file picked as an opinion file (request 99 without UPLOAD_PARAMS) is uploaded, then the opinion tab shows. */
	@Test
	public void opinionFileUploadShowsTheOpinionTab() throws Exception {
		ASFApplication.USER_ID = "1001";
		Bundle params = toDoForm();
		params.putBoolean("IS_OPINION_VISIBLE", true);
		final XFormActivity form = Robolectric.buildActivity(XFormActivity.class,
				new Intent(app, XFormActivity.class).putExtra("XFORM_PARAMS", params)).setup().get();
		final SlidingTabView tabs = (SlidingTabView) form.findViewById(R.id.tabView);
		assertEquals(0, tabs.getViewPager().getCurrentItem());
		File file = new File(ASFApplication.getWorkDir(), "意见说明.txt");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "同意", StandardCharsets.UTF_8);
		ReflectionHelpers.callInstanceMethod(form, "onActivityResult",
				ClassParameter.from(int.class, 99),
				ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class,
						new Intent().putExtra("com.ue.asf.filebrowser.filePathRet", file.getPath())));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getViewPager().getCurrentItem() == tabs.getTabItemIndex("意见");
			}
		});
	}

	/** Without the network a unified form gets no info and so no tabs: 发送 then does nothing instead of failing. */
	@Test
	public void sendOnAUnifiedFormWithoutItsInfoDoesNothing() throws Exception {
		ASFApplication.USER_ID = "1001";
		server.stop();
		Bundle params = toDoForm();
		params.putBoolean("IS_UNIFIED_XFORM", true);
		final XFormActivity form = Robolectric.buildActivity(XFormActivity.class,
				new Intent(app, XFormActivity.class).putExtra("XFORM_PARAMS", params)).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("表单信息获取失败");
			}
		});
		form.findViewById(R.id.send).performClick();
		idle(5);
		assertEquals(-1, ((SlidingTabView) form.findViewById(R.id.tabView)).getTabItemIndex("表单"));
	}

	/** The form of the seeded to-do file 7001, as its row opens it. */
	private static Bundle toDoForm() {
		Bundle params = new Bundle();
		params.putString("INFO_ID", "7001");
		params.putString("FORMID", "400637569815");
		params.putString("MODULEID", "216539");
		params.putString("PID", "8001");
		params.putString("PNID", "9001");
		params.putString("OPERATION_TYPE", "ToDo");
		return params;
	}

	private SLMenuMainActivity loginToMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txt_login_name)).setText("zhangwei");
		((EditText) login.findViewById(R.id.txt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		final ShadowActivity.IntentForResult[] sync = new ShadowActivity.IntentForResult[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				sync[0] = shadowOf(app).getNextStartedActivityForResult();
				return sync[0] != null;
			}
		});
		final SyncActivity syncActivity = Robolectric.buildActivity(SyncActivity.class, sync[0].intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return syncActivity.isFinishing();
			}
		});
		shadowOf(login).receiveResult(sync[0].intent, Activity.RESULT_OK, null);
		final Intent[] main = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				main[0] = shadowOf(app).getNextStartedActivity();
				return main[0] != null;
			}
		});
		SLMenuMainActivity activity = Robolectric.buildActivity(SLMenuMainActivity.class, main[0]).setup().get();
		idle(20);
		return activity;
	}

	private static String texts(Activity activity) {
		java.util.ArrayList<android.view.View> views = new java.util.ArrayList<android.view.View>();
		activity.getWindow().getDecorView().findViewsWithText(views, "(", android.view.View.FIND_VIEWS_WITH_TEXT);
		StringBuilder out = new StringBuilder();
		for (android.view.View v : views) {
			out.append('[').append(((android.widget.TextView) v).getText()).append(']');
		}
		for (String tab : new String[] { "通知公告" }) {
			views.clear();
			activity.getWindow().getDecorView().findViewsWithText(views, tab, android.view.View.FIND_VIEWS_WITH_TEXT);
			out.append(views.isEmpty() ? "" : "[" + tab + "]");
		}
		return out.toString();
	}
}
