package com.ue.oa.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import com.ue.asf.Dictionary;
import com.ue.oa.task.SaveOpinionTask;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.asf.xform.XFormBuilder;
import com.ue.oa.EzwebClient;
import com.ue.oa.TestApp;
import com.ue.oa.flow.FlowHelper;
import com.ue.oa.flow.entity.FlowNode;
import com.ue.oa.flow.entity.FlowNodes;
import com.ue.oa.user.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.oaserver.OAServer;
import xsf.Result;

/**
 * The file jobs as the app calls the OA server (EzwebClient, FlowHelper, XFormBuilder) against the
 * stand-in: lists and their paging, the form, opinions, attachments, flow sending and the messages.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

	private OAServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = TestApp.serve();
		context = RuntimeEnvironment.getApplication();
		// logged in just now: the form request renews no session
		com.ue.oa.user.service.LoginService.loginTime = System.currentTimeMillis();
		as("1001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void as(String userId) {
		ASFApplication.USER_ID = userId;
	}

	private static List<String> titles(JSONArray rows) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			titles.add(JSONHelper.getString(JSONHelper.getJSONObject(rows, i), "itemsContent"));
		}
		return titles;
	}

	@Test
	public void toDoListPagesAndSearches() {
		JSONArray first = EzwebClient.getFiles(context, null, "0", 0, 2, 1, null);
		JSONArray second = EzwebClient.getFiles(context, null, "0", 1, 2, 1, null);
		assertEquals(List.of("关于报送2026年度工作总结的通知", "信息中心办公设备采购申请"), titles(first));
		assertEquals("关于做好元旦期间安全工作的通知", titles(second).get(0));
		assertEquals(List.of("信息中心办公设备采购申请"), titles(EzwebClient.getFiles(context, "采购", "0", 0, 10, 1, null)));
		assertEquals(List.of("市局2026年第四季度工作会议纪要", "财务处关于年终报账安排的函"), titles(EzwebClient.getReview(context, null, 0, 10)));
	}

	@Test
	public void reviewedFilesLeaveTheToReadList() {
		assertTrue(EzwebClient.getReviewedFiles(context, "5004", 0, 0).getResult());
		assertEquals(List.of("财务处关于年终报账安排的函"), titles(EzwebClient.getReview(context, null, 0, 10)));
		assertTrue(EzwebClient.setReviewedNew(context, "7005").getResult());
		assertEquals(0, EzwebClient.getReview(context, null, 0, 10).length());
	}

	@Test
	public void focusTogglesTheRowsMark() {
		assertTrue(EzwebClient.setFocus(context, "7001", "5001", "true", "1", null).getResult());
		assertTrue(JSONHelper.getBoolean(EzwebClient.getFiles(context, null, "0", 0, 1, 1, null).optJSONObject(0), "isAttention", false));
		EzwebClient.setFocus(context, "7001", "5001", "false", "1", null);
		assertFalse(JSONHelper.getBoolean(EzwebClient.getFiles(context, null, "0", 0, 1, 1, null).optJSONObject(0), "isAttention", true));
	}

	@Test
	public void formOpensWithItsValuesAndSavesThem() throws Exception {
		Bundle params = new Bundle();
		params.putString("INFO_ID", "7001");
		params.putString("FORMID", "400637569815");
		String formData = EzwebClient.getXForm(context, "400637569815", "info_id=7001&moduleId=216539", null);
		XFormBuilder builder = new XFormBuilder(formData);
		String html = builder.build(builder.getTemplate());
		assertTrue(html, html.contains("value=\"市局办〔2026〕31号\""));

		JSONObject fields = new JSONObject().put("info_id", "7001").put("title", "关于报送2026年度工作总结的通知").put("docNo", "市局办〔2026〕32号");
		Result saved = EzwebClient.saveXForm(context, "400637569815", fields.toString(), null);
		assertTrue(saved.getResult());
		XFormBuilder again = new XFormBuilder(EzwebClient.getXForm(context, "400637569815", "info_id=7001", null));
		assertTrue(again.build(again.getTemplate()).contains("value=\"市局办〔2026〕32号\""));
	}

	@Test
	public void newFormSavedBecomesADraftOfTheSaverWhichLaterSavesUpdate() throws Exception {
		String infoId = newDraft("打印机采购申请");
		XFormBuilder draft = new XFormBuilder(EzwebClient.getXForm(context, "418017483809", "info_id=" + infoId, null));
		assertTrue(draft.build(draft.getTemplate()).contains("value=\"打印机采购申请\""));
		assertEquals("采购申请", draft.getDescription());

		// the page's info_id names the draft: saving it again updates it
		JSONObject fields = new JSONObject().put("info_id", infoId).put("userId", "1001").put("title", "打印机采购申请").put("amount", "3500");
		assertTrue(EzwebClient.saveXForm(context, "418017483809", fields.toString(), null).getResult());
		assertEquals(List.of("打印机采购申请"), titles(EzwebClient.getDraftFile(context, "打印机", null, 0, 10)));
	}

	@Test
	public void draftIsSentByItsCreatorToTheStepAfterHers() throws Exception {
		Bundle xform = new Bundle();
		xform.putString("INFO_ID", newDraft("打印机采购申请"));
		FlowNode next = FlowHelper.getNodes(EzwebClient.getFlowNode(context, xform, null)).getNodes().get(0);
		assertEquals("财务审核", next.getName());
		next.setUsers(new ArrayList<User>(List.of(new User(1002, "李娜"))));
		assertTrue(new Result(EzwebClient.sendFlow(context, new ArrayList<FlowNode>(List.of(next)), xform, null)).getResult());
		assertEquals(0, EzwebClient.getDraftFile(context, "打印机", null, 0, 10).length());
		as("1002");
		assertEquals(List.of("打印机采购申请"), titles(EzwebClient.getFiles(context, "打印机", "0", 0, 10, 1, null)));
	}

	/** A new form of 采购申请 saved once by 1001: its info_id, as the served page carries it. */
	private String newDraft(String title) throws Exception {
		XFormBuilder empty = new XFormBuilder(EzwebClient.getXForm(context, "418017483809", "info_id=", null));
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("name=\"info_id\" value=\"(\\d+)\"").matcher(empty.build(empty.getTemplate()));
		assertTrue(id.find());
		JSONObject fields = new JSONObject().put("info_id", id.group(1)).put("userId", "1001").put("title", title).put("amount", "3000");
		Result saved = EzwebClient.saveXForm(context, "418017483809", fields.toString(), null);
		assertTrue(saved.getResult());
		assertEquals(id.group(1), saved.getString("info_id"));
		return id.group(1);
	}

	@Test
	public void flowSendsTheFileToThePickedHandlersToDo() throws Exception {
		Bundle xform = new Bundle();
		xform.putString("INFO_ID", "7001");
		xform.putString("PID", "8001");
		xform.putString("PNID", "9001");
		xform.putString("MODULEID", "216539");
		xform.putString("WFID", "6001");
		FlowNodes nodes = FlowHelper.getNodes(EzwebClient.getFlowNode(context, xform, null));
		assertEquals(1, nodes.getNodes().size());
		FlowNode next = nodes.getNodes().get(0);
		assertEquals("领导审批", next.getName());

		// the picker hands back the users picked, as UserSelectActivity does
		User lina = new User(1002, "李娜");
		lina.setPid(2002);
		lina.setOrganizeName("财务处");
		List<User> picked = new ArrayList<User>();
		picked.add(lina);
		next.setUsers(picked);
		List<FlowNode> send = new ArrayList<FlowNode>();
		send.add(next);
		JSONObject alerts = new JSONObject(EzwebClient.getServerMessage(context, "1002", null));
		assertTrue(new Result(EzwebClient.sendFlow(context, send, xform, null)).getResult());
		// the file sent is a new alert of 李娜's: one more to do, under a new message id
		JSONObject now = new JSONObject(EzwebClient.getServerMessage(context, "1002", null));
		assertFalse(alerts.getString("messageId").equals(now.getString("messageId")));
		assertEquals(alerts.getJSONArray("rows").getJSONObject(0).getInt("num") + 1, now.getJSONArray("rows").getJSONObject(0).getInt("num"));

		assertFalse(titles(EzwebClient.getFiles(context, null, "0", 0, 10, 1, null)).contains("关于报送2026年度工作总结的通知"));
		as("1002");
		JSONArray linas = EzwebClient.getFiles(context, null, "0", 0, 10, 1, null);
		JSONObject row = linas.optJSONObject(linas.length() - 1);
		assertEquals("关于报送2026年度工作总结的通知", JSONHelper.getString(row, "itemsContent"));
		assertEquals("领导审批", JSONHelper.getString(row, "actName"));
		assertEquals("张伟", JSONHelper.getString(row, "name"));

		// 李娜 is at the last node before 办结: sending on ends the flow
		xform.putString("PNID", JSONHelper.getString(row, "pnid"));
		FlowNode end = FlowHelper.getNodes(EzwebClient.getFlowNode(context, xform, null)).getNodes().get(0);
		assertEquals(FlowHelper.NODE_TYPE_END, end.getNodeType());
		List<FlowNode> toEnd = new ArrayList<FlowNode>();
		toEnd.add(end);
		assertTrue(new Result(EzwebClient.sendFlowToEnd(context, toEnd, xform, null)).getResult());
		assertEquals(linas.length() - 1, EzwebClient.getFiles(context, null, "0", 0, 10, 1, null).length());
	}

	@Test
	public void fallBackReturnsTheFileToTheSenderWithTheReason() throws Exception {
		Bundle xform = new Bundle();
		xform.putString("INFO_ID", "7002");
		xform.putString("PID", "8002");
		xform.putString("PNID", "9002");
		FlowNode next = FlowHelper.getNodes(EzwebClient.getFlowNode(context, xform, null)).getNodes().get(0);
		assertEquals("财务审核", next.getName());
		next.setUsers(new ArrayList<User>(List.of(new User(1002, "李娜"))));
		assertTrue(new Result(EzwebClient.sendFlow(context, new ArrayList<FlowNode>(List.of(next)), xform, null)).getResult());

		as("1002");
		JSONArray linas = EzwebClient.getFiles(context, "采购", "0", 0, 10, 1, null);
		xform.putString("PNID", JSONHelper.getString(linas.optJSONObject(0), "pnid"));
		assertTrue(EzwebClient.fallBackFile(context, xform, "金额需复核", null).getResult());
		assertEquals(0, EzwebClient.getFiles(context, "采购", "0", 0, 10, 1, null).length());
		as("1001");
		JSONObject back = EzwebClient.getFiles(context, "采购", "0", 0, 10, 1, null).optJSONObject(0);
		assertEquals("金额需复核", JSONHelper.getString(back, "BACKREASON"));
	}

	@Test
	public void recycleTakesTheSentFileBack() throws Exception {
		Bundle xform = new Bundle();
		xform.putString("INFO_ID", "7003");
		xform.putString("PID", "8003");
		xform.putString("PNID", "9003");
		xform.putString("MODULEID", "216539");
		xform.putString("WFID", "6001");
		assertFalse("nothing sent yet", EzwebClient.recycleFlow(context, xform).getResult());
		FlowNode end = FlowHelper.getNodes(EzwebClient.getFlowNode(context, xform, null)).getNodes().get(0);
		List<FlowNode> toEnd = new ArrayList<FlowNode>();
		toEnd.add(end);
		new Result(EzwebClient.sendFlowToEnd(context, toEnd, xform, null));
		assertFalse(titles(EzwebClient.getFiles(context, null, "0", 0, 10, 1, null)).contains("关于做好元旦期间安全工作的通知"));
		assertTrue(EzwebClient.recycleFlow(context, xform).getResult());
		assertTrue(titles(EzwebClient.getFiles(context, null, "0", 0, 10, 1, null)).contains("关于做好元旦期间安全工作的通知"));
	}

	@Test
	public void opinionsAreSavedOnTheFile() {
		assertFalse(EzwebClient.saveOpinion(context, "7001", "8001", "9001", " ", null).getResult());
		assertTrue(EzwebClient.saveOpinion(context, "7001", "8001", "9001", "同意，请领导审批。", null).getResult());
		JSONArray comments = EzwebClient.getFilesComment(context, "7001", "8001", 0, 0, null);
		assertEquals(2, comments.length());
		assertEquals("同意，请领导审批。", JSONHelper.getString(comments.optJSONObject(1), "itemsContent"));
		assertEquals("张伟", JSONHelper.getString(comments.optJSONObject(1), "name"));
	}

	/** A refused opinion (only blanks) shows the server's reason, not the generic 保存出错. */
	@Test
	public void refusedOpinionShowsTheServersReason() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment list = new Fragment();
		host.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
		Dictionary row = new Dictionary();
		row.put("info_id", "7001");
		row.put("pid", "8001");
		row.put("pnid", "9001");
		EditText input = new EditText(host);
		input.setText(" ");
		SaveOpinionTask save = new SaveOpinionTask(row, input, list, null);
		save.doing();
		save.update(save.getResult());
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usedOpinionsAreKeptOnceAUserAndDeleted() {
		int before = EzwebClient.getUsedOpinion(context, null, "216539", 0, 0, null).length();
		assertTrue(EzwebClient.saveUsedOpinion(context, "拟同意", "216539", null));
		assertTrue(EzwebClient.saveUsedOpinion(context, "拟同意", "216539", null));
		JSONArray used = EzwebClient.getUsedOpinion(context, null, "216539", 0, 0, null);
		assertEquals(before + 1, used.length());
		String id = JSONHelper.getString(used.optJSONObject(used.length() - 1), "id");
		assertTrue(EzwebClient.deleteUsedOpinion(context, id, null).getResult());
		assertEquals(before, EzwebClient.getUsedOpinion(context, null, "216539", 0, 0, null).length());
		as("1002");
		assertEquals(1, EzwebClient.getUsedOpinion(context, null, "216539", 0, 0, null).length());
	}

	@Test
	public void attachmentUploadListsDownloadsAndDeletes() throws Exception {
		File file = new File(context.getCacheDir(), "附件一.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("附件内容".getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(EzwebClient.uploadXFormAttachment(context, "7002", "1", file.getPath(), null).getResult());
		JSONArray groups = EzwebClient.getXFormAttachment(context, "info_id=7002&type=1", 0, 0, null);
		JSONObject doc = JSONHelper.getJSONObject(JSONHelper.getJSONArray(JSONHelper.getJSONObject(groups, 0), "document"), 0);
		assertEquals("附件一.txt", JSONHelper.getString(doc, "title"));

		File local = new File(context.getCacheDir(), "down.txt");
		assertTrue(EzwebClient.download(context, ASFApplication.SERVER_BASE_URL + "action?downloadFile=0&userId=1001&fileId=" + JSONHelper.getString(doc, "id"), local.getPath(), null));
		assertEquals("附件内容", new String(java.nio.file.Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

		assertTrue(EzwebClient.deleteAttachment(context, JSONHelper.getLong(doc, "id"), 1, null).getResult());
		assertEquals(0, EzwebClient.getXFormAttachment(context, "info_id=7002&type=1", 0, 0, null).length());
	}

	@Test
	public void handwrittenOpinionAndOpinionAttachmentAreStoredOnTheNode() throws Exception {
		assertFalse(EzwebClient.getHandStatus(context, "8001", "9001", null).getResult());
		File strokes = new File(context.getCacheDir(), "9001.data");
		File picture = new File(context.getCacheDir(), "9001.png");
		java.nio.file.Files.write(strokes.toPath(), new byte[] { 1, 2, 3 });
		java.nio.file.Files.write(picture.toPath(), new byte[] { 4, 5 });
		assertTrue(EzwebClient.uploadHandWriting(context, "7001", "8001", "9001", new String[] { strokes.getPath(), picture.getPath() }, null).getResult());
		assertTrue(EzwebClient.getHandStatus(context, "8001", "9001", null).getResult());
		File back = new File(context.getCacheDir(), "back.data");
		assertTrue(EzwebClient.downloadHandWriteData(context, "8001", "9001", back.getPath(), null));
		assertEquals(3, back.length());

		EzwebClient.saveOpinion(context, "7001", "8001", "9001", "见附件", null);
		assertTrue(EzwebClient.uploadOpinionAttachment(context, "7001", "8001", "9001", strokes.getPath(), null).getResult());
		JSONObject mine = EzwebClient.getFilesComment(context, "7001", "8001", 0, 0, null).optJSONObject(1);
		assertEquals("9001.data", JSONHelper.getString(JSONHelper.getJSONObject(JSONHelper.getJSONArray(mine, "documents"), 0), "title"));
	}

	@Test
	public void documentSavedInWpsIsUploadedOverTheAttachment() throws Exception {
		// opening attachment 7201 for editing keeps its id for the save broadcast (EzwebClient.openAttachment)
		new com.ue.asf.wps.util.SettingPreference(context).setSettingParam("attachmentId", "7201");
		File edited = new File(context.getCacheDir(), "工作总结模板.txt");
		java.nio.file.Files.write(edited.toPath(), "改过的模板".getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(new android.content.Intent("cn.wps.moffice.file.save").putExtra("OpenFile", edited.getPath())
				.putExtra("ThirdPackage", context.getPackageName()).putExtra("SavePath", edited.getPath()));
		File local = new File(context.getCacheDir(), "down.txt");
		for (int i = 0; i < 100 && !"上传成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(EzwebClient.download(context, ASFApplication.SERVER_BASE_URL + "action?downloadFile=0&userId=1001&fileId=7201", local.getPath(), null));
		assertEquals("改过的模板", new String(java.nio.file.Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void messagesCountTheUnreadFilesOfEachList() {
		JSONArray messages = EzwebClient.getMessage(context, null, 0, 10);
		JSONObject todo = messages.optJSONObject(0);
		assertEquals("com.ue.oa.oa.activity.FileActivity", JSONHelper.getString(todo, "type"));
		assertEquals(2, JSONHelper.getInt(todo, "new_msg_count"));
		assertEquals("关于报送2026年度工作总结的通知", JSONHelper.getString(todo, "msg_title"));
		assertNotNull(EzwebClient.setFileRead(context, "5002", null));
		assertEquals(1, JSONHelper.getInt(EzwebClient.getMessage(context, null, 0, 10).optJSONObject(0), "new_msg_count"));
	}

	/** The form's save listener runs on the page's bridge thread: its 请填写意见 still shows. */
	@Test
	public void toastFromTheBridgeThreadShowsOnTheMainThread() throws Exception {
		Thread bridge = new Thread(() -> com.ue.oa.util.SystemUtils.showToast(context, "请填写意见"));
		bridge.start();
		bridge.join();
		TestApp.idle(1);
		assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
	}
}
