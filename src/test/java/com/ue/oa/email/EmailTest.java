package com.ue.oa.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.app.OAApplication;
import com.ue.oa.calendar.util.AlarmHelper;
import com.ue.oa.dao.DBManager;
import com.ue.oa.email.activity.ChangeAccountActivity;
import com.ue.oa.email.activity.EmailAccountActivity;
import com.ue.oa.email.activity.EmailComposeActivity;
import com.ue.oa.email.activity.EmailReadActivity;
import com.ue.oa.email.activity.EmailServerActivity;
import com.ue.oa.email.activity.EmailSettingActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.email.service.EmailService;
import com.ue.oa.email.util.EmailTimerTask;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.email.util.MailHelper;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The mail module against GreenMail on free ports, which the account screen points the app at:
 * adding accounts, fetching into the boxes, reading with attachments, composing, forwarding and the
 * background check.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

	private GreenMail mail;
	private Application app;
	private EmailDAO dao;

	@Before
	public void setUp() throws Exception {
		mail = MailServer.start(false);
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "1001";
		DBManager.setRecreateFlag();
		dao = new EmailDAO(app);
		OAApplication.setEmailAccount(null);
		EmailUtils.ON_OFF_LIST = true;
		EmailUtils.NEW_EMAIL_COUNT = 0;
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	@Test
	public void accountsAreAddedRenamedAndDeleted() throws Exception {
		Activity server = serverScreen("zhangwei@oa.test", "wrong", false);
		server.findViewById(R.id.next).performClick();
		waitUntil(() -> ShadowToast.showedToast("帐号或密码错误，或未开启IMAP/POP服务"));
		assertTrue(dao.selectAll().isEmpty());

		((EditText) server.findViewById(R.id.to_password)).setText("123456");
		server.findViewById(R.id.next).performClick();
		waitUntil(server::isFinishing);
		EmailAccount account = dao.selectByAccount("zhangwei@oa.test");
		assertEquals("pop3", account.getType());
		assertEquals(mail.getPop3().getPort(), account.getReceivePort());
		assertEquals(account.getId(), EmailPreferenceDAO.getCurrentAccount(app));
		assertEquals(EmailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// 设置 → the account: a new nick name, then 删除账户
		Activity settings = Robolectric.buildActivity(EmailAccountActivity.class,
				new Intent().putExtra("ACCOUNT_ID", account.getId())).setup().get();
		settings.findViewById(R.id.change_nickname).performClick();
		Activity nick = Robolectric.buildActivity(ChangeAccountActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) nick.findViewById(R.id.dataEditText)).setText("张主任");
		nick.findViewById(R.id.action_sure).performClick();
		assertEquals("张主任", dao.selectById(account.getId()).getNickName());
		settings.findViewById(R.id.delete_account).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(5);
		assertTrue(dao.selectAll().isEmpty());
	}

	@Test
	public void cancelledAttachmentLoadingChoiceIsNotSaved() throws Exception {
		Activity settings = Robolectric.buildActivity(EmailSettingActivity.class).setup().get();
		int before = EmailPreferenceDAO.getAccountSetting(app);
		settings.findViewById(R.id.alert).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(before == 2 ? 1 : 2);
		choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(1);
		// 附件加载 again, confirmed without picking anything
		settings.findViewById(R.id.alert).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1);
		assertEquals(before, EmailPreferenceDAO.getAccountSetting(app));
		assertEquals(EmailSettingActivity.dowloadType[before], ((TextView) settings.findViewById(R.id.dowload_type)).getText().toString());
	}

	@Test
	public void fetchFillsTheInboxOnceAndBoxesFollowMarks() throws Exception {
		addAccount("zhangwei@oa.test", "123456", false);
		fetch("邮件收取完成，收到2封新邮件");
		List<Email> inbox = dao.getBoxsByType("TYPE", "INBOX", null, 0, 20);
		assertEquals(2, inbox.size());
		assertEquals(2, dao.getUnreadMailCount());
		// The same mails again are no new mails.
		fetch("邮件收取完成，没有新邮件");

		Email first = inbox.get(0);
		dao.updateEmailFocus(first.getId() + "", 1);
		assertEquals(1, dao.getBoxsByType("IS_FOCUS", "1", null, 0, 20).size());
		dao.moveEmail("SPAM", first.getId() + "");
		assertEquals(1, dao.getBoxsByType("TYPE", "SPAM", null, 0, 20).size());
		assertEquals(1, dao.getBoxsByType("TYPE", "INBOX", null, 0, 20).size());
		dao.delMailByChangeRowState(first.getId() + "");
		assertEquals(0, dao.getBoxsByType("TYPE", "SPAM", null, 0, 20).size());
		assertEquals(1, dao.getUnreadMailCount());

		// A second account over IMAP: its UIDs match the first's, its mails still come in.
		addAccount("lina@oa.test", "abc123", true);
		fetch("邮件收取完成，收到1封新邮件");
		assertEquals("关于元旦值班安排", dao.getBoxsByType("TYPE", "INBOX", null, 0, 20).get(0).getTitle());
	}

	@Test
	public void aRefreshDuringAFetchLeavesNoNewMailUnannounced() throws Exception {
		EmailAccount zhang = addAccount("zhangwei@oa.test", "123456", false);
		addAccount("lina@oa.test", "abc123", true);
		// 收取 for both accounts: both fetched, their reports not handled yet
		OAApplication.setEmailAccount(null);
		EmailUtils.startEmailService(app, false);
		EmailService service = Robolectric.buildService(EmailService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		for (int i = 0; i < 200 && dao.getBoxsByType("TYPE", "INBOX", null, 0, 20).size() < 3; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		// A new mail, and 张伟 refreshes his inbox before the reports come in (receiving held till
		// they are handled).
		MailServer.send(mail, "李娜", "lina@oa.test", "zhangwei@oa.test", "补充材料", "补充材料见正文。", null, 1);
		OAApplication.setEmailAccount(zhang);
		synchronized (MailHelper.class) {
			EmailUtils.startEmailService(app, false);
			service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
			waitUntil(() -> ShadowToast.showedToast("邮件收取完成，收到3封新邮件"));
		}
		idle(10);
		synchronized (MailHelper.class) {// any fetch still running ends first
			idle(5);
		}
		// No new mail is left counted but unannounced, and the next refresh runs.
		assertEquals(0, EmailUtils.NEW_EMAIL_COUNT);
		fetch("邮件收取完成，收到1封新邮件");
	}

	@Test
	public void pagesFollowEachOther() throws Exception {
		for (int i = 0; i < 25; i++) {
			Email m = new Email();
			m.setId(1000 + i);
			m.setType("INBOX");
			m.setTitle("m" + i);
			m.setSentDate(String.format("2026-12-01 10:%02d:00", i));
			dao.saveEmail(m);
		}
		List<Email> page0 = dao.getBoxsByType("TYPE", "INBOX", null, 0, 20);
		List<Email> page1 = dao.getBoxsByType("TYPE", "INBOX", null, 1, 20);
		assertEquals("m24", page0.get(0).getTitle());
		assertEquals("m5", page0.get(19).getTitle());
		assertEquals(5, page1.size());
		assertEquals("m4", page1.get(0).getTitle());
	}

	@Test
	public void readFetchesTheBodyAndSavesTheAttachment() throws Exception {
		addAccount("zhangwei@oa.test", "123456", true);
		fetch("邮件收取完成，收到2封新邮件");
		Email report = mailTitled("机房巡检报告");
		read(report);
		Email stored = dao.getMail(report.getId() + "");
		assertEquals(1, stored.getContentState());
		assertTrue(stored.getContent(), stored.getContent().contains("本周机房巡检报告见附件"));
		List<EmailAttachment> atts = dao.getEmailAtt(report.getId() + "");
		assertEquals(1, atts.size());
		assertEquals("巡检报告.txt", atts.get(0).getTitle());
		assertEquals(6, atts.get(0).getType());
		assertTrue(new File(atts.get(0).getPath()).isFile());
	}

	@Test
	public void composeSendsATypedAddressAndKeepsADraft() throws Exception {
		addAccount("zhangwei@oa.test", "123456", false);
		Activity compose = Robolectric.buildActivity(EmailComposeActivity.class).setup().get();
		type(compose, R.id.to_address, "lina@oa.test");
		type(compose, R.id.email_subject, "季度报表");
		type(compose, R.id.content, "报表已上传，请查收。");
		// 附件 → 文件: the file browser hands back the chosen file
		File sheet = new File(ASFApplication.getWorkDir(), "季度报表.csv");
		sheet.getParentFile().mkdirs();
		Files.writeString(sheet.toPath(), "季度,金额\n", StandardCharsets.UTF_8);
		compose.findViewById(R.id.email_attachment_btn).performClick();
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("com.ue.asf.filebrowser.filePathRet", sheet.getPath()));
		assertEquals("1", ((TextView) compose.findViewById(R.id.attachment_count)).getText().toString());
		compose.findViewById(R.id.send_img).performClick();
		waitUntil(() -> mail.getReceivedMessagesForDomain("lina@oa.test").length == 2);
		MimeMessage got = lastTo("lina@oa.test");
		assertEquals("季度报表", got.getSubject());
		assertTrue(text(got).contains("报表已上传") && text(got).contains("[file:季度报表.csv]"));
		waitUntil(() -> dao.getBoxsByType("TYPE", "SENT", null, 0, 20).size() == 1);

		// Back on a started mail offers to save it as a draft.
		Activity draft = Robolectric.buildActivity(EmailComposeActivity.class).setup().get();
		type(draft, R.id.email_subject, "未写完的邮件");
		assertEquals(View.GONE, draft.findViewById(R.id.save_email).getVisibility());
		draft.findViewById(R.id.sendBack).performClick();
		assertTrue(draft.findViewById(R.id.email_save).isShown());
		draft.findViewById(R.id.email_save).performClick();
		assertTrue(ShadowToast.showedToast("保存成功"));
		assertEquals("未写完的邮件", dao.getBoxsByType("TYPE", "DRAFT", null, 0, 20).get(0).getTitle());
	}

	@Test
	public void replyAndForwardKeepTheQuotedText() throws Exception {
		addAccount("zhangwei@oa.test", "123456", false);
		fetch("邮件收取完成，收到2封新邮件");
		Activity read = read(mailTitled("机房巡检报告"));
		// 回复 (first entry of the menu): addressed to the sender, the original quoted below
		Activity reply = Robolectric.buildActivity(EmailComposeActivity.class, menu(read, 0)).setup().get();
		type(reply, R.id.content, "收到。");
		reply.findViewById(R.id.send_img).performClick();
		waitUntil(() -> mail.getReceivedMessagesForDomain("wangqiang@oa.test").length == 1);
		MimeMessage answer = lastTo("wangqiang@oa.test");
		assertEquals("回复:机房巡检报告", answer.getSubject());
		assertTrue(text(answer), text(answer).contains("收到。<!--HTML-->在") && text(answer).contains("王强写道:<br/>本周机房巡检报告见附件"));

		// 转发 (third entry): the quoted original and its attachment go along
		Intent forward = menu(read, 2);
		assertEquals("转发:机房巡检报告", forward.getStringExtra("title"));
		assertTrue(forward.getStringExtra("content").contains("本周机房巡检报告见附件"));

		Activity compose = Robolectric.buildActivity(EmailComposeActivity.class, forward).setup().get();
		type(compose, R.id.to_address, "lina@oa.test");
		compose.findViewById(R.id.send_img).performClick();
		waitUntil(() -> mail.getReceivedMessagesForDomain("lina@oa.test").length == 2);
		MimeMessage got = lastTo("lina@oa.test");
		assertTrue(text(got).contains("[file:巡检报告.txt]"));
		assertTrue(text(got).contains("转发邮件") && text(got).contains("本周机房巡检报告见附件"));
	}

	@Test
	public void backgroundCheckNotifiesNewMailWhenTheAppIsNotInFront() throws Exception {
		addAccount("zhangwei@oa.test", "123456", false);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		new EmailTimerTask(app).run();
		runService();
		waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("收到2封新邮件", shadowOf(n).getContentText().toString());
		assertEquals("机房巡检报告", dao.getNewEmail().getTitle());
		assertEquals(2, dao.getUnreadMailCount());

		// The repeating alarm starts the same background check, on Wi-Fi only.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new AlarmHelper(app).openAlarm();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).getNextScheduledAlarm().operation.send();
		idle(5);
		Intent check = shadowOf(app).getNextStartedService();
		assertTrue(check.getBundleExtra("EMAIL_PARAMS").getBoolean(EmailUtils.EMAIL_SERVICE));
	}

	@Test
	public void attachmentTypesFollowTheFileEnding() {
		assertEquals(2, EmailUtils.getAttTypeBySuffix("照片.JPG"));
		assertEquals(5, EmailUtils.getAttTypeBySuffix("会议.mp4"));
		assertEquals(3, EmailUtils.getAttTypeBySuffix("录音.wav"));
		assertEquals(7, EmailUtils.getAttTypeBySuffix("张伟.vcard"));
		assertEquals(8, EmailUtils.getAttTypeBySuffix("位置.location"));
		assertEquals(6, EmailUtils.getAttTypeBySuffix("报告.docx"));
		assertEquals(6, EmailUtils.getAttTypeBySuffix(null));
		assertEquals(R.drawable.email_pdf, EmailUtils.getImgResIdBySuffix("报告.pdf"));
		assertEquals(R.drawable.email_file, EmailUtils.getImgResIdBySuffix("报告.PDF"));
	}

	@Test
	public void aPortThatIsNoNumberIsRefusedWithAToast() throws Exception {
		Activity server = serverScreen("zhangwei@oa.test", "123456", false);
		((EditText) server.findViewById(R.id.to_port)).setText("11o");
		server.findViewById(R.id.next).performClick();
		assertTrue(ShadowToast.showedToast("输入有误，请重新输入"));
		assertFalse(server.isFinishing());
		assertTrue(dao.selectAll().isEmpty());
	}

	@Test
	public void focusOnASpamMailTogglesFocusAndKeepsTheMail() throws Exception {
		addAccount("zhangwei@oa.test", "123456", false);
		fetch("邮件收取完成，收到2封新邮件");
		Email report = mailTitled("机房巡检报告");
		read(report);
		String id = report.getId() + "";
		dao.moveEmail("SPAM", id);
		Activity spam = Robolectric.buildActivity(EmailReadActivity.class, new Intent(app, EmailReadActivity.class)
				.putExtra("MAIL_ID", id).putExtra("IS_SPAM", true)).setup().get();
		// a spam mail's menu: 标为未读, 关注 (no 移动至垃圾箱)
		spam.findViewById(R.id.email_menu).performClick();
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popMenuList);
		menu.performItemClick(null, 1, 1);
		assertEquals(1, dao.getIsFocus(id));
		assertFalse(spam.isFinishing());
	}

	@Test
	public void attachmentsOfTheSameNameKeepTheirOwnContent() throws Exception {
		MailServer.send(mail, "李娜", "lina@oa.test", "zhangwei@oa.test", "补充巡检报告", "补充的巡检报告见附件。", "巡检报告.txt", 5);
		addAccount("zhangwei@oa.test", "123456", false);
		fetch("邮件收取完成，收到3封新邮件");
		Email first = mailTitled("机房巡检报告");
		Email second = mailTitled("补充巡检报告");
		read(first);
		read(second);
		assertEquals("机房巡检报告", Files.readString(new File(dao.getEmailAtt(first.getId() + "").get(0).getPath()).toPath()).trim());
		assertEquals("补充巡检报告", Files.readString(new File(dao.getEmailAtt(second.getId() + "").get(0).getPath()).toPath()).trim());
	}

	// --- helpers ---

	/** Taps the read screen's reply/forward button and the menu's entry; the compose intent it starts. */
	private Intent menu(Activity read, int entry) {
		read.findViewById(R.id.email_forward).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView menu = popup.getContentView().findViewById(R.id.popMenuList);
		menu.performItemClick(null, entry, entry);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The server screen as EmailAddActivity opens it for "其他邮箱", pointed at GreenMail. */
	private Activity serverScreen(String address, String password, boolean imap) {
		Intent intent = new Intent(app, EmailServerActivity.class).putExtra("mailId", 800008)
				.putExtra("nickName", address.split("@")[0]).putExtra("emailAddress", address)
				.putExtra("emailPassword", password);
		Activity server = Robolectric.buildActivity(EmailServerActivity.class, intent).setup().get();
		if (imap) {
			server.findViewById(R.id.email_imap).performClick();
		}
		((EditText) server.findViewById(R.id.to_server)).setText("127.0.0.1");
		((EditText) server.findViewById(R.id.from_server)).setText("127.0.0.1");
		((EditText) server.findViewById(R.id.to_port)).setText(
				String.valueOf(imap ? mail.getImap().getPort() : mail.getPop3().getPort()));
		((EditText) server.findViewById(R.id.from_port)).setText(String.valueOf(mail.getSmtp().getPort()));
		return server;
	}

	private EmailAccount addAccount(String address, String password, boolean imap) throws Exception {
		Activity server = serverScreen(address, password, imap);
		server.findViewById(R.id.next).performClick();
		waitUntil(server::isFinishing);
		EmailAccount account = dao.selectByAccount(address);
		OAApplication.setEmailAccount(account);
		while (shadowOf(app).getNextStartedService() != null) {
			// the account screen's own start of the service: run by fetch() instead
		}
		return account;
	}

	/** Starts the service as the inbox's refresh does and waits for its closing toast. */
	private void fetch(String toast) throws Exception {
		EmailUtils.startEmailService(app, false);
		runService();
		waitUntil(() -> ShadowToast.showedToast(toast));
	}

	private void runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(EmailService.class, intent).create().startCommand(0, 1);
	}

	private Email mailTitled(String title) {
		for (Email m : dao.getBoxsByType("TYPE", "INBOX", null, 0, 20)) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no mail " + title);
	}

	/** Opens the mail as a row tap in the inbox does; waits for its body to be fetched. */
	private Activity read(Email m) throws Exception {
		Intent intent = new Intent(app, EmailReadActivity.class).putExtra("MAIL_ID", m.getId() + "")
				.putExtra("TYPE_VALUE", "INBOX");
		Activity read = Robolectric.buildActivity(EmailReadActivity.class, intent).setup().get();
		waitUntil(() -> dao.getMail(m.getId() + "").getContentState() == 1);
		idle(10);
		return read;
	}

	private static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		v.requestFocus();
		((EditText) v).setText(text);
		a.findViewById(R.id.content).requestFocus();
	}

	private MimeMessage lastTo(String address) {
		MimeMessage[] got = mail.getReceivedMessagesForDomain(address);
		return got[got.length - 1];
	}

	/** The message's text parts, decoded, and "[file:name]" for each attached file. */
	private static String text(jakarta.mail.Part p) throws Exception {
		if (p.getFileName() != null) {
			return "[file:" + jakarta.mail.internet.MimeUtility.decodeText(p.getFileName()) + "]";
		}
		Object c = p.getContent();
		if (c instanceof jakarta.mail.Multipart) {
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < ((jakarta.mail.Multipart) c).getCount(); i++) {
				all.append(text(((jakarta.mail.Multipart) c).getBodyPart(i)));
			}
			return all.toString();
		}
		return c instanceof String ? (String) c : "";
	}

	private static void idle(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (done.call()) {
				return;
			}
			idle(1);
			Thread.sleep(30);
		}
		throw new AssertionError("timed out");
	}
}
