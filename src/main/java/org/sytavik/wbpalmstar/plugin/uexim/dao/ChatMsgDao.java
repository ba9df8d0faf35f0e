/*
 * Keeps a per-receiver table of chat messages in a local SQLite database and turns ChatMsg objects
 * into rows and back. Each public method opens a database handle from the helper, runs one insert,
 * update, delete or query, and closes the handle in a finally block, so no connection is held
 * between calls. Writes copy ChatMsg fields into ContentValues, with extra columns only for type
 * values 3, 4 and 5. Queries build ChatMsg lists through readCursorData. A delete-all also sends a
 * broadcast carrying the receiver so other components can react.
 */
package org.sytavik.wbpalmstar.plugin.uexim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.plugin.uexim.bean.ChatMsg;

/** 用户默认使用的消息的Dao. */
public class ChatMsgDao {
	/**
	 * TAG {@link String}
	 */
	public final static String TAG = "ChatMsgDao";

	/**
	 * dbHelper {@link ChatMsgDbHelper}
	 */
	private ChatMsgDbHelper dbHelper;

	/**
	 * ctx {@link Context}
	 */
	private Context ctx;

	/**
	 * the constructor of {@link ChatMsgDao}
	 * 
	 * @param ctx
	 *            {@link Context}
	 * @param receiver
	 *            {@link String}
	 */
	public ChatMsgDao(Context ctx, String receiver) {
		super();
		// One helper per receiver, so every query and write in this object goes to the table the
		// helper names for that receiver.
		dbHelper = new ChatMsgDbHelper(ctx, receiver);
		// The context is used only to send the delete-all broadcast.
		this.ctx = ctx;
	}

