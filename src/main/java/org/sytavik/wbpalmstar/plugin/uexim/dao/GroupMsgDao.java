/*
 * Stores the messages of one group chat in a SQLite table named by GroupMsgDbHelper, turning
 * GroupMsg beans into rows and rows back into beans. Each method that opens the database closes it
 * in a finally block, so no connection is kept between calls. Writes find a row by its "_id"
 * column, and addGroupMsg falls back to updateGroupMsgById when the insert reports -1. Reads build
 * raw SQL and pass the cursor to readCursorData, which adds extra fields only for message types 3,
 * 4 and 5. A caught SQLException turns into a null, -1, false or 0 result, and deleteAllGroupMsg
 * also sends a broadcast through the stored context.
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
import org.sytavik.wbpalmstar.plugin.uexim.bean.GroupMsg;

public class GroupMsgDao {
	
	public static final String TAG="GroupMsgDao";
	
	/**
	 * Built from the chat name given to the constructor; every table name and the group name for
	 * the delete broadcast come from this helper.
	 */
	private GroupMsgDbHelper dbHelper = null;

	public GroupMsgDao(Context context, String chatName) {
		dbHelper = new GroupMsgDbHelper(context, chatName);
		// The context is kept only so sendDeleteAllMsgBroadCast can send its intent later.
		ctx=context;
	}

	/**
	 * Returns the row id from insert as a string, or the bean's own msgId when the insert fails
	 * but the update fallback changes a row, or null for a null bean, a failed fallback or an
	 * SQLException.
	 */
	public String addGroupMsg(GroupMsg groupMsg) {
		String msgId = null;
		if (groupMsg == null){
			return msgId;
		}
		SQLiteDatabase sqLiteDatabase = null;
		long id = -1;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			// Runs the helper's create-table statement before every insert; if it throws, the
			// insert is skipped, id stays -1 and the method returns null.
			sqLiteDatabase.execSQL(dbHelper.getCreateTableSQL());
			ContentValues cv = new ContentValues();
			cv.put("_id", groupMsg.getMsgId());
			cv.put("sender", groupMsg.getSender());
			cv.put("content", groupMsg.getContent());
			cv.put("create_time", groupMsg.getCreateTime());
			// The boolean is stored as 1 or 0, and readCursorData maps only 1 back to true.
			cv.put("is_send_message", groupMsg.isSendMsg()? 1: 0);
			cv.put("type", groupMsg.getType());
			cv.put("send_state", groupMsg.getSendState());
			cv.put("msgStatus", groupMsg.getMsgStatus());
			cv.put("voiceStatus", groupMsg.getVoiceStatus());
			cv.put("serverUrl", groupMsg.getServerUrl());
			cv.put("fileStatus", groupMsg.getFileStatus());
			cv.put("chatName", groupMsg.getRoomName());
			
			// Only types 3, 4 and 5 carry extra columns; for any other type those columns are left
			// out of the row, and readCursorData reads them back under the same three types.
			int type = groupMsg.getType();
			switch(type){
				case 3:
					cv.put("duration", groupMsg.getDuration());
				break;
				case 4:			
					  cv.put("longitude", groupMsg.getLongitude());
					  cv.put("latitude", groupMsg.getLatitude());
					break;
				case 5:
					cv.put("bizcard_uid", groupMsg.getBizCardUid());
					break;
				default:
					break;
				}			
			
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, which is
			// what leads to the update fallback below.
			id = sqLiteDatabase.insert(dbHelper.getTableName(), null, cv);
			// When the insert gives -1 the same bean is written through updateGroupMsgById, and
			// its msgId is returned only if at least one row changed.
			if (id == -1 && updateGroupMsgById(groupMsg) > 0) {
				msgId = groupMsg.getMsgId();
			}
		} catch (SQLException e) {
			BDebug.e(TAG,"addGroupMsg() Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		// A successful insert overrides msgId with the row id, for example 12 becomes "12"; with
		// -1 the fallback result or null stays.
		if (id != -1) {
			msgId = String.valueOf(id);
		}
		return msgId;
	}

	/**
	 * Returns the number of rows changed, 0 when no row has that _id, and -1 for a null bean, a
	 * null msgId or an SQLException.
	 */
	public int updateGroupMsgById(GroupMsg groupMsg) {
		int num = -1;
		if(groupMsg == null || groupMsg.getMsgId() == null){
			return num;
		}
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			String whereClause = "_id=?";
			ContentValues cv = new ContentValues();
			// msgStatus, voiceStatus, serverUrl, fileStatus and chatName are not written here, so
			// a matched row keeps its stored values for them.
			cv.put("sender", groupMsg.getSender());
			cv.put("content", groupMsg.getContent());
			cv.put("create_time", groupMsg.getCreateTime());
			cv.put("is_send_message", groupMsg.isSendMsg()?1:0);
			cv.put("type", groupMsg.getType());
			cv.put("send_state", groupMsg.getSendState());
			// Type-specific columns are rewritten only for types 3, 4 and 5; for other types they
			// keep whatever the row already holds.
			int type = groupMsg.getType();
			switch(type){
			case 3:
				cv.put("duration", groupMsg.getDuration());
			break;
			case 4:			
				  cv.put("longitude", groupMsg.getLongitude());
				  cv.put("latitude", groupMsg.getLatitude());
				break;
			case 5:
				cv.put("bizcard_uid", groupMsg.getBizCardUid());
				break;
			default:
				break;
			}			
			num = sqLiteDatabase.update(dbHelper.getTableName(), cv, whereClause,
					new String[] { groupMsg.getMsgId() });
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		return num;
	}

	/**
	 * Returns true only when at least one row was deleted; a null id or an SQLException leaves the
	 * count at 0 and gives false.
	 */
	public boolean deleteGroupMsgById(String msgId) {
		boolean isSuc = true;
		if (msgId != null) {
			SQLiteDatabase sqLiteDatabase = null;
			int effectedRow = 0;
			try {
				sqLiteDatabase = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				effectedRow = sqLiteDatabase.delete(dbHelper.getTableName(),
						whereClause, new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,"deleteGroupMsgById() Exception:"+e.getMessage());
				e.printStackTrace();
			}finally{
				if(sqLiteDatabase!=null){
					sqLiteDatabase.close();
				}
			}
			if (effectedRow <= 0) {
				isSuc = false;
			}
		} else {
			isSuc = false;
		}
		return isSuc;
	}
	
	/**
	 * Returns true once the delete ran without an SQLException, even if the table was already
	 * empty.
	 */
	public boolean deleteAllGroupMsg() {
		boolean isSuc =false;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			sqLiteDatabase.delete(dbHelper.getTableName(), null, null);
			isSuc = true;
		} catch (SQLException e) {
			BDebug.e(TAG,"deleteAllGroupMsg() Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
			// Sits in the finally block, so the broadcast goes out even when the delete threw.
			sendDeleteAllMsgBroadCast(dbHelper.getGroupName());
		}
		return isSuc;
	}
	
	//发送广播，通知群聊消息已全部删除
	private Context ctx;
	/**
	 * Puts the helper's group name in the "imid" extra, so receivers of this action can tell which
	 * group was cleared.
	 */
	private void sendDeleteAllMsgBroadCast(String sourceJid) {
		Intent intent = new Intent();
		intent.setAction("com.zywx.xmpp.intent.GROUP_MESSAGE_DELETE");
		intent.putExtra("imid", sourceJid);
		ctx.sendBroadcast(intent);
	}
	

	/**
	 * A null or empty id gives false without opening the database; otherwise true only when at
	 * least one row's send_state changed.
	 */
	public boolean updateGroupMsgSendStateById(String msgId, int sendState) {
		boolean isSuc = true;
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase sqLiteDatabase = null;
			int effectedNum = 0;
			try {
				sqLiteDatabase = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(1);
				cv.put("send_state", sendState);

				effectedNum = sqLiteDatabase.update(dbHelper.getTableName(),
						cv, whereClause, new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,"updateGroupMsgSendStateById() Exception:"+e.getMessage());
				e.printStackTrace();
			}finally{
				if(sqLiteDatabase!=null){
					sqLiteDatabase.close();
				}
			}
			if (effectedNum <= 0) {
				isSuc = false;
			}
		} else {
			isSuc = false;
		}
		return isSuc;
	}

	/**
	 * Same pattern as the send-state update, but rewrites create_time; false for a null or empty
	 * id or when no row matched.
	 */
	public boolean updateGroupMsgSendTimeById(String msgId, long sendTime) {
		boolean isSuc = true;
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase sqLiteDatabase = null;
			int effectedNum = 0;
			try {
				sqLiteDatabase = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(1);
				cv.put("create_time", sendTime);

				effectedNum = sqLiteDatabase.update(dbHelper.getTableName(),
						cv, whereClause, new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,"updateGroupMsgSendTimeById() Exception:"+e.getMessage());
				e.printStackTrace();
			}finally{
				if(sqLiteDatabase!=null){
					sqLiteDatabase.close();
				}
			}
			if (effectedNum <= 0) {
				isSuc = false;
			}
		} else {
			isSuc = false;
		}
		return isSuc;
	}
	
	/*
	 *更新聊天消息发送时间。状态和下载URL
	 */
	public boolean updateGroupMsgTimeAndStateAndserverUrlById(String msgId, int sendState,long sendTime,String serverUrl) {
		boolean isSuc = true;
		// Writes create_time, send_state and serverUrl in one update, so the three change together
		// or not at all for that row.
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase sqLiteDatabase = null;
			int effectedNum = 0;
			try {
				sqLiteDatabase = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(2);
				cv.put("create_time", sendTime);
				cv.put("send_state", sendState);
				cv.put("serverUrl", serverUrl);

				effectedNum = sqLiteDatabase.update(dbHelper.getTableName(),
						cv, whereClause, new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,"updateGroupMsgTimeAndStateAndserverUrlById() Exception:"+e.getMessage());
				e.printStackTrace();
			}finally{
				if(sqLiteDatabase!=null){
					sqLiteDatabase.close();
				}
			}
			if (effectedNum <= 0) {
				isSuc = false;
			}
		} else {
			isSuc = false;
		}
		return isSuc;
	}
	
	/**
	 * msgId must parse as a long; a null or non-numeric value throws NumberFormatException, which
	 * the SQLException handler below does not catch.
	 */
	public List<GroupMsg> getRecentGroupMsgList(String msgId, int size) {
		List<GroupMsg> groupMsgs = null;
		long id=Long.parseLong(msgId);
		// Returns null, not an empty list, when the id or size is zero or negative, so callers
		// must handle both.
		if (id <= 0 || size <= 0) {
			return groupMsgs;
		}
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = dbHelper.getReadableDatabase();
			// Example: msgId "100", size 20 picks at most 20 rows with _id below 100, chosen by
			// latest create_time; the outer SELECT has no ORDER BY, so the order of the returned
			// list is not fixed by this query.
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE  _id in"
					+ " ( SELECT _id FROM "+ dbHelper.getTableName() 
					+ " WHERE _id < "+ id + " ORDER BY create_time desc "
					+ " LIMIT " + size + ")";
			cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
			groupMsgs = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,"getRecentGroupMsgList()--->Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		return groupMsgs;
	}
	
	/**
	 * 获取最近的size条聊天消息
	 */
	public List<GroupMsg> getRecentGroupMsgList(int size) {
		List<GroupMsg> groupMsgs = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = dbHelper.getReadableDatabase();
			// size is not checked: LIMIT 0 gives an empty list, and in SQLite a negative LIMIT
			// means no limit, so every row comes back.
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE  _id in"
					+ " ( SELECT _id FROM "+ dbHelper.getTableName() 
					+ " ORDER BY create_time desc " + " LIMIT " + size + ")";	
			cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
			groupMsgs = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,"getRecentGroupMsgList()--->Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		return groupMsgs;
	}
	
	/**
	 * Returns every row with no ORDER BY; an empty table gives an empty list, and null comes back
	 * only after an SQLException.
	 */
	public List<GroupMsg> getAllGroupMsgList() {
		List<GroupMsg> groupMsgs = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName();
			cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
			groupMsgs = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,"getAllGroupMsgList()--->Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		return groupMsgs;
	}
	
	/**
	 * Always returns a non-null list, empty for a null cursor or no rows; column indexes are
	 * looked up once before the loop and reused for each row.
	 */
	private List<GroupMsg> readCursorData(Cursor cursor) {
		        List<GroupMsg> groupMsgs = new ArrayList<GroupMsg>();
				if(cursor!=null){
					int idIndex = cursor.getColumnIndex("_id");
					int senderIndex = cursor.getColumnIndex("sender");
					int contentIndex = cursor.getColumnIndex("content");
					int createTimeIndex = cursor.getColumnIndex("create_time");
					int typeIndex = cursor.getColumnIndex("type");
					int isSendMsgIndex = cursor.getColumnIndex("is_send_message");
					int longitudeIndex = cursor.getColumnIndex("longitude");
					int latitudeIndex = cursor.getColumnIndex("latitude");	
					int durationIndex = cursor.getColumnIndex("duration");	
					int sendStateIndex = cursor.getColumnIndex("send_state");
					int bizcardUidIndex = cursor.getColumnIndex("bizcard_uid");
					int msgStatusIndex = cursor.getColumnIndex("msgStatus");
					int voiceStatusIndex = cursor.getColumnIndex("voiceStatus");
					int serverUrlIndex = cursor.getColumnIndex("serverUrl");
					int fileStatusIndex = cursor.getColumnIndex("fileStatus");
					int groupRoomName = cursor.getColumnIndex("chatName");
					
					while (cursor.moveToNext()) {
						GroupMsg groupMsg = new GroupMsg();
						groupMsg.setMsgId(cursor.getString(idIndex));
						groupMsg.setSender(cursor.getString(senderIndex));
						groupMsg.setContent(cursor.getString(contentIndex));
						groupMsg.setCreateTime(cursor.getLong(createTimeIndex));
						// Only a stored 1 gives true; 0 or any other value gives false.
						groupMsg.setSendMsg(cursor.getInt(isSendMsgIndex)==1?true:false);
						groupMsg.setCreateTime(cursor.getLong(createTimeIndex));
						groupMsg.setSendState(cursor.getInt(sendStateIndex));
						groupMsg.setMsgStatus(cursor.getInt(msgStatusIndex));
						groupMsg.setVoiceStatus(cursor.getInt(voiceStatusIndex));
						groupMsg.setServerUrl(cursor.getString(serverUrlIndex));
						groupMsg.setFileStatus(cursor.getInt(fileStatusIndex));
						int type=cursor.getInt(typeIndex);			
						groupMsg.setType(type);
						groupMsg.setRoomName(cursor.getString(groupRoomName));
						
						// Duration, coordinates and card uid are read only for types 3, 4 and 5;
						// other types leave those bean fields at their defaults.
						switch(groupMsg.getType()){
						case 3:
							groupMsg.setDuration(cursor.getInt(durationIndex));
						   break;
						case 4:
							groupMsg.setLongitude(cursor.getDouble(longitudeIndex));
							groupMsg.setLatitude(cursor.getDouble(latitudeIndex));
							break;
						case 5:
							groupMsg.setBizCardUid(cursor.getString(bizcardUidIndex));
							break;
						default:
							break;
						}							

						groupMsgs.add(groupMsg);

					}
				}	
						
		return groupMsgs;
	}

	/**
	 * Example: time 5000, size 10 returns at most 10 rows whose create_time is below 5000, picked
	 * by latest create_time.
	 */
	public List<GroupMsg> getRecentGroupMsgList(long time, int size) {
		List<GroupMsg> groupMsgs = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE  _id in" + " ( SELECT _id FROM "
					+ dbHelper.getTableName() + " WHERE create_time < " + time
					+ " ORDER BY create_time desc" + " LIMIT " + size + ")";
			cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
			groupMsgs = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,"getRecentChatMsgList()--->Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		return groupMsgs;
	}
	
	/**
	 * The subquery has no LIMIT, so its ORDER BY does not change which rows match: all rows with
	 * create_time below time come back, in no order fixed by this query.
	 */
	public List<GroupMsg> getRecentGroupMsgList(long time){
		List<GroupMsg> groupMsgs = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE  _id in" + " ( SELECT _id FROM "
					+ dbHelper.getTableName() + " WHERE create_time < " + time
					+ " ORDER BY create_time desc)";
			cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
			groupMsgs = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,"getRecentChatMsgList()--->Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		return groupMsgs;
	}
	
	/*
	 * 删除群聊消息
	 */
	public boolean deleteRecordById(String msgid) {
		// Holds the deleted-row count, so the result is true only when at least one row was
		// removed; an SQLException leaves -1 and gives false.
		long msgId = -1;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			String whereClause = "_id=?";
			msgId = sqLiteDatabase.delete(dbHelper.getTableName(), whereClause, new String []{msgid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		if (msgId <= 0)
			return false;
		return true;
	}
	
	/*
	 *获取未读聊天消息数量
	 */
	
	public int getUnreadMsgCount(){
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		int count = 0;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			// Counts rows with msgStatus 1 by fetching them all and reading the cursor's row
			// count; an SQLException leaves 0.
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE msgStatus = 1";
			cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
			count = cursor.getCount();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}
		return count;
	}
	
	/*
	 * 更新聊天消息状态为已读
	 */
	public void markMsgRead(String msgid){
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			String whereClause = "_id=?";
			ContentValues cv = new ContentValues();
			cv.put("msgStatus", 2);
			// A null msgid updates every row in the table, marking the whole chat as read with
			// msgStatus 2.
			if(msgid==null){
				sqLiteDatabase.update(dbHelper.getTableName(), cv, null, null);
			}else{
				sqLiteDatabase.update(dbHelper.getTableName(), cv, whereClause, new String[]{msgid});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
	}
	
	/*
	 * 修改声音的收听状态
	 */
	public void markVoiceRead(String msgid){
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			String whereClause = "_id=?";
			ContentValues cv = new ContentValues();
			// Sets voiceStatus to 2; the update count is not checked, so an id with no matching
			// row passes silently.
			cv.put("voiceStatus", 2);
			sqLiteDatabase.update(dbHelper.getTableName(), cv, whereClause, new String[]{msgid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
	}
	
	/**
	 * 根据消息id查找
	 */
	public GroupMsg getGroupMsgById(String msgId) {
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		List<GroupMsg> groupMsgs = null;
		try {
			sqLiteDatabase = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " + dbHelper.getTableName()
					+ " WHERE _id =?";
			cursor = sqLiteDatabase.rawQuery(sql, new String[]{msgId});
			groupMsgs = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,"getChatMsgById()--->Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqLiteDatabase!=null){
				sqLiteDatabase.close();
			}
		}
		// Returns null both when no row has that id and after an SQLException; otherwise the first
		// row read.
		if (groupMsgs == null || groupMsgs.isEmpty()) {
			return null;
		}
		return groupMsgs.get(0);
	}

	public List<GroupMsg> getGroupMsgByContent(long time,String s,int size){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<GroupMsg> groupMsgs = null;
		try {
			db = dbHelper.getReadableDatabase();
			// s is bound as the LIKE pattern exactly as given, so the caller supplies any
			// wildcards, e.g. "%hi%" matches content containing "hi"; time and size are joined
			// into the SQL as numbers, giving at most size rows older than time.
			String sql = "SELECT * FROM " + dbHelper.getTableName() 
							+ " WHERE _id in"
							+ " ( SELECT _id FROM "
							+ dbHelper.getTableName()+ " WHERE content LIKE ?"
							+ " AND create_time < "+ time
							+ " ORDER BY create_time DESC"
							+ " LIMIT "+size + ")";
			cursor = db.rawQuery(sql, new String[] {s});
			groupMsgs = readCursorData(cursor);
		} catch (SQLException e) {
			BDebug.e(TAG,"getGroupMsgByContent()--->Exception:"+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return groupMsgs;
	}
	
	/**
	 * Same pattern as the other single-column updates: false for a null or empty id or when no row
	 * matched, otherwise fileStatus is rewritten and true is returned.
	 */
	public boolean updateGroupMsgFileStateById(String msgId, int fileStatus) {
		
		boolean isSuc = true;
		if (msgId != null && msgId.length() != 0) {
			SQLiteDatabase sqLiteDatabase = null;
			int effectedNum = 0;
			try {
				sqLiteDatabase = dbHelper.getWritableDatabase();
				String whereClause = "_id=?";
				ContentValues cv = new ContentValues(1);
				cv.put("fileStatus", fileStatus);
				effectedNum = sqLiteDatabase.update(dbHelper.getTableName(),
						cv, whereClause, new String[] { msgId });
			} catch (SQLException e) {
				BDebug.e(TAG,"updateChatMsgFileStateById() Exception:"+e.getMessage());
				e.printStackTrace();
			}finally{
				if(sqLiteDatabase!=null){
					sqLiteDatabase.close();
				}
			}
			if (effectedNum <= 0) {
				isSuc = false;
			}
		} else {
			isSuc = false;
		}
		return isSuc;
	}
	
}
