package com.ue.chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ue.asf.Dictionary;
import com.ue.asf.app.ASFApplication;
import com.ue.chat.dao.MessageDAO;
import com.ue.chat.util.EmojiUtils;
import com.ue.chat.util.MessageUtils;
import com.ue.oa.dao.DBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xsf.net.chat.Message;

/** The rules the chat rests on: unread counts and history pages, voice data, emoji codes. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	private Application app;
	private MessageDAO dao;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ASFApplication.USER_ID = "1001";
		DBManager.setRecreateFlag();
		dao = new MessageDAO(app);
	}

	@After
	public void tearDown() {
		ASFApplication.USER_ID = "";
	}

	@Test
	public void unreadCountsAddUpPerChatAndReadingAChatClearsOnlyIt() {
		receive(1002, "一", 1000);
		receive(1002, "二", 2000);
		receive(1003, "三", 3000);
		assertEquals(3, dao.getNewMessageCount());
		List<String> chats = new ArrayList<String>();
		for (Dictionary chat : dao.getChatMessage()) {
			chats.add(chat.getLong("CHAT_ID") + " " + chat.getString("LAST_MESSAGE") + " " + chat.getInt("IS_NEW"));
		}
		assertEquals(List.of("1003 三 1", "1002 二 2"), chats);

		dao.getMessage(1002, 0, 20);
		assertEquals(1, dao.getNewMessageCount());
		// a message of one's own counts as read
		Message mine = message(1001, 1003, "回复", 4000);
		dao.addMessage(mine, true);
		assertEquals(0, dao.getNewMessageCount());
	}

	@Test
	public void historyPagesCountBackFromTheNewestWithoutRepeats() {
		for (int i = 1; i <= 5; i++) {
			receive(1002, "m" + i, i * 1000);
		}
		assertEquals(List.of("m4", "m5"), contents(dao.getMessage(1002, 0, 2)));
		assertEquals(List.of("m2", "m3"), contents(dao.getMessage(1002, 2, 2)));
		assertEquals(List.of("m1"), contents(dao.getMessage(1002, 4, 2)));
	}

	@Test
	public void voiceDataIsSecondsThenContent() {
		assertEquals(12, MessageUtils.getDataLength("12,AAEC"));
		assertEquals("AAEC", MessageUtils.getDataContent("12,AAEC"));
		assertEquals("a,b", MessageUtils.getDataContent("3,a,b"));
		assertEquals(-1, MessageUtils.getDataLength("AAEC"));
		assertEquals(-1, MessageUtils.getDataLength(",AAEC"));
		assertEquals("AAEC", MessageUtils.getDataContent("AAEC"));
	}

	@Test
	public void emojiCodesBecomePicturesInChatAndAWordInNotifications() {
		assertEquals("好[表情]的[表情]", EmojiUtils.replaceEmoji("好[emoji_001]的[emoji_105]"));
		assertEquals("", EmojiUtils.replaceEmoji(null));
		SpannableString shown = EmojiUtils.getEmoji(app, "[emoji_000]a[emoji_042]b[emoji_500]");
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		// the two known codes become pictures; a code with no picture stays text
		assertEquals(2, spans.length);
		assertEquals(0, shown.getSpanStart(spans[0]));
		assertEquals("[emoji_042]".length(), shown.getSpanEnd(spans[1]) - shown.getSpanStart(spans[1]));
		assertEquals("[emoji_000]a[emoji_042]b[emoji_500]", shown.toString());
		assertEquals("005", EmojiUtils.setId(5));
		assertEquals("042", EmojiUtils.setId(42));
	}

	private void receive(long from, String content, long time) {
		dao.addMessage(message(from, 1001, content, time), false);
	}

	private static Message message(long from, long to, String content, long time) {
		Message m = new Message();
		m.setFrom(from);
		m.setTo(to);
		m.setContent(content);
		m.setType(1);
		m.setSendTime(new Date(time));
		m.setChatId(from == 1001 ? to : from);
		return m;
	}

	private static List<String> contents(List<Dictionary> rows) {
		List<String> contents = new ArrayList<String>();
		for (Dictionary row : rows) {
			contents.add(row.getString("CONTENT"));
		}
		return contents;
	}
}