	/**
	 * 添加一条消息的本地记录，若_id已存在则更新该记录
	 * 
	 * @param msg
	 *            {@link ChatMsg}
	 * @return String: 成功时返回插入的行id（或更新的消息id），失败时返回null
	 */
	public String addMsgRecord(ChatMsg msg) {
		// Stays -1 unless the insert succeeds; the fallback update returns the message's own id.
		long rid = -1;
		// Stays null for a null msg, for an SQLException, and for a failed insert whose fallback
		// update matched no row.
		String resultCode = null;

		if (msg != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Runs the helper's table-creation statement before each insert; if it throws an
				// SQLException, the insert is skipped and the method returns null.
				db.execSQL(dbHelper.getCreateTableSQL());
				ContentValues cv = new ContentValues();
				// The message id goes into _id, so saving a message whose id is already stored
				// makes the insert fail, and the update branch below takes over.
				cv.put("_id", msg.getMsgId());
				cv.put("content",
						msg.getContent());
				cv.put("create_time",
						msg.getCreateTime());
				cv.put("is_send_message",
						msg.isSendMsg() ? 1 : 0);
				cv.put("type", msg.getType());
				cv.put("send_state",
						msg.getSendState());
				cv.put("msgStatus",
						msg.getMsgStatus());
				cv.put("voiceStatus",
						msg.getVoiceStatus());
				cv.put("serverUrl",
						msg.getServerUrl());
				cv.put("fileStatus",
						msg.getFileStatus());
				cv.put("chatName", msg.getChatName());
				// Only types 3, 4 and 5 write their extra columns; for any other type those
				// columns are left out of the row.
				switch (msg.getType()) {
				case 3:
					cv.put("duration",
							msg.getDuration());
					break;
				case 4:
					cv.put("longitude",
							msg.getLongitude());
					cv.put("latitude",
							msg.getLatitude());
					break;
				case 5:
					cv.put("bizcard_uid",
							msg.getBizCardUid());
					break;
				}
				// SQLiteDatabase.insert catches its own constraint errors and returns -1 instead
				// of throwing, which is what lets the duplicate-id case reach the update below.
				rid = db.insert(dbHelper.getTableName(), null, cv);
				// 如果存在相同的_id，则去更新
				if (rid == -1 && updateChatMsgById(msg) > 0) {
					// The update leaves msgStatus, voiceStatus and chatName as already stored.
					resultCode = msg.getMsgId();
				}
			} catch (SQLException e) {
				BDebug.e(TAG, "addMsgRecord() Exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		// A successful insert overrides resultCode with the row id, e.g. rid 57 returns "57"; when
		// the insert fails, the update path has already set resultCode to the message id.
		if (rid != -1) {// 返回结果
			resultCode = String.valueOf(rid);
		}

		return resultCode;
	}

	/**
	 * 根据messageId更新消息内容
	 * 
	 * @param msg
	 * @return 更新的行数，失败时返回-1
	 */
	public int updateChatMsgById(ChatMsg msg) {
		SQLiteDatabase db = null;
		// -1 means the message or its id was null, or an SQLException occurred; 0 means no row had
		// that _id.
		int rows = -1;
		if (msg != null && msg.getMsgId() != null) {
			try {
				db = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues();
				cv.put("content",
						msg.getContent());
				cv.put("create_time",
						msg.getCreateTime());
				cv.put("is_send_message",
						msg.isSendMsg() ? 1 : 0);
				cv.put("type", msg.getType());
				cv.put("send_state",
						msg.getSendState());
				cv.put("serverUrl",
						msg.getServerUrl());
				cv.put("fileStatus",
						msg.getFileStatus());
				// A row whose type changes to one outside 3 to 5 keeps its old duration,
				// coordinates or card id, because those columns are written only for the matching
				// type.
				switch (msg.getType()) {
				case 3:
					cv.put("duration",
							msg.getDuration());
					break;
				case 4:
					cv.put("longitude",
							msg.getLongitude());
					cv.put("latitude",
							msg.getLatitude());
					break;
				case 5:
					cv.put("bizcard_uid",
							msg.getBizCardUid());
					break;
				}
				// Rewrites every column set above on the row whose _id equals the message id.
				rows = db.update(dbHelper.getTableName(), cv, whereClause,
						new String[] { msg.getMsgId() });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return rows;
	}

	/**
	 * 删除本地消息记录
	 * 
	 * @param messageId
	 * @return
	 */
	public boolean deleteMsgRecordById(String messageId) {
		boolean result = false;
		if (messageId != null) {
			SQLiteDatabase db = null;
			// Stays 0 if the delete throws, so an exception reports false just like a missing id.
			int rows = 0;
			try {
				db = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				rows = db.delete(dbHelper.getTableName(), whereClause,
						new String[] { messageId });
			} catch (SQLException e) {
				BDebug.e(TAG,
						"deleteMsgRecordById() Exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			result = rows > 0 ? true : false;
		}
		return result;
	}

	/**
	 * 删除名下的所有消息记录
	 * 
	 * @return
	 */
	public boolean deleteAllMsgRecords() {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// With no where clause every row in this receiver's table is removed; result becomes
			// true even when the table was already empty.
			db.delete(dbHelper.getTableName(), null, null);
			result = true;
		} catch (SQLException e) {
			BDebug.e(TAG,
					"deleteAllMsgRecords() Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			// Sent from finally, so the broadcast goes out even when the delete threw and the
			// method returns false.
			sendDeleteAllMsgBroadCast(dbHelper.getReceiver());
		}

		return result;
	}

	/**
	 * 删除用户名下的所有消息后发送广播
	 * 
	 * @param receiver
	 */
	private void sendDeleteAllMsgBroadCast(String receiver) {
		// The broadcast action is fixed, and the receiver string goes in the "imid" extra so
		// listeners can tell whose messages were cleared.
		Intent intent = new Intent(
				"com.zywx.xmpp.intent.MESSAGE_DELETE");
		intent.putExtra("imid", receiver);
		ctx.sendBroadcast(intent);

	}

	/**
	 * 设置指定消息的发送状态
	 * 
	 * @param msgId
	 * @param sendState
	 * @return
	 */
	public boolean updateChatMsgSendStateById(String msgId, int sendState) {
		boolean result = false;
		// Null and empty ids return false without opening the database; the same guard appears in
		// the other id-based setters.
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase db = null;
			int rows = 0;
			try {
				db = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(1);
				cv.put("send_state", sendState);
				rows = db.update(dbHelper.getTableName(), cv, whereClause,
						new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,
						"updateChatMsgSendStateById() Exception:"
								+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			if (rows > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 设置指定消息的发送时间
	 * 
	 * @param msgId
	 * @return
	 */
	public boolean updateChatMsgSendTimeById(String msgId, long sendTime) {
		boolean result = false;
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase db = null;
			int rows = 0;
			try {
				db = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(1);
				// Only create_time is replaced; the row keeps its other columns.
				cv.put("create_time", sendTime);
				rows = db.update(dbHelper.getTableName(), cv, whereClause,
						new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,
						"updateChatMsgSendTimeById() Exception:"
								+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			if (rows > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 设置指定消息的发送时间、发送状态及服务器地址
	 * 
	 * @param msgId
	 * @return
	 */
	public boolean updateChatMsgTimeAndStateAndserverUrlById(String msgId,
			int sendState, long sendTime, String serverUrl) {
		boolean result = false;
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase db = null;
			int rows = 0;
			try {
				db = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(2);
				cv.put("create_time", sendTime);
				// All three values are written in one update, so the row's time, state and URL
				// change together or not at all.
				cv.put("send_state", sendState);
				cv.put("serverUrl", serverUrl);
				rows = db.update(dbHelper.getTableName(), cv, whereClause,
						new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,
						"updateChatMsgTimeAndStateById() Exception:"
								+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			if (rows > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取指定id之前的最新的count条消息
	 */
	public List<ChatMsg> getRecentChatMsgList(String msgId, int count) {
		List<ChatMsg> msgList = null;
		// Parsed before any guard, so a null or non-numeric id throws out of this method rather
		// than returning null.
		long idValue = Long.parseLong(msgId);
		// A zero or negative id or count skips the query and returns null, not an empty list.
		if (idValue > 0 && count > 0) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();
				// For msgId "120" and count 20, the subquery picks the 20 ids below 120 with the
				// latest create_time; the outer select has no ORDER BY, so the list order is
				// whatever SQLite returns.
				String sql = "SELECT * FROM " + dbHelper.getTableName()
						+ " WHERE  _id in ( SELECT " + "_id"
						+ " FROM " + dbHelper.getTableName() + " WHERE "
						+ "_id" + " < " + idValue + " ORDER BY "
						+ "create_time"
						+ " desc  LIMIT " + count + ")";
				// The id and count are joined into the SQL text, so the selection arguments are
				// empty.
				cursor = db.rawQuery(sql, new String[] {});
				msgList = readCursorData(cursor);
			} catch (SQLException e) {
				BDebug.e(
						TAG,
						"getRecentChatMsgList()--->Exception:"
								+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}

		return msgList;
	}

	/**
	 * 返回最新的count条记录
	 * 
	 * @param count
	 * @return
	 */
	public List<ChatMsg> getRecentChatMsgList(int count) {
		List<ChatMsg> msgList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			// There is no guard on count here; SQLite treats a negative LIMIT as no limit, so -1
			// returns every row and 0 returns none.
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE  _id in ( SELECT " + "_id"
					+ " FROM " + dbHelper.getTableName() + " ORDER BY "
					+ "create_time" + " desc  LIMIT "
					+ count + ")";
			cursor = db.rawQuery(sql, new String[] {});
			msgList = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG, "getRecentChatMsgList()--->Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return msgList;
	}

	/**
	 * 返回在指定时间点（不包括此时间点）之前的最新count条消息
	 * 
	 * @param startTime
	 *            {@link long}
	 * @param count
	 *            {@link int}
	 * @return List<ChatMsg> 消息列表
	 */
	public List<ChatMsg> getRecentChatMsgList(long startTime, int count) {
		List<ChatMsg> msgList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			// The time comparison is strict: for startTime 1000, a message with create_time 1000
			// is left out, and the 999 one is kept.
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE  _id in ( SELECT " + "_id"
					+ " FROM " + dbHelper.getTableName() + " WHERE "
					+ "create_time" + " < "
					+ startTime + " ORDER BY "
					+ "create_time" + " desc LIMIT "
					+ count + ")";
			cursor = db.rawQuery(sql, new String[] {});
			msgList = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG, "getRecentChatMsgList()--->Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return msgList;
	}

	/**
	 * 获取所有的消息记录
	 */
	public List<ChatMsg> getAllChatMsgList() {
		List<ChatMsg> msgList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName();
			cursor = db.rawQuery(sql, new String[] {});
			msgList = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,
					"getAllChatMsgList()--->Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return msgList;
	}

	/**
	 * 读取游标中的数据
	 * 
	 * @param cursor
	 * @return
	 */
	private List<ChatMsg> readCursorData(Cursor cursor) {
		// Always returns a list, empty for a null or empty cursor, so a null result from a caller
		// means the query failed or was skipped.
		List<ChatMsg> msgList = new ArrayList<ChatMsg>();
		if (cursor != null) {
			// Indexes are looked up once per cursor, not per row; every caller selects *, so each
			// column named here is present.
			int idIdx = cursor.getColumnIndex("_id");
			int contentIdx = cursor
					.getColumnIndex("content");
			int createTimeIdx = cursor
					.getColumnIndex("create_time");
			int typeIdx = cursor
					.getColumnIndex("type");
			int isSendMsgIdx = cursor
					.getColumnIndex("is_send_message");
			int longitudeIdx = cursor
					.getColumnIndex("longitude");
			int latitudeIdx = cursor
					.getColumnIndex("latitude");
			int durationIdx = cursor
					.getColumnIndex("duration");
			int sendStateIdx = cursor
					.getColumnIndex("send_state");
			int bizUidIdx = cursor
					.getColumnIndex("bizcard_uid");
			int msgStatusIdx = cursor
					.getColumnIndex("msgStatus");
			int voiceStatusIdx = cursor
					.getColumnIndex("voiceStatus");
			int serverUrlIdx = cursor
					.getColumnIndex("serverUrl");
			int fileStatusIdx = cursor
					.getColumnIndex("fileStatus");
			int chatNameIdx = cursor
					.getColumnIndex("chatName");

			// moveToNext starts from before the first row, so no moveToFirst call is needed and an
			// empty cursor yields no messages.
			while (cursor.moveToNext()) {
				ChatMsg msg = new ChatMsg();
				msg.setMsgId(cursor.getString(idIdx));
				msg.setContent(cursor.getString(contentIdx));
				msg.setCreateTime(cursor.getLong(createTimeIdx));
				msg.setSendMsg(cursor.getInt(isSendMsgIdx) == 1 ? true : false);
				msg.setCreateTime(cursor.getLong(createTimeIdx));
				msg.setSendState(cursor.getInt(sendStateIdx));
				msg.setMsgStatus(cursor.getInt(msgStatusIdx));// 读取记录的已读状态
				msg.setVoiceStatus(cursor.getInt(voiceStatusIdx));// 读取记录的语音已读状态
				int type = cursor.getInt(typeIdx);
				msg.setType(type);

				msg.setServerUrl(cursor.getString(serverUrlIdx));
				msg.setFileStatus(cursor.getInt(fileStatusIdx));
				msg.setChatName(cursor.getString(chatNameIdx));
				// Fields for types other than 3, 4 and 5 keep whatever a new ChatMsg holds by
				// default.
				switch (type) {
				case 3:
					msg.setDuration(cursor.getInt(durationIdx));
					break;
				case 4:
					msg.setLongitude(cursor.getDouble(longitudeIdx));
					msg.setLatitude(cursor.getDouble(latitudeIdx));
					break;
				case 5:
					msg.setBizCardUid(cursor.getString(bizUidIdx));
				}
				msgList.add(msg);
			}
		}
		return msgList;
	}

	/**
	 * 返回在指定时间点（不包括此时间点）之前的全部消息
	 * 
	 * @param startTime
	 *            {@link long}
	 * @return List<ChatMsg> 消息列表
	 */
	public List<ChatMsg> getRecentChatMsgList(long startTime) {
		List<ChatMsg> msgList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			// With no LIMIT, the subquery's ORDER BY limits nothing, so every message older than
			// startTime is returned.
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE  _id in ( SELECT " + "_id"
					+ " FROM " + dbHelper.getTableName() + " WHERE "
					+ "create_time" + " < "
					+ startTime + " ORDER BY "
					+ "create_time" + " desc)";
			cursor = db.rawQuery(sql, new String[] {});
			msgList = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG, "getRecentChatMsgList()--->Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return msgList;
	}

	/**
	 * 设置文本消息已读，rowId为null时全部设为已读
	 */
	public void markMsgRead(String rowId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String whereClause = "_id" + "=?";
			ContentValues cv = new ContentValues();
			cv.put("msgStatus", 2);
			// A null rowId sets msgStatus to 2 on every row in the table; any other value updates
			// only the matching _id.
			if (rowId == null) {
				db.update(dbHelper.getTableName(), cv, null, null);
			} else {
				db.update(dbHelper.getTableName(), cv, whereClause,
						new String[] { rowId });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/** 获取未读文本消息的总数 */
	public int getUnreadMsgCount() {
		SQLiteDatabase db = null;
		int count = 0;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName() + " WHERE "
					+ "msgStatus" + " = 1";
			cursor = db.rawQuery(sql, new String[]{});
			// Only rows whose msgStatus is exactly 1 are counted; any exception, including a null
			// cursor, leaves the count at 0.
			count = cursor.getCount();
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return count;
	}

	/** 设置音频已读 */
	public void markVoiceRead(String rowId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String whereClause = "_id" + "=?";
			ContentValues cv = new ContentValues();
			cv.put("voiceStatus", 2);
			// Sets voiceStatus to 2 for one row; unlike markMsgRead there is no branch for a null
			// rowId.
			db.update(dbHelper.getTableName(), cv, whereClause,
					new String[] { rowId });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除单条消息记录
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean deleteRecordById(String rowId) {
		long count = -1;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String whereClause = "_id" + "=?";
			count = db.delete(dbHelper.getTableName(), whereClause,
					new String[] { rowId });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// False covers an SQLException, which leaves count at -1, as well as an id that matched
		// nothing.
		return count > 0 ? true : false;
	}

	/**
	 * 根据消息id获取单条消息记录
	 * 
	 * @return 未找到时返回null
	 */
	public ChatMsg getChatMsgById(String msgId) {
		List<ChatMsg> msgList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE " + "_id" + " =?";
			// The id is bound as a parameter here rather than joined into the SQL.
			cursor = db.rawQuery(sql,new String[] { msgId } );
			msgList = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG, "getChatMsgById()--->Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Null is returned both when the query threw and when no row had this id; otherwise the
		// first row read is returned.
		if (msgList == null || msgList.isEmpty()) {
			return null;
		}
		return msgList.get(0);
	}


	/**
	 * Returns up to cont messages older than startTime whose content matches the LIKE pattern,
	 * using the same select-ids-then-rows query shape as getRecentChatMsgList, and null if an
	 * SQLException occurs.
	 */
	public List<ChatMsg> getChatMsgByContent(long startTime, String content, int cont) {
		List<ChatMsg> msgList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE _id in ( SELECT " + "_id"
					+ " FROM " + dbHelper.getTableName() + " WHERE "
					+ "content" + " LIKE ?"
					+ " AND "
					+ "create_time" + " < "
					+ startTime + " ORDER BY "
					+ "create_time" + " DESC "
					+ "LIMIT "
					+ cont + ")";
			// The content is bound as the whole LIKE pattern, so callers must add their own % or _
			// wildcards; "hello" alone matches only content equal to it, ignoring ASCII case.
			cursor = db.rawQuery(sql, new String[] { content });
			msgList = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG, "getChatMsgByContent()--->Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return msgList;
	}

	/**
	 * 更新消息的文件状态
	 * 
	 * @param msgId
	 * @param state
	 * @return
	 */
	public boolean updateChatMsgFileStateById(String msgId, int state) {
		boolean result = false;
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase db = null;
			int rows = 0;
			try {
				db = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(1);
				// Only fileStatus changes; true means exactly this id matched at least one row.
				cv.put("fileStatus", state);
				rows = db.update(dbHelper.getTableName(), cv, whereClause,
						new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(
						TAG,
						"updateChatMsgFileStateById() Exception:"
								+ e.getMessage());
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			if (rows > 0) {
				result = true;
			}
		}
		return result;
	}
}
