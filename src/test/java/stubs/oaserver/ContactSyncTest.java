package stubs.oaserver;

import static com.ue.oa.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ue.asf.app.ASFApplication;
import com.ue.oa.TestApp;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.dao.UserDAO;
import com.ue.oa.user.entity.User;
import com.ue.oa.user.sync.UserInfoSync;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact sync by time stamp (UserInfoSync, getUsedContact): only what changed on the server
 * after the last sync comes with the next one, and the app keeps the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

	private OAServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "1001";
		DBManager.setRecreateFlag();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aUserChangedOnTheServerAfterASyncShowsChangedAfterTheNext() throws Exception {
		assertTrue(sync());
		assertEquals("13800000002", users().get(1002L).getMobile());

		JsonObject lina = server.user("1002");
		lina.addProperty("mobile", "13911112222");
		OAServer.changed(lina);
		assertTrue(sync());
		Map<Long, User> users = users();
		assertEquals("13911112222", users.get(1002L).getMobile());
		// The others were not sent again and are kept, each still in its department.
		assertEquals(5, users.size());
		assertEquals("秘书科", users.get(1004L).getOrganizeName());

		assertTrue(sync());
		assertEquals(5, users().size());
		assertEquals("财务处", users().get(1002L).getOrganizeName());
	}

	@Test
	public void theServerSendsOnlyRowsChangedAfterTheTimeStamp() throws Exception {
		long before = System.currentTimeMillis() - 1000;
		assertEquals(5, contacts(0).getAsJsonObject("G_USERINFO").getAsJsonArray("rows").size());
		JsonObject since = contacts(System.currentTimeMillis());
		assertEquals(0, since.getAsJsonObject("G_USERINFO").getAsJsonArray("rows").size());
		assertEquals(0, since.getAsJsonObject("G_ORGUSER").getAsJsonArray("rows").size());

		OAServer.changed(server.user("1005"));
		JsonObject changed = contacts(before + 1000);
		assertEquals(1, changed.getAsJsonObject("G_USERINFO").getAsJsonArray("rows").size());
		assertEquals("陈晓", changed.getAsJsonObject("G_USERINFO").getAsJsonArray("rows").get(0).getAsJsonObject().get("NAME").getAsString());
		// G_ORGUSER goes whole: the app replaces that table on each sync that brings rows.
		assertEquals(5, changed.getAsJsonObject("G_ORGUSER").getAsJsonArray("rows").size());
		assertEquals(0, changed.getAsJsonObject("G_ORGANIZE").getAsJsonArray("rows").size());
	}

	private JsonObject contacts(long timeStamp) throws Exception {
		URL url = new URL(server.getRootUrl() + "ezweb/action?getUsedContact=1&userId=1001&syncTimeStamp=" + timeStamp + "&start=1&limit=-1");
		try (InputStream in = url.openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private boolean sync() throws Exception {
		final Boolean[] done = new Boolean[1];
		new Thread(() -> new UserInfoSync(app).sync((success, msg) -> done[0] = success)).start();
		waitUntil(() -> done[0] != null);
		// The saved sync time has whole seconds: later changes must fall in a later second.
		Thread.sleep(1100);
		return done[0];
	}

	private Map<Long, User> users() {
		Map<Long, User> users = new HashMap<Long, User>();
		for (User u : new UserDAO(app).getAllUser()) {
			users.put(u.getId(), u);
		}
		return users;
	}
}
