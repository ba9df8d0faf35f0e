/*
 * Stores chat messages in the local SQLite table MSG_MESSAGE and keeps one summary row per
 * conversation in MSG_CHAT, holding the last message, last time, member ids and an unread counter
 * IS_NEW. Each method that touches the database opens it through the shared DBManager and closes
 * it in a finally block. Errors are printed and swallowed, so callers get empty results, null or
 * true instead. addMessage writes a message and then updates or creates its MSG_CHAT row, naming
 * new chats from G_USERINFO, while getMessage and setRead stamp RECEIVE_TIME and reset IS_NEW.
 * Query rows come back as Dictionary maps built by getDictionary.
 */
package com.ue.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ue.asf.Dictionary;
import com.ue.asf.Dictionarys;
import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.oa.dao.DBManager;
import com.ue.oa.user.entity.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xsf.net.chat.Message;
import xsf.util.StringHelper;

public class MessageDAO {
	private DBManager dbManager;

	public MessageDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	/**
	 * Returns one page of a conversation in chronological order and, as a side effect, marks the
	 * whole conversation read.
	 */
	public synchronized Dictionarys getMessage(long chatId, int start, int limit) {
		Dictionarys dictionarys = new Dictionarys();
		// The inner query skips the newest start rows and takes the next limit rows; the outer
		// query re-sorts them oldest first. For example, start 20 and limit 20 gives messages 21
		// to 40 counted from the newest, listed oldest to newest.
		String sql = "SELECT * FROM (SELECT * FROM MSG_MESSAGE WHERE CHAT_ID = ? ORDER BY SEND_TIME DESC LIMIT " + start + "," + limit
				+ ")T ORDER BY SEND_TIME";
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(chatId) });
			while (cursor.moveToNext()) {
				Dictionary dictionary = getDictionary(cursor);
				dictionarys.add(dictionary);
			}
			cursor.close();

			// Every unread message of the chat gets stamped, not only the page just read, and the
			// chat's IS_NEW counter drops to 0.
			ContentValues values = new ContentValues();
			values.put("RECEIVE_TIME", new Date().getTime());
			db.update("MSG_MESSAGE", values, "CHAT_ID=? AND RECEIVE_TIME IS NULL", new String[] { String.valueOf(chatId) });
			values.clear();
			values.put("IS_NEW", 0);
			db.update("MSG_CHAT", values, "CHAT_ID=? ", new String[] { String.valueOf(chatId) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return dictionarys;
	}

	/**
	 * Performs the same read marking as getMessage without loading rows; returns true even when
	 * the update fails.
	 */
	public boolean setRead(long chatId) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();

			ContentValues values = new ContentValues();
			values.put("RECEIVE_TIME", new Date().getTime());
			db.update("MSG_MESSAGE", values, "CHAT_ID=? AND RECEIVE_TIME IS NULL", new String[] { String.valueOf(chatId) });
			values.clear();
			values.put("IS_NEW", 0);
			db.update("MSG_CHAT", values, "CHAT_ID=? ", new String[] { String.valueOf(chatId) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return true;
	}

	/**
	 * Lists the conversation summary rows with the most recently active chat first.
	 */
	public Dictionarys getChatMessage() {
		Dictionarys dictionarys = new Dictionarys();
		String sql = "SELECT * FROM MSG_CHAT ORDER BY LAST_TIME DESC";
		try {
			SQLiteDatabase db = dbManager.openDatabase(false);
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Dictionary dictionary = getDictionary(cursor);
				dictionarys.add(dictionary);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return dictionarys;
	}

	public int getNewMessageCount() {
		int count = 0;
		// Totals the per-chat unread counters; count stays 0 when no row is read or an error
		// occurs.
		String sql = "SELECT sum(IS_NEW) FROM MSG_CHAT";
		try {
			SQLiteDatabase db = dbManager.openDatabase(false);
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return count;
	}

	public void deleteMessage(long id) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("MSG_MESSAGE", "ID = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * Matches the ID column with the given string, the same column the long overload uses.
	 */
	public void deleteMessage(String toUserId) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("MSG_MESSAGE", "ID = ?", new String[] { toUserId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * Removes the conversation's messages first and then its summary row, both keyed by CHAT_ID.
	 */
	public void deleteMessageByChatId(String id) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("MSG_MESSAGE", "CHAT_ID = ?", new String[] { id });
			db.delete("MSG_CHAT", "CHAT_ID = ?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * Empties both tables, so all conversations and their unread counters are gone.
	 */
	public void clearMessage() {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("MSG_MESSAGE", null, null);
			db.delete("MSG_CHAT", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	public void addMessage(Message message, boolean isReaded) {
		// Generates a fresh message id and delegates.
		addMessage(ID.get16bID().longValue(), message, isReaded);
	}

	/**
	 * Synchronized so the look-up-then-insert of the MSG_CHAT row below is not interleaved with
	 * another synchronized call on this instance. A null RECEIVE_TIME marks the message unread; a
	 * read message is stamped with the current time.
	 */
	public synchronized void addMessage(long messageId, Message message, boolean isReaded) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "INSERT INTO MSG_MESSAGE(ID , FROM_USER_ID , TO_USER_ID,CONTENT,SEND_TIME,RECEIVE_TIME,CHAT_ID,TYPE,URL,DATA) values(? , ? , ?, ? , ? , ?, ? , ? , ?, ?)";
			db.execSQL(
					sql,
					new Object[] { messageId, message.getFrom(), message.getTo(), message.getContent(), message.getSendTime().getTime(),
							isReaded ? new Date().getTime() : null, message.getChatId(), message.getType(), message.getUrl(), message.getData() });
			// Holds the MSG_CHAT primary key, not CHAT_ID; it stays 0 when no summary row exists,
			// which selects the insert branch.
			long chatId = 0;
			sql = "SELECT ID FROM MSG_CHAT WHERE CHAT_ID=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(message.getChatId()) });
			while (cursor.moveToNext()) {
				chatId = cursor.getLong(0);
			}
			cursor.close();
			if (chatId > 0) {
				// A read message resets IS_NEW to 0; an unread one increments it, for example from
				// 2 to 3.
				sql = new StringBuilder("UPDATE MSG_CHAT SET LAST_MESSAGE=? , LAST_TIME=?,IS_NEW=").append(isReaded ? "0" : "IS_NEW+1")
						.append(" WHERE").append(" ID=?").toString();
				db.execSQL(sql, new Object[] { message.getContent(), message.getSendTime().getTime(), chatId });
			} else {
				// Without a chat name, the name is built from the user names of the other party.
				String chatName = message.getChatName();
				if (StringHelper.isNullOrEmpty(chatName)) {
					String userIds = "" + message.getFrom();
					String userId = "" + message.getFrom();
					// When the current user sent the message, name the chat after the recipients
					if (ASFApplication.USER_ID.equals(userId)) {
						userIds = StringHelper.join(",", message.getTo());
					}

					// Each id is bound as its own parameter; for example "12, 34" becomes two
					// arguments and the clause "IN(?,?)".
					String[] idArgs = splitIds(userIds);
					sql = "SELECT NAME FROM G_USERINFO WHERE ID IN(" + placeholders(idArgs.length) + ")";
					cursor = db.rawQuery(sql, idArgs);
					while (cursor.moveToNext()) {
						chatName = StringHelper.linkString(chatName, ",", cursor.getString(0));
					}
					cursor.close();
					// If no user row matched, the chat is named after the raw id list.
					if (StringHelper.isNullOrEmpty(chatName)) {
						chatName = userIds;
					}
				}

				sql = "INSERT INTO MSG_CHAT(ID , CHAT_ID , CHAT_NAME,LAST_MESSAGE,LAST_TIME,USERS,IS_NEW) VALUES(? , ? , ?, ? , ? , ? ,?)";
				// The new row records the recipient ids in USERS and starts IS_NEW at 1 for an
				// unread message, 0 otherwise.
				db.execSQL(sql, new Object[] { ID.get16bID(), message.getChatId(), chatName, message.getContent(), message.getSendTime().getTime(),
						getUserId(message.getTo()), (isReaded ? 0 : 1) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
	}

	/**
	 * Splits on commas, trims, and drops blank parts; null gives an empty array, and " 5,,7 "
	 * gives ["5", "7"].
	 */
	private static String[] splitIds(String ids) {
		List<String> result = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				String trimmed = id.trim();
				if (trimmed.length() > 0) {
					result.add(trimmed);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Builds count comma-separated question marks, for example 3 gives "?,?,?" and 0 gives an
	 * empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append("?");
		}
		return builder.toString();
	}

	/**
	 * Joins the ids into one comma-separated string with StringHelper.linkString, starting from an
	 * empty string.
	 */
	private String getUserId(List<Long> list) {
		String userResult = "";
		for (int i = 0; i < list.size(); i++) {
			userResult = StringHelper.linkString(userResult, ",", "" + String.valueOf(list.get(i)));
		}
		return userResult;
	}

	/**
	 * Maps each column to a value by its SQLite type. Float and integer columns are read as
	 * numbers first, so an integer _TIME column stays a Long. Only other types reach the
	 * _TIME/_DATE check, where a value not above 0 becomes null; any remaining column is read as a
	 * string.
	 */
	private Dictionary getDictionary(Cursor cursor) {
		Dictionary dictionary = new Dictionary();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String key = cursor.getColumnName(i);
			int type = cursor.getType(i);
			dictionary.put(
					key,
					type == Cursor.FIELD_TYPE_FLOAT ? cursor.getFloat(i) : type == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i) : key
							.endsWith("_TIME") || key.endsWith("_DATE") ? (cursor.getLong(i) > 0 ? new Date(cursor.getLong(i)) : null) : cursor
							.getString(i));
		}
		return dictionary;
	}
	
	/**
	 * Renames the chat and returns true whether or not the update succeeded.
	 */
	public boolean changeChatRoomSubject(String chatId, String roomName) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			ContentValues values = new ContentValues();
			values.put("CHAT_NAME", roomName);
			db.update("MSG_CHAT", values, "CHAT_ID=? ", new String[] { String.valueOf(chatId) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return true;
	}
	
	/**
	 * Returns the first matching chat name, or null when the chat is absent or the query fails.
	 */
	public String getChatRoomSubject(String chatId) {
		try {
			String sql = "SELECT CHAT_NAME FROM MSG_CHAT WHERE CHAT_ID=?";
			SQLiteDatabase db = dbManager.openDatabase();
			String[] args = { chatId };
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToNext()) {
				String name = cursor.getString(0);
				cursor.close();
				return name;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			dbManager.closeDatabase();
		}
		return null;
	}
	
	/**
	 * Reads the chat's USERS id list (the last row wins if several match) and then loads ID and
	 * NAME for those ids from G_USERINFO. Returns null on error.
	 */
	public ArrayList<User> getMsgChatUsers(String chatid){
		try {
			String sql = "SELECT USERS FROM MSG_CHAT WHERE CHAT_ID = ?";
			SQLiteDatabase db = dbManager.openDatabase();
			String[] args = {chatid};
			Cursor cursor = db.rawQuery(sql, args);
			ArrayList<User> list = new ArrayList<User>();
			String usersId = "";//用户id字符串
			while (cursor.moveToNext()) {
				usersId = cursor.getString(0);
			}
			cursor.close();
			String[] idArgs = splitIds(usersId);
			String sql2 = "SELECT ID, NAME FROM G_USERINFO WHERE ID IN ( " + placeholders(idArgs.length) + " )";
			cursor = db.rawQuery(sql2, idArgs);
			while (cursor.moveToNext()) {
				User user = new User();
				user.setId(cursor.getLong(0));
				user.setName(cursor.getString(1));
				list.add(user);
			}
			cursor.close();
			return  list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return null;
	}
}
