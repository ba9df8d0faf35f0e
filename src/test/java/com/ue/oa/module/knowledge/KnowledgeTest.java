package com.ue.oa.module.knowledge;

import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.widget.breadcrumb.BreadcrumbTreeView;
import com.ue.asf.widget.breadcrumb.node.TreeNode;
import com.ue.jsyc.R;
import com.ue.oa.TestApp;
import com.ue.oa.module.knowledge.activity.KnowledgeActivity;
import com.ue.oa.module.knowledge.activity.KnowledgeSearchActivity;
import com.ue.oa.module.knowledge.entity.Document;
import com.ue.oa.module.knowledge.entity.Knowledge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.oaserver.OAServer;

/**
 * The knowledge base against the stand-in OA server: browsing folders, searching, opening a document.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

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
	public void browseFoldersAndOpenADocument() throws Exception {
		Activity activity = Robolectric.buildActivity(KnowledgeActivity.class, new Intent().putExtra("TITLE", "知识库")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.breadcrumb_list);
		waitUntil(() -> names(list).size() > 1);
		assertEquals(List.of("规章制度 2", "办公指南 1", "知识库说明.txt"), names(list));

		click(list, "规章制度 2");
		waitUntil(() -> names(list).contains("考勤管理办法.txt"));
		assertEquals(List.of("考勤管理办法.txt", "差旅费报销规定.txt"), names(list));

		File file = new File(ASFApplication.getTempDir(), "考勤管理办法.txt");
		file.delete();
		click(list, "考勤管理办法.txt");
		waitUntil(file::exists);
		waitUntil(() -> file.length() > 0);
		assertEquals("第一条 工作日上午九点前打卡。\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// the breadcrumb names the folders and leads back to the top one
		ViewGroup crumbs = (ViewGroup) ((BreadcrumbTreeView) activity.findViewById(R.id.breadcrumb_tree)).getBreadCrumb().getChildAt(0);
		assertEquals(List.of("全部目录", "规章制度"), TestApp.texts(crumbs));
		crumbs.getChildAt(0).performClick();
		waitUntil(() -> names(list).contains("规章制度 2"));
	}

	@Test
	public void searchFindsDocumentsByTitle() throws Exception {
		Activity activity = Robolectric.buildActivity(KnowledgeSearchActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		((EditText) activity.findViewById(R.id.search)).setText("报销");
		waitUntil(() -> titles(list).size() == 1);
		assertEquals(List.of("差旅费报销规定.txt"), titles(list));
		((EditText) activity.findViewById(R.id.search)).setText("没有的文档");
		waitUntil(() -> titles(list).isEmpty());
	}

	/** Folder rows as "name count", documents by title. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			Object tag = item instanceof TreeNode ? ((TreeNode) item).getTag() : null;
			if (tag instanceof Knowledge) {
				names.add(((Knowledge) tag).getName() + " " + ((Knowledge) tag).getCount());
			} else if (tag instanceof Document) {
				names.add(((Document) tag).getTitle());
			}
		}
		return names;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof JSONObject && ((JSONObject) a.getItem(i)).has("title")) {
				titles.add(((JSONObject) a.getItem(i)).optString("title"));
			}
		}
		return titles;
	}

	private static void click(ListView list, String name) {
		int position = names(list).indexOf(name);
		for (int i = 0, n = -1; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TreeNode && ++n == position) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
