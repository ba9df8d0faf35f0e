/*
 * Stand-in for the EMM (enterprise mobility management) server that the uexEMM plug-in reports to
 * and logs in at. It listens on 127.0.0.1 only, under /emm, and answers from the tenants, apps
 * (the policies a start report gets), users, SSO tickets, bind codes, grids and certificates seeded
 * from emm-seed.json beside this class; logins, registrations, bindings and password changes change
 * that data for as long as it runs.
 * Requests are form posts; most carry one field jsonObj holding a JSON object. Answers are
 * {"ret":0,"data":...,"msg":""} (ret 1 with a message when refused), except validateBindCode,
 * validateCode, bound and logout, which answer {"status":"ok"|"fail","info":...}, and the files.
 */
package stubs.emmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubs.oaserver.OAServer;

public class EMMServer {

	private final HttpServer server;
	private final JsonObject data;
	/** accessToken -> loginName; softToken -> bound loginName; softToken -> captcha; jwtToken -> userId. */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> bindings = new HashMap<String, String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String> jwts = new HashMap<String, String>();
	private final Map<String, JsonObject> bound = new HashMap<String, JsonObject>();
	private final Random random = new Random();

	/** Port 0 takes any free port. */
	public EMMServer(int port) throws IOException {
		try (InputStream in = EMMServer.class.getResourceAsStream("emm-seed.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/emm/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What the plug-in's host setting names: http://127.0.0.1:PORT/emm. */
	public String getHost() {
		return "http://127.0.0.1:" + getPort() + "/emm";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/emm/".length());
			Map<String, String> form = OAServer.parseParams(ex.getRequestURI().getRawQuery());
			form.putAll(OAServer.parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JsonObject in = form.containsKey("jsonObj") ? JsonParser.parseString(form.get("jsonObj")).getAsJsonObject() : new JsonObject();
			String name = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
			String tail = path.substring(name.length()).replaceFirst("^/", "");
			switch (name) {
			case "startReport": startReport(ex, in); break;
			case "loginProperty": loginProperty(ex, in); break;
			case "regist": regist(ex, in); break;
			case "login": login(ex, in); break;
			case "ssoLogin": ssoLogin(ex, in); break;
			case "bindUserRelation": bindUserRelation(ex, in); break;
			case "releaseUserRelation": releaseUserRelation(ex, in); break;
			case "validateBindCode":
			case "validateCode": validateBindCode(ex, tail, form); break;
			case "bound": bound(ex, tail, form); break;
			case "logout": logout(ex, in); break;
			case "verificationImage": verificationImage(ex, in); break;
			case "changePassword": changePassword(ex, in); break;
			case "gridList": gridList(ex); break;
			case "validateJwt": validateJwt(ex, form); break;
			case "downLoadCert": downLoadCert(ex, form); break;
			case "bindDevice": ok(ex, in); break;
			case "updateStrategy": updateStrategy(ex, tail, form); break;
			case "download": download(ex, tail); break;
			default: OAServer.send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			OAServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The policies of the reporting app under its tenant. */
	private void startReport(HttpExchange ex, JsonObject in) throws IOException {
		JsonObject app = null;
		for (JsonElement e : data.getAsJsonArray("apps")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "tenant").equals(str(in, "tenantAccount")) && str(a, "appId").equals(str(in, "appId"))) {
				app = a;
			}
		}
		if (app == null) {
			refuse(ex, "租户或应用未注册");
			return;
		}
		JsonObject report = new JsonObject();
		report.addProperty("status", "ok");
		report.addProperty("info", "");
		for (String key : new String[] { "widgetStatus", "closeHints", "pushMes", "appParam", "widgetPlugins", "widgetWnds",
				"newAppUrl", "pkgType", "forceUpdate", "needConfirm", "updateHints", "strategyId", "version", "reportMethod",
				"authType", "auditType", "mySpaceStatus", "mySpaceMoreApp", "widgetAdStatus" }) {
			report.addProperty(key, str(app, key));
		}
		report.addProperty("eraseData", app.has("eraseData") ? str(app, "eraseData") : "false");
		if (!str(app, "newAppUrl").isEmpty()) {
			report.addProperty("newAppUrl", getHost() + "/" + str(app, "newAppUrl"));
		}
		report.addProperty("enableScreenshot", app.get("enableScreenshot").getAsBoolean());
		ok(ex, report);
	}

	private void loginProperty(HttpExchange ex, JsonObject in) throws IOException {
		JsonObject tenant = tenant(str(in, "tenantAccount"));
		if (tenant == null) {
			refuse(ex, "租户不存在");
		} else {
			ok(ex, tenant.getAsJsonObject("loginProperty"));
		}
	}

	private void regist(HttpExchange ex, JsonObject in) throws IOException {
		if (str(in, "loginName").isEmpty() || str(in, "password").isEmpty()) {
			refuse(ex, "用户名和密码不能为空");
		} else if (tenant(str(in, "tenantAccount")) == null) {
			refuse(ex, "租户不存在");
		} else if (user(str(in, "loginName")) != null) {
			refuse(ex, "用户已存在");
		} else {
			JsonObject user = new JsonObject();
			user.addProperty("tenant", str(in, "tenantAccount"));
			user.addProperty("loginName", str(in, "loginName"));
			user.addProperty("password", str(in, "password"));
			user.addProperty("userId", "u" + (2000 + data.getAsJsonArray("users").size()));
			user.addProperty("domainId", "d01");
			user.addProperty("userName", in.has("userName") ? str(in, "userName") : str(in, "loginName"));
			data.getAsJsonArray("users").add(user);
			JsonObject reply = new JsonObject();
			reply.addProperty("loginName", str(user, "loginName"));
			reply.addProperty("userId", str(user, "userId"));
			ok(ex, reply);
		}
	}

	private void login(HttpExchange ex, JsonObject in) throws IOException {
		JsonObject user = user(str(in, "loginName"));
		if (user == null || !str(user, "password").equals(str(in, "password")) || !str(user, "tenant").equals(str(in, "tenantAccount"))) {
			refuse(ex, "用户名或密码错误");
		} else if (in.has("verifyCode") && !str(in, "verifyCode").equals(captchas.remove(str(in, "softToken")))) {
			refuse(ex, "验证码错误");
		} else {
			ok(ex, session(user));
		}
	}

	private void ssoLogin(HttpExchange ex, JsonObject in) throws IOException {
		JsonObject tickets = data.getAsJsonObject("ssoTickets");
		JsonObject user = tickets.has(str(in, "ticket")) ? user(tickets.get(str(in, "ticket")).getAsString()) : null;
		if (user == null) {
			refuse(ex, "单点登录票据无效");
		} else {
			ok(ex, session(user));
		}
	}

	private void bindUserRelation(HttpExchange ex, JsonObject in) throws IOException {
		JsonObject user = user(str(in, "loginName"));
		if (user == null || !str(user, "password").equals(str(in, "password"))) {
			refuse(ex, "用户名或密码错误");
		} else {
			bindings.put(str(in, "softToken"), str(user, "loginName"));
			ok(ex, session(user));
		}
	}

	private void releaseUserRelation(HttpExchange ex, JsonObject in) throws IOException {
		String loginName = bindings.remove(str(in, "softToken"));
		if (loginName == null) {
			refuse(ex, "设备未绑定用户");
		} else {
			JsonObject reply = new JsonObject();
			reply.addProperty("loginName", loginName);
			ok(ex, reply);
		}
	}

	private void validateBindCode(HttpExchange ex, String softToken, Map<String, String> form) throws IOException {
		String code = form.containsKey("bindCode") ? form.get("bindCode") : String.valueOf(form.get("code"));
		JsonObject codes = data.getAsJsonObject("bindCodes");
		if (!codes.has(code)) {
			status(ex, "fail", "绑定码错误");
			return;
		}
		bindings.put(softToken, codes.get(code).getAsString());
		JsonObject info = new JsonObject();
		info.addProperty("loginName", codes.get(code).getAsString());
		status(ex, "ok", info);
	}

	private void bound(HttpExchange ex, String softToken, Map<String, String> form) throws IOException {
		if (!bindings.containsKey(softToken)) {
			status(ex, "fail", "设备未绑定用户");
			return;
		}
		JsonObject info = new JsonObject();
		for (Map.Entry<String, String> e : form.entrySet()) {
			info.addProperty(e.getKey(), e.getValue());
		}
		bound.put(softToken, info);
		info.addProperty("loginName", bindings.get(softToken));
		status(ex, "ok", info);
	}

	private void logout(HttpExchange ex, JsonObject in) throws IOException {
		if (tokens.remove(str(in, "accessToken")) == null) {
			status(ex, "fail", "未登录");
		} else {
			status(ex, "ok", "已退出");
		}
	}

	/** A PNG of four digits (drawn as seven-segment figures); login with verifyCode checks them. */
	private void verificationImage(HttpExchange ex, JsonObject in) throws IOException {
		String code = String.format("%04d", random.nextInt(10000));
		captchas.put(str(in, "softToken"), code);
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x1E6FD9));
		int[] segments = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		int[][] bars = { { 2, 0, 12, 3 }, { 13, 2, 3, 14 }, { 13, 17, 3, 14 }, { 2, 30, 12, 3 }, { 0, 17, 3, 14 }, { 0, 2, 3, 14 }, { 2, 15, 12, 3 } };
		for (int i = 0; i < 4; i++) {
			int on = segments[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((on & (1 << s)) != 0) {
					g.fillRect(8 + i * 23 + bars[s][0], 3 + bars[s][1], bars[s][2], bars[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		OAServer.send(ex, 200, "image/png", png.toByteArray());
	}

	private void changePassword(HttpExchange ex, JsonObject in) throws IOException {
		String loginName = tokens.get(str(in, "accessToken"));
		JsonObject user = loginName == null ? null : user(loginName);
		if (user == null) {
			refuse(ex, "未登录");
		} else if (!str(user, "password").equals(str(in, "oldPassword"))) {
			refuse(ex, "原密码错误");
		} else if (str(in, "newPassword").isEmpty()) {
			refuse(ex, "新密码不能为空");
		} else {
			user.addProperty("password", str(in, "newPassword"));
			JsonObject reply = new JsonObject();
			reply.addProperty("loginName", loginName);
			ok(ex, reply);
		}
	}

	/** Each grid with its host: this server. */
	private void gridList(HttpExchange ex) throws IOException {
		JsonArray grids = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("grids")) {
			JsonObject grid = e.getAsJsonObject().deepCopy();
			grid.addProperty("host", getHost());
			grids.add(grid);
		}
		ok(ex, grids);
	}

	/** A jwtToken a login gave, for the user of the userId header, under a known grid's jwtKey header. */
	private void validateJwt(HttpExchange ex, Map<String, String> form) throws IOException {
		String userId = ex.getRequestHeaders().getFirst("userId");
		String jwtKey = ex.getRequestHeaders().getFirst("jwtKey");
		boolean grid = false;
		for (JsonElement e : data.getAsJsonArray("grids")) {
			grid |= str(e.getAsJsonObject(), "token").equals(jwtKey);
		}
		String jwt = form.get("jwtToken");
		if (!grid || jwt == null || userId == null || !userId.equals(jwts.get(jwt))) {
			refuse(ex, "jwt_token无效");
		} else {
			JsonObject reply = new JsonObject();
			reply.addProperty("userId", userId);
			reply.addProperty("appId", form.get("appId"));
			ok(ex, reply);
		}
	}

	private void downLoadCert(HttpExchange ex, Map<String, String> form) throws IOException {
		JsonObject certs = data.getAsJsonObject("certs");
		String code = form.get("checkCode");
		if (code == null || !certs.has(code)) {
			OAServer.send(ex, 404, "text/plain", "no certificate".getBytes(StandardCharsets.UTF_8));
		} else {
			OAServer.send(ex, 200, "application/x-pkcs12", certs.get(code).getAsString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void updateStrategy(HttpExchange ex, String strategyId, Map<String, String> form) throws IOException {
		for (JsonElement e : data.getAsJsonArray("apps")) {
			JsonObject app = e.getAsJsonObject();
			if (str(app, "strategyId").equals(strategyId) && str(app, "appId").equals(form.get("appId"))) {
				JsonObject reply = new JsonObject();
				reply.addProperty("strategyId", strategyId);
				reply.addProperty("version", str(app, "version"));
				ok(ex, reply);
				return;
			}
		}
		refuse(ex, "灰度策略不存在");
	}

	/** The new app versions: the APKs the update server stand-in keeps. */
	private void download(HttpExchange ex, String name) throws IOException {
		try (InputStream in = EMMServer.class.getResourceAsStream("/stubs/updateserver/" + name)) {
			if (in == null || name.contains("/")) {
				OAServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			} else {
				OAServer.send(ex, 200, "application/vnd.android.package-archive", in.readAllBytes());
			}
		}
	}

	/** A new session of the user: access token, domain and a JWT for grid checks. */
	private JsonObject session(JsonObject user) {
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		String jwt = UUID.randomUUID().toString().replace("-", "");
		tokens.put(accessToken, str(user, "loginName"));
		jwts.put(jwt, str(user, "userId"));
		JsonObject reply = new JsonObject();
		reply.addProperty("accessToken", accessToken);
		reply.addProperty("domainId", str(user, "domainId"));
		reply.addProperty("userId", str(user, "userId"));
		reply.addProperty("userName", str(user, "userName"));
		reply.addProperty("jwtToken", jwt);
		return reply;
	}

	private JsonObject tenant(String account) {
		for (JsonElement e : data.getAsJsonArray("tenants")) {
			if (str(e.getAsJsonObject(), "account").equals(account)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject user(String loginName) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "loginName").equals(loginName)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private void ok(HttpExchange ex, JsonElement reply) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("ret", 0);
		body.add("data", reply);
		body.addProperty("msg", "");
		json(ex, body);
	}

	private void refuse(HttpExchange ex, String msg) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("ret", 1);
		body.addProperty("msg", msg);
		json(ex, body);
	}

	private void status(HttpExchange ex, String status, Object info) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("status", status);
		if (info instanceof JsonElement) {
			body.add("info", (JsonElement) info);
		} else {
			body.addProperty("info", String.valueOf(info));
		}
		json(ex, body);
	}

	private void json(HttpExchange ex, JsonObject body) throws IOException {
		OAServer.send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}
}
