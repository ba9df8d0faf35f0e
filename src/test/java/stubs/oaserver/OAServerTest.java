package stubs.oaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OAServerTest {

	/** The login rule the app's login screen rests on: only the stored password lets a user in. */
	@Test
	public void loginChecksStoredPassword() throws Exception {
		OAServer server = OAServer.start(0);
		try {
			JsonObject ok = login(server, "zhangwei", "123456");
			assertEquals(1, ok.get("rcode").getAsInt());
			assertEquals("1001", ok.getAsJsonObject("data").get("user_id").getAsString());
			assertEquals("2001", ok.getAsJsonObject("data").get("deptId").getAsString());

			JsonObject wrong = login(server, "zhangwei", "abc123");
			assertEquals(0, wrong.get("rcode").getAsInt());
			assertFalse(wrong.has("data"));
			assertEquals(0, login(server, "nobody", "123456").get("rcode").getAsInt());
		} finally {
			server.stop();
		}
	}

	/** Posts as HttpUtilEx.submitWithContent does: form field __DATA holding the JSON body. */
	private static JsonObject login(OAServer server, String name, String password) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("logname", name);
		body.addProperty("password", password);
		HttpURLConnection c = (HttpURLConnection) new URL(server.getRootUrl() + "ezweb/action?userLogin=1").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("__DATA=" + URLEncoder.encode(body.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
