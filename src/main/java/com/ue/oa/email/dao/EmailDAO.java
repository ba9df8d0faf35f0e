/*
 * Reads and writes the app's local mail data in SQLite: messages in MAIL_MAILBOX, attachments in
 * MAIL_ATTACHMENT, accounts in MAIL_ACCOUNT and frequently used contacts in U_USER_USED. Each
 * public method opens the database through DBManager and closes it in a finally block, so open and
 * close stay paired even when a statement throws. Helpers that take a database argument rely on
 * the caller's open handle. Errors are caught, printed or logged and turned into false, an empty
 * list, null or zero rather than thrown. Mail reads hide rows whose ROWSTATE is -1, the marker
 * delMailByChangeRowState sets, and several writes and queries fall back to the account and user
 * held by OAApplication.
 */
package com.ue.oa.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ue.asf.ID;
import com.ue.asf.Value;
import com.ue.asf.app.ASFApplication;
import com.ue.oa.app.OAApplication;
import com.ue.oa.dao.DBManager;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class EmailDAO {
	/**
	 * Source of the database handle; every method calls openDatabase on it and closeDatabase in
	 * finally, keeping the two calls balanced.
	 */
	private DBManager dbManager;

	/**
	 * Only fetches the manager; no database is opened until a method runs.
	 */
	public EmailDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	/**
	 * 对邮件的基本操作 1、add（添加）邮件 2、delete（删除）邮件 3、edit（编辑）邮件 4、search（查询）邮件
	 */
	public boolean saveEmail(Email m) {
		// Returns false only when building the values or the insert throws; that failure goes with
		// its stack trace into oa_log_mail.log under the work directory instead of being printed.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "INSERT INTO MAIL_MAILBOX"
					+ "(ID, ACCOUNT_ID, UID, USER_ID , TYPE, NAME_FIRST_SPELLING, SENDER,"
					+ " RECIPIENTS, CARBON_COPY, BLIND_CARBON_COPY, TITLE, CONTENT,"
					+ " CREATE_TIME, STATE, IS_FORWARD, IS_REPLY, SENT_DATE , MSG_NO ,"
					+ " CONTENT_STATE, IS_READ ) "
					+ "values(? , ? , ? , ? , ?, ? , ? , ?, ?, ?, ?, ?, ?, ?, ?, ? , ? , ? , ? , ?)";
			// Address fields pass through Utils.trim before storing; updateEmail applies the same
			// step, so both write paths store addresses alike.
			String s = Utils.trim(m.getSender());
			String r = Utils.trim(m.getRecipients());
			String c = Utils.trim(m.getCarbonCopy());
			String b = Utils.trim(m.getBlindCarbonCopy());
			String userId;
			// A user id of 0 means unset, so the logged-in OAApplication.USER_ID is stored
			// instead; an Email built with userId 0 is saved under the current user.
			if (m.getUserId() != 0) {
				userId = m.getUserId() + "";
			} else {
				userId = OAApplication.USER_ID;
			}
			// Falls back to the active email account's id; if neither the mail nor the application
			// has one, an empty string is bound, and the row then matches no numeric ACCOUNT_ID
			// filter in isMailExist or getBoxsByType.
			String accountId = "";
			if (m.getAccountId() != 0) {
				accountId = m.getAccountId() + "";
			} else {
				if (OAApplication.getEmailAccount() != null) {
					accountId = OAApplication.getEmailAccount().getId() + "";
				}
			}
			// The twenty values are bound in the same order as the column list above, so adding a
			// column means adding a name, a placeholder and a value at the same position.
			db.execSQL(
					sql,
					new Object[] { m.getId(), accountId, m.getUid(), userId,
							m.getType(), m.getNameFirst(), s, r, c, b,
							m.getTitle(), m.getContent(), m.getCreateTime(),
							m.getState(), m.getIsForward(), m.getIsReply(),
							m.getSentDate(), m.getMsgNo(),
							m.getContentState(), m.getIsRead() });
		} catch (Exception e) {
			LogUtil.print(ASFApplication.getWorkDir() + "oa_log_mail.log",
					"邮件保存失败:\n" + Utils.getStackTraceString(e));
			return false;
		} finally {
			this.dbManager.closeDatabase();
		}
		return true;
	}

	public void saveAttachment(EmailAttachment m) {
		// Unlike saveEmail, failures are only printed and nothing is returned, so callers cannot
		// tell whether the row was written. DISPOSITION is stored as given; the reads below list
		// and count DISPOSITION 0 by default.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "INSERT INTO MAIL_ATTACHMENT"
					+ "(ID , MAIL_ID, USER_ID , TYPE, TITLE, PATH,"
					+ " ROWSTATE, CREATE_TIME, DATA_SIZE ,DISPOSITION , CONTENT_ID) "
					+ "values(? , ? , ?, ? , ? , ?, ?, ? ,? , ? ,?)";
			db.execSQL(
					sql,
					new Object[] { m.getId(), m.getMailId(), m.getUserId(),
							m.getType(), m.getTitle(), m.getPath(),
							m.getRowState(), m.getCreateTime(), m.getSize(),
							m.getDisposition(), m.getContentId() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	public boolean updateEmail(Email mail) {
		// Rewrites every mail column except ID, ACCOUNT_ID, IS_READ, IS_FOCUS and ROWSTATE, so
		// read, focus and deletion state survive an update; USER_ID is stored as-is, without the
		// zero fallback saveEmail applies. True when at least one row matched the id.
		int count = 0;
		try {
			String s = Utils.trim(mail.getSender());
			String r = Utils.trim(mail.getRecipients());
			String c = Utils.trim(mail.getCarbonCopy());
			String b = Utils.trim(mail.getBlindCarbonCopy());

			SQLiteDatabase db = dbManager.openDatabase();
			ContentValues values = new ContentValues();
			values.put("UID", mail.getUid());
			values.put("USER_ID", mail.getUserId());
			values.put("TYPE", mail.getType());
			values.put("NAME_FIRST_SPELLING", mail.getNameFirst());
			values.put("SENDER", s);
			values.put("RECIPIENTS", r);
			values.put("CARBON_COPY", c);
			values.put("BLIND_CARBON_COPY", b);
			values.put("TITLE", mail.getTitle());
			values.put("CONTENT", mail.getContent());
			values.put("CREATE_TIME", mail.getCreateTime());
			values.put("STATE", mail.getState());
			values.put("IS_FORWARD", mail.getIsForward());
			values.put("IS_REPLY", mail.getIsReply());
			values.put("SENT_DATE", mail.getSentDate());
			values.put("MSG_NO", mail.getMsgNo());
			values.put("CONTENT_STATE", mail.getContentState());
			count = db.update("MAIL_MAILBOX", values, "ID = ?",
					new String[] { mail.getId() + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return count > 0;
	}

	public boolean deleteEmailAttsByEmailId(String id) {
		// True only if at least one attachment row was removed; a mail with no attachments gives
		// false, the same as an error.
		int count = 0;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String[] whereArgs = new String[] { id };
			count = db.delete("MAIL_ATTACHMENT", "MAIL_ID = ?", whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return count > 0;
	}

	public boolean isMailExist(String uid, long accountId) {
		// Any matching row sets the flag, so the result is just whether the pair exists; false
		// also comes back when the query fails.
		boolean isExist = false;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			// UIDs are only unique within one account's mailbox.
			String sql = "SELECT ID FROM MAIL_MAILBOX WHERE UID = ? AND ACCOUNT_ID = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { uid, String.valueOf(accountId) });
			while (cursor.moveToNext()) {
				isExist = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return isExist;
	}

	public String getMsgNoByUid(String uid) {
		// Looks up by UID alone, without the account filter isMailExist uses, and returns the
		// first match's MSG_NO; an empty string comes back when no row matches or the query fails.
		String msgNo = "";
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "SELECT MSG_NO FROM MAIL_MAILBOX WHERE UID = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { uid });
			while (cursor.moveToNext()) {
				msgNo = cursor.getString(0);
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return msgNo;
	}

	public boolean updateMsgNoByUid(String uid, String msgNo) {
		// Sets MSG_NO on every row carrying this UID, across all accounts, and returns true if any
		// row changed.
		int count = 0;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			ContentValues values = new ContentValues();
			values.put("MSG_NO", msgNo);
			count = db.update("MAIL_MAILBOX", values, "UID = ?",
					new String[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return count > 0;
	}

	public void deleteAll() {
		// Removes the mail rows of all accounts but leaves MAIL_ATTACHMENT untouched;
		// clearEmailAndAttchment clears both tables.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "DELETE FROM MAIL_MAILBOX";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	/***
	 * 根据邮件类型查找邮箱中的邮件并按时间逆序排列
	 */
	public List<Email> getBoxsByType(String field, String type,
			String titleOrbody, int pCount, int nCount) {
		// field is concatenated into the SQL as a column name such as TYPE, while type is bound as
		// the first value. The clause is appended after getBoxs' own WHERE prefix, which is why it
		// starts without WHERE.
		String sql = field + " = ? ";
		List<String> argList = new ArrayList<String>();
		argList.add(type);
		// Turns a page number into a row offset: pCount 2 with nCount 10 gives offset 20,
		// returning up to 10 rows starting with the 21st. A pCount of 0 stays 0, so the first page
		// starts at the top.
		if (pCount > 0) {
			pCount = pCount * nCount;
		}
		// When an account is active the list is limited to its mail; its id is written into the
		// SQL text, and the trailing space keeps the next clause apart.
		if (OAApplication.getEmailAccount() != null) {
			String accountId = OAApplication.getEmailAccount().getId() + " ";
			sql += "AND ACCOUNT_ID =" + accountId;
		}
		// The search term is bound twice, once for CONTENT and once for TITLE, each wrapped as
		// %term%, so for example "plan" matches a title "Q3 planning".
		if (StringHelper.isNotNullAndEmpty(titleOrbody)) {
			sql += "AND (CONTENT LIKE ? OR TITLE LIKE ?) ";
			argList.add("%" + titleOrbody + "%");
			argList.add("%" + titleOrbody + "%");
		}
		// SQLite's LIMIT offset, count form; the offset and page size are the last two bound
		// values, so they must follow every earlier placeholder in argList.
		sql += "ORDER BY SENT_DATE DESC, CREATE_TIME DESC LIMIT ? , ? ";
		argList.add((pCount) + "");
		argList.add((nCount) + "");
		String[] selectionArgs = argList.toArray(new String[argList.size()]);
		// 按发邮件时间逆序排列
		return getBoxs(sql, selectionArgs);
	}

	public List<Email> getBoxs(String sql, String[] selectionArgs) {
		// sql is the tail of a WHERE clause joined after a filter that hides rows whose ROWSTATE
		// is -1 yet keeps rows where ROWSTATE is NULL. An empty list comes back on failure.
		List<Email> kList = new ArrayList<Email>();
		try {
			String sqls = " SELECT ID, USER_ID, TYPE, NAME_FIRST_SPELLING, SENDER," +
					" RECIPIENTS, CARBON_COPY, BLIND_CARBON_COPY, TITLE, CONTENT," +
					" IS_FORWARD, IS_REPLY, IS_FOCUS, CREATE_TIME, STATE, ROWSTATE,"
					+ " IS_READ, UID , SENT_DATE, MSG_NO , CONTENT_STATE, " +
					"ACCOUNT_ID FROM MAIL_MAILBOX M WHERE ( ROWSTATE != - 1 OR ROWSTATE IS NULL ) AND "
					+ sql;
			SQLiteDatabase db = dbManager.openDatabase();
			// selectionArgs must supply one value per placeholder in the caller's clause, in the
			// same order.
			Cursor cursor = db.rawQuery(sqls, selectionArgs);
			while (cursor.moveToNext()) {
				Email email = getMail(cursor);

				// Runs a second query on the same open handle for each row, counting only
				// DISPOSITION 0 attachments; the count becomes a 0/1 flag, so three such
				// attachments still give 1.
				int count = getAttachmentCount(db, email.getId());
				if (count == 0) {
					email.setIsHaveAtt(0);
				} else {
					email.setIsHaveAtt(1);
				}
				kList.add(email);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return kList;
	}

	public int getAttachmentCount(SQLiteDatabase db, long id) {
		// Expects a database the caller has already opened and does not close it; with a null
		// handle it returns 0. Only DISPOSITION 0 rows are counted, and any query error leaves 0.
		int count = 0;
		if (db != null) {
			String sql = "SELECT COUNT(ID) AS CNT FROM MAIL_ATTACHMENT M WHERE M.DISPOSITION = 0 AND M.MAIL_ID = "
					+ id;
			try {
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	public Email getMail(String id) {
		// Returns the first row getBoxById finds, or null when the id is absent, soft-deleted or
		// the query failed.
		List<Email> list = getBoxById(id);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public List<Email> getBoxById(String mailId) {
		// Same columns as getBoxs but filtered only by ID, so the active account plays no part
		// here.
		List<Email> kList = new ArrayList<Email>();
		try {
			String sql = "SELECT ID, USER_ID, TYPE, NAME_FIRST_SPELLING, SENDER, " +
					"RECIPIENTS, "
					+ "CARBON_COPY,  BLIND_CARBON_COPY, TITLE, CONTENT, IS_FORWARD,"
					+ " IS_REPLY, IS_FOCUS, CREATE_TIME,  STATE, ROWSTATE, IS_READ," +
					" UID , " +
					"SENT_DATE, MSG_NO ,CONTENT_STATE ,ACCOUNT_ID " +
					" FROM MAIL_MAILBOX M " +
					" WHERE ID = ?  AND ( ROWSTATE != - 1 OR ROWSTATE IS NULL ) ";
			SQLiteDatabase db = dbManager.openDatabase();
			String[] arr = { mailId };
			Cursor cursor = db.rawQuery(sql, arr);
			while (cursor.moveToNext()) {
				kList.add(getMail(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return kList;
	}

	public List<EmailAttachment> getEmailAtt(String mailId, int dis) {
		// dis selects the DISPOSITION value, and the one-argument overload below asks for 0.
		// Returns an empty list when nothing matches or on error.
		ArrayList<EmailAttachment> list = new ArrayList<EmailAttachment>();
		try {
			String sql = " SELECT ID, MAIL_ID, USER_ID, TYPE, TITLE, PATH," +
					" ROWSTATE, CREATE_TIME, DATA_SIZE , DISPOSITION , CONTENT_ID "
					+ "FROM MAIL_ATTACHMENT WHERE MAIL_ID = ? AND DISPOSITION = ?";
			SQLiteDatabase db = dbManager.openDatabase();
			String[] arr = { mailId, dis + "" };
			Cursor cursor = db.rawQuery(sql, arr);
			while (cursor.moveToNext()) {
				list.add(getMailAtt(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return list;
	}

	public List<EmailAttachment> getEmailAtt(String mailId) {
		return getEmailAtt(mailId, 0);
	}

	public JSONObject getEmailAttContent(String id) {
		// Loads the mail and its DISPOSITION 0 attachments in two separate open/close cycles, then
		// hands both lists to EmailUtils.getAttContent to build the JSON.
		List<Email> listE = getBoxById(id);
		List<EmailAttachment> listAtt = getEmailAtt(id);
		return EmailUtils.getAttContent(listE, listAtt);
	}

	public boolean updateEmailType(String id, String type) {
		// The short update helpers from here on each build one UPDATE with bound values and run it
		// through updateEmail(String, Object[]).
		String sql = "UPDATE MAIL_MAILBOX SET TYPE = ? WHERE ID = ?";
		Object[] args = { type, id };
		return updateEmail(sql, args);
	}

	public boolean updateEmailType2(String id, String type, String createTime) {
		// Besides changing TYPE, overwrites SENT_DATE with the given createTime value, which
		// changes where the mail sorts in getBoxsByType.
		String sql = "UPDATE MAIL_MAILBOX SET TYPE = ?, SENT_DATE = ? WHERE ID = ?";
		Object[] args = { type, createTime, id };
		return updateEmail(sql, args);
	}

	public boolean updateEmailRead(String id, int read) {
		String sql = "UPDATE MAIL_MAILBOX SET IS_READ = ? WHERE ID = ?";
		Object[] args = { read, id };
		return updateEmail(sql, args);
	}

	public boolean batchUpdateEmailRead(String ids, int read) {
		// ids is a comma list such as "12,15,,20"; empty pieces are skipped, giving three updates
		// here, all inside one transaction. A null or empty ids string still returns true with
		// nothing changed.
		boolean result = false;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.beginTransaction();
			String[] id = null;
			if (StringHelper.isNotNullAndEmpty(ids)) {
				id = ids.split(",");
			}
			String sql = "UPDATE MAIL_MAILBOX SET IS_READ = ? WHERE ID =  ? ";
			for (int i = 0; id != null && i < id.length; i++) {
				if (StringHelper.isNotNullAndEmpty(id[i])) {
					Object[] params = { read, id[i] };
					db.execSQL(sql, params);
				}
			}
			// Marks the transaction for commit only after every id has been updated;
			// endTransaction without this call would roll the changes back.
			db.setTransactionSuccessful();
			db.endTransaction();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return result;
	}

	public boolean batchUpdateEmailsFocus(String ids, int focus) {
		// Same shape as batchUpdateEmailRead but sets IS_FOCUS, again with every id updated inside
		// one transaction.
		boolean result = false;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.beginTransaction();
			String[] id = null;
			if (StringHelper.isNotNullAndEmpty(ids)) {
				id = ids.split(",");
			}
			String sql = "UPDATE MAIL_MAILBOX SET IS_FOCUS = ? WHERE ID = ?";
			for (int i = 0; id != null && i < id.length; i++) {
				if (StringHelper.isNotNullAndEmpty(id[i])) {
					Object[] params = { focus, id[i] };
					db.execSQL(sql, params);
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return result;
	}

	public boolean updateEmailFocus(String id, int focus) {
		String sql = "UPDATE MAIL_MAILBOX SET IS_FOCUS = ? WHERE ID = ?";
		Object[] args = { focus, id };
		return updateEmail(sql, args);
	}

	public boolean updateEmailState(String id, String state) {
		String sql = "UPDATE MAIL_MAILBOX SET STATE = ? WHERE ID = ?";
		Object[] args = { state, id };
		return updateEmail(sql, args);
	}

	public boolean updateEmail(String sql, Object[] args) {
		// Returns true once execSQL completes, whether or not any row matched the id; false only
		// when the statement throws.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.execSQL(sql, args);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return false;
	}

	public boolean updateContent(String value, int contentState, long id) {
		// Stores the body and its CONTENT_STATE in one statement, so both change together for this
		// id.
		String sql = "UPDATE MAIL_MAILBOX SET CONTENT = ? , CONTENT_STATE = ? WHERE ID = ?";
		Object[] args = { value, contentState, id };
		return updateEmail(sql, args);
	}

	private EmailAttachment getMailAtt(Cursor cursor) {
		// Reads columns by name, so any SELECT naming all eleven attachment columns works,
		// whatever their order; a missing column gives an index of -1 and the read fails.
		long id = cursor.getLong(cursor.getColumnIndex("ID"));
		long mailId = cursor.getLong(cursor.getColumnIndex("MAIL_ID"));
		long userId = cursor.getLong(cursor.getColumnIndex("USER_ID"));
		int type = cursor.getInt(cursor.getColumnIndex("TYPE"));
		String title = cursor.getString(cursor.getColumnIndex("TITLE"));
		String path = cursor.getString(cursor.getColumnIndex("PATH"));
		int rowState = cursor.getInt(cursor.getColumnIndex("ROWSTATE"));
		String cTime = cursor.getString(cursor.getColumnIndex("CREATE_TIME"));
		String size = cursor.getString(cursor.getColumnIndex("DATA_SIZE"));
		int disposition = cursor.getInt(cursor.getColumnIndex("DISPOSITION"));
		String contentId = cursor.getString(cursor.getColumnIndex("CONTENT_ID"));

		EmailAttachment m = new EmailAttachment();
		m.setId(id);
		m.setUserId(userId);
		m.setTitle(title);
		m.setCreateTime(cTime);
		m.setRowState(rowState);
		m.setPath(path);
		m.setType(type);
		m.setMailId(mailId);
		m.setSize(size);
		m.setDisposition(disposition);
		m.setContentId(contentId);
		return m;
	}

	private Email getMail(Cursor cursor) {
		// Maps one MAIL_MAILBOX row by column name; the SELECT in getBoxs and getBoxById must
		// include every column read here, ACCOUNT_ID included.
		long id = cursor.getLong(cursor.getColumnIndex("ID"));
		long userId = cursor.getLong(cursor.getColumnIndex("USER_ID"));
		String type = cursor.getString(cursor.getColumnIndex("TYPE"));
		String firstName = cursor.getString(cursor
				.getColumnIndex("NAME_FIRST_SPELLING"));
		String sender = cursor.getString(cursor.getColumnIndex("SENDER"));
		String recipients = cursor.getString(cursor
				.getColumnIndex("RECIPIENTS"));
		String CcAress = cursor.getString(cursor
				.getColumnIndex("CARBON_COPY"));
		String BccAress = cursor.getString(cursor
				.getColumnIndex("BLIND_CARBON_COPY"));
		String title = cursor.getString(cursor.getColumnIndex("TITLE"));
		String content = cursor.getString(cursor.getColumnIndex("CONTENT"));
		String isForward = cursor.getString(cursor.getColumnIndex("IS_FORWARD"));
		String isReply = cursor.getString(cursor.getColumnIndex("IS_REPLY"));
		int isFocus = cursor.getInt(cursor.getColumnIndex("IS_FOCUS"));
		String cTime = cursor.getString(cursor.getColumnIndex("CREATE_TIME"));
		int state = cursor.getInt(cursor.getColumnIndex("STATE"));
		int rowState = cursor.getInt(cursor.getColumnIndex("ROWSTATE"));
		int isRead = cursor.getInt(cursor.getColumnIndex("IS_READ"));
		String uid = cursor.getString(cursor.getColumnIndex("UID"));
		String sentDate = cursor.getString(cursor.getColumnIndex("SENT_DATE"));
		String msgNo = cursor.getString(cursor.getColumnIndex("MSG_NO"));
		int contentState = cursor
				.getInt(cursor.getColumnIndex("CONTENT_STATE"));
		long account = cursor.getLong(cursor.getColumnIndex("ACCOUNT_ID"));

		Email m = new Email();
		m.setId(id);
		m.setUserId(userId);
		m.setType(type);
		m.setSender(sender);
		m.setTitle(title);
		m.setState(state);
		m.setContent(content);
		m.setRecipients(recipients);
		m.setCarbonCopy(CcAress);
		m.setBlindCarbonCopy(BccAress);
		m.setIsForward(isForward);
		m.setCreateTime(cTime);
		m.setRowState(rowState);
		m.setNameFirst(firstName);
		m.setIsForward(isForward);
		m.setIsReply(isReply);
		m.setIsFocus(isFocus);
		m.setIsRead(isRead);
		m.setUid(uid);
		m.setSentDate(sentDate);
		m.setMsgNo(msgNo);
		m.setContentState(contentState);
		m.setAccountId(account);
		return m;
	}

	public void add(EmailAccount item) {
		try {
			// Public entry that opens and closes the database around the private insert, which
			// assumes an open handle.
			SQLiteDatabase db = dbManager.openDatabase();
			add(db, item);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	private void add(SQLiteDatabase db, EmailAccount item) {
		// The receive protocol comes from getType and lands in RECEIVE_TYPE; SIGNATURE is not
		// written here, and updateSignature sets it later.
		String sql = "INSERT INTO MAIL_ACCOUNT (ID , USER_ID , NICK_NAME , ACCOUNT ,"
				+ " PASSWORD , ITEMINDEX , RECEIVE_TYPE , SEND_SERVER , "
				+ "SEND_USERNAME, SEND_PASSWORD, SEND_PORT, SEND_IS_SSL, RECEIVE_SERVER,"
				+ " RECEIVE_USERNAME, RECEIVE_PASSWORD, RECEIVE_PORT, RECEIVE_IS_SSL,"
				+ " CREATE_TIME, ROWSTATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
				+ "?, ?, ?, ?, ?, ?, ?, ?) ";
		db.execSQL(
				sql,
				new Object[] { item.getId(), item.getUserId(),
						item.getNickName(), item.getAccount(),
						item.getPassword(), item.getItemIndex(),
						item.getType(), item.getSendServer(),
						item.getSendUserName(), item.getSendPassword(),
						item.getSendPort(), item.getSendIsSsl(),
						item.getReceiveServer(), item.getReceiveUserName(),
						item.getReceivePassword(), item.getReceivePort(),
						item.getReceiveIsSsl(), item.getCreateTime(),
						item.getRowstate() });
	}

	/**
	 * 查询所有账号
	 */
	public List<EmailAccount> selectAll() {
		// Returns every account row for every user; getAll yields an empty list when there are
		// none or the query fails.
		String sql = "SELECT ID,USER_ID,NICK_NAME,ACCOUNT,PASSWORD,"
				+ "ITEMINDEX,RECEIVE_TYPE,SEND_SERVER,SEND_USERNAME,SEND_PASSWORD,"
				+ "SEND_PORT,SEND_IS_SSL,RECEIVE_SERVER,RECEIVE_USERNAME,"
				+ "RECEIVE_PASSWORD,RECEIVE_PORT,RECEIVE_IS_SSL,CREATE_TIME,"
				+ "ROWSTATE,SIGNATURE FROM MAIL_ACCOUNT G ";
		return getAll(sql, null);
	}

	public List<EmailAccount> getAccountByUserId(String userId) {
		// Keeps only accounts owned by this user id, which is bound as a string.
		String sql = "SELECT ID,USER_ID,NICK_NAME,ACCOUNT,PASSWORD,ITEMINDEX,"
				+ "RECEIVE_TYPE,SEND_SERVER,SEND_USERNAME,SEND_PASSWORD,SEND_PORT,"
				+ "SEND_IS_SSL,RECEIVE_SERVER,RECEIVE_USERNAME,RECEIVE_PASSWORD,"
				+ "RECEIVE_PORT,RECEIVE_IS_SSL,CREATE_TIME,ROWSTATE,SIGNATURE "
				+ "FROM MAIL_ACCOUNT G WHERE G.USER_ID = ? ";
		String[] args = { userId };
		return getAll(sql, args);
	}

	private List<EmailAccount> getAll(String sql, String[] args) {
		// Shared reader for the account queries: each row goes through getAccountFromCursor, so
		// the SELECT must name all twenty columns it reads, SIGNATURE included.
		List<EmailAccount> items = new ArrayList<EmailAccount>();
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				EmailAccount item = getAccountFromCursor(cursor);
				items.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return items;
	}

	/**
	 * 根据emailId删除邮件
	 */
	public void deleteEmail(String emailId) {
		try {
			// emailId may hold several ids separated by commas; for each, the mail row and its
			// attachments are deleted inside one transaction. Each piece is bound as one value, so
			// "IN ( ? )" matches just that id, and "7,9" runs four deletes. A null argument does
			// nothing.
			if (emailId != null) {
				SQLiteDatabase db = dbManager.openDatabase();
				db.beginTransaction();
				String[] arr = emailId.split(",");
				for (int i = 0; i < arr.length; i++) {
					String id = (arr[i]);
					db.delete("MAIL_MAILBOX", "ID IN ( ? )", new String[] { id });
					db.delete("MAIL_ATTACHMENT", "MAIL_ID IN ( ? )",
							new String[] { id });
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	/**
	 * 根据用户账号查询记录
	 */
	public EmailAccount selectByAccount(String account) {
		// If several rows share this account name, getEmailAccount keeps the last one read; null
		// when none match.
		String sql = "SELECT ID,USER_ID,NICK_NAME,ACCOUNT,PASSWORD,ITEMINDEX,"
				+ "RECEIVE_TYPE,SEND_SERVER,SEND_USERNAME,SEND_PASSWORD,SEND_PORT,"
				+ "SEND_IS_SSL,RECEIVE_SERVER,RECEIVE_USERNAME,RECEIVE_PASSWORD,"
				+ "RECEIVE_PORT,RECEIVE_IS_SSL,CREATE_TIME,ROWSTATE,SIGNATURE "
				+ "FROM MAIL_ACCOUNT G " + "WHERE G.ACCOUNT=?";
		return getEmailAccount(sql, new String[] { account });
	}

	/**
	 * 根据ID查询记录
	 */
	public EmailAccount selectById(long id) {
		// The numeric id is concatenated into the SQL rather than bound; null comes back when no
		// account has it.
		String sql = "SELECT ID,USER_ID,NICK_NAME,ACCOUNT,PASSWORD,ITEMINDEX,"
				+ "RECEIVE_TYPE,SEND_SERVER,SEND_USERNAME,SEND_PASSWORD,SEND_PORT,"
				+ "SEND_IS_SSL,RECEIVE_SERVER,RECEIVE_USERNAME,RECEIVE_PASSWORD,"
				+ "RECEIVE_PORT,RECEIVE_IS_SSL,CREATE_TIME,ROWSTATE,SIGNATURE "
				+ "FROM MAIL_ACCOUNT G WHERE G.ID=" + id;
		return getEmailAccount(sql, null);
	}

	private EmailAccount getEmailAccount(String sql, String[] selectionArgs) {
		// Walks every row and keeps the last, returning null when the cursor is empty or the query
		// throws.
		EmailAccount item = null;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				item = getAccountFromCursor(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return item;
	}

	private EmailAccount getAccountFromCursor(Cursor cursor) {
		// Maps a MAIL_ACCOUNT row, with RECEIVE_TYPE going into the type field, matching what add
		// stores.
		EmailAccount item = new EmailAccount();

		item.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		item.setUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
		item.setNickName(cursor.getString(cursor.getColumnIndex("NICK_NAME")));
		item.setAccount(cursor.getString(cursor.getColumnIndex("ACCOUNT")));
		item.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
		item.setItemIndex(cursor.getInt(cursor.getColumnIndex("ITEMINDEX")));
		item.setType(cursor.getString(cursor.getColumnIndex("RECEIVE_TYPE")));

		item.setSendServer(cursor.getString(cursor
				.getColumnIndex("SEND_SERVER")));
		item.setSendUserName(cursor.getString(cursor
				.getColumnIndex("SEND_USERNAME")));
		item.setSendPassword(cursor.getString(cursor
				.getColumnIndex("SEND_PASSWORD")));
		item.setSendPort(cursor.getInt(cursor.getColumnIndex("SEND_PORT")));
		item.setSendIsSsl(cursor.getInt(cursor.getColumnIndex("SEND_IS_SSL")));

		item.setReceiveServer(cursor.getString(cursor
				.getColumnIndex("RECEIVE_SERVER")));
		item.setReceiveUserName(cursor.getString(cursor
				.getColumnIndex("RECEIVE_USERNAME")));
		item.setReceivePassword(cursor.getString(cursor
				.getColumnIndex("RECEIVE_PASSWORD")));
		item.setReceivePort(cursor.getInt(cursor
				.getColumnIndex("RECEIVE_PORT")));
		item.setReceiveIsSsl(cursor.getInt(cursor
				.getColumnIndex("RECEIVE_IS_SSL")));

		item.setCreateTime(cursor.getString(cursor
				.getColumnIndex("CREATE_TIME")));
		item.setRowstate(cursor.getInt(cursor.getColumnIndex("ROWSTATE")));
		item.setSignature(cursor.getString(cursor.getColumnIndex("SIGNATURE")));
		return item;
	}

	/**
	 * 删除邮箱
	 */
	public void deleteAccount(long id) {
		try {
			// Removes only the account row; its mail stays until deleteMailByAccount is called
			// with the same id.
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("MAIL_ACCOUNT", "ID = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	/**
	 * 删除账号下的邮件
	 */
	public void deleteMailByAccount(long id) {
		try {
			// Deletes this account's mail rows outright rather than marking ROWSTATE, and leaves
			// their MAIL_ATTACHMENT rows in place.
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("MAIL_MAILBOX", "ACCOUNT_ID = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	/**
	 * 更新邮箱
	 */
	public void updateAccount(EmailAccount a) {
		try {
			// Updates the login and server fields by ID; USER_ID, ITEMINDEX, CREATE_TIME, ROWSTATE
			// and SIGNATURE keep their stored values.
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "UPDATE MAIL_ACCOUNT SET NICK_NAME = ?, ACCOUNT = ?, PASSWORD = ?, RECEIVE_TYPE = ?,"
					+ " SEND_SERVER = ?, SEND_USERNAME = ?, SEND_PASSWORD = ?, SEND_PORT = ?, SEND_IS_SSL = ?,"
					+ " RECEIVE_SERVER = ?, RECEIVE_USERNAME = ?, RECEIVE_PASSWORD = ?, " + "RECEIVE_PORT = ?, RECEIVE_IS_SSL= ? " + "WHERE ID = ?";
			Object args[] = { a.getNickName(), a.getAccount(), a.getPassword(),
					a.getType(), a.getSendServer(), a.getSendUserName(),
					a.getSendPassword(), a.getSendPort(), a.getSendIsSsl(),
					a.getReceiveServer(), a.getReceiveUserName(),
					a.getReceivePassword(), a.getReceivePort(),
					a.getReceiveIsSsl(), a.getId() };
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	public void updateAccount(Object[] args, String sql) {
		// Runs whatever statement it is given; updateNickName and updateSignature pass their SQL
		// and bound values through here, and errors are printed, not reported.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	public void updateNickName(String nickName, String id) {
		Object[] args = { nickName, id };
		String sql = "UPDATE MAIL_ACCOUNT SET NICK_NAME = ? WHERE ID = ?";
		updateAccount(args, sql);
	}

	public void updateSignature(String signature, String id) {
		Object[] args = { signature, id };
		String sql = "UPDATE MAIL_ACCOUNT SET SIGNATURE = ? WHERE ID = ?";
		updateAccount(args, sql);
	}

	public Email getNewEmail() {
		// The clause has no LIMIT and no account filter, so getBoxs loads every visible INBOX row
		// with its attachment count, and only the first, with the latest SENT_DATE, is kept.
		String sql = " TYPE = ? ORDER BY SENT_DATE DESC";
		String[] args = { "INBOX" };
		List<Email> list = getBoxs(sql, args);
		Email mail = (list != null && list.size() > 0) ? list.get(0) : null;
		return mail;
	}

	/**
	 * 批量更新邮件的type值
	 * 
	 * @param type
	 *            要update的新值
	 * @param id
	 *            以逗号分隔的邮件ID
	 */
	public boolean moveEmail(String type, String id) {
		// Returns true as soon as both arguments are non-empty, even if some per-id updates fail,
		// because the overload swallows errors. Each id opens and closes the database on its own
		// rather than sharing one transaction.
		if (StringHelper.isNotNullAndEmpty(type)
				&& StringHelper.isNotNullAndEmpty(id)) {
			String[] strings = id.split(",");
			for (int i = 0; i < strings.length; i++) {
				Object[] args = { type, strings[i] };
				String sql = "UPDATE MAIL_MAILBOX SET TYPE = ? WHERE ID = ?";
				moveEmail(args, sql);
			}
			return true;
		}
		return false;
	}

	public void moveEmail(Object[] args, String sql) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	// 添加常用邮箱联系人
	public void addFrequentEmailUser(String email) {
		// The display name defaults to the text before "@": "abc@xyz" is stored as "abc", while
		// "@xyz", with nothing before the sign, keeps the whole address as its name.
		String name = email;
		if (StringHelper.isNotNullAndEmpty(email)) {
			String temp[] = email.split("@");
			if (StringHelper.isNotNullAndEmpty(temp[0])) {
				name = temp[0];
			}
		}
		addFrequentEmailUser(name, email);
	}

	public void addFrequentEmailUser(String name, String email) {
		// Always inserts a new row, with a generated id from ID.get16bID, USER_ID -1,
		// IS_MAIL_CONTACTS 1 and a use count of 1, both timestamps set to now as yyyy-MM-dd
		// HH:mm:ss. Whether the address is already stored is checked only by updateCountBySelect.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "INSERT INTO U_USER_USED(ID, USER_ID, IS_MAIL_CONTACTS, NAME, "
					+ "MAIL, USED_COUNT, LATEST_USED_TIME, CREATE_TIME)"
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
			Calendar c = Calendar.getInstance();
			String date = DateHelper.format(c.getTime(),"yyyy-MM-dd HH:mm:ss");
			Object[] args = {ID.get16bID(), -1, 1, name,
									email, 1, date, date };
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	// 更新联系人使用次数，使用时间
	public boolean updateCountBySelect(String email) {
		// Checks existence first, opening and closing the database once for the lookup and again
		// for the update. For a known address USED_COUNT rises by one on every row with that MAIL
		// and the time is refreshed; otherwise nothing changes and false comes back.
		boolean isHave = false;
		if (selectByEmail(email)) {
			try {
				SQLiteDatabase db = dbManager.openDatabase();
				String sql = "UPDATE U_USER_USED SET USED_COUNT = USED_COUNT + 1 , " +
							"LATEST_USED_TIME = ? WHERE MAIL = ?";
				String createTime = DateHelper.format(new Date(new Date().getTime()),"yyyy-MM-dd HH:mm:ss");
				db.execSQL(sql, new String[] { createTime, email });
				isHave =  true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.dbManager.closeDatabase();
			}
		}
		return isHave;
	}

	/**
	 * 通过MAIL查询常用联系人是否存在
	 */
	private boolean selectByEmail(String mail) {
		// True when at least one U_USER_USED row has exactly this MAIL value; false on no match or
		// on error.
		boolean isExist = false;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "SELECT * FROM U_USER_USED WHERE MAIL = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { mail });
			while (cursor.moveToNext()) {
				isExist = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return isExist;
	}

	public void clearEmailAndAttchment() {
		// Empties both tables for every account, deleting rows outright rather than marking
		// ROWSTATE.
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			db.delete("MAIL_MAILBOX", null, null);
			db.delete("MAIL_ATTACHMENT", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	public void clearAttchmentById(long id) {
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			// The id is turned into text with Value.getString so it can be bound against MAIL_ID.
			db.delete("MAIL_ATTACHMENT", "MAIL_ID = ?", new String[]{Value.getString(Long.valueOf(id))});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
	}

	public int getIsFocus(String emailId) {
		// Returns 0 when the mail is missing, the query fails or the stored flag is 0.
		int isFocus = 0;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = " SELECT IS_FOCUS FROM MAIL_MAILBOX WHERE ID = ? ";
			Cursor cursor = db.rawQuery(sql, new String[]{emailId});
			while (cursor.moveToNext()) {
				isFocus = cursor.getInt(cursor.getColumnIndex("IS_FOCUS"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return isFocus;
	}

	public int getUnreadMailCount() {
		// Counts unread mail that is not soft-deleted, across all accounts, since no ACCOUNT_ID
		// filter is applied.
		int UnreadMailCount = 0;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			String sql = "SELECT count(*) FROM MAIL_MAILBOX WHERE IS_READ = 0 AND ( ROWSTATE != - 1 OR ROWSTATE IS NULL ) ";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				UnreadMailCount = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return UnreadMailCount;
	}

	public boolean delMailByChangeRowState(String id) {
		// Marks a mail deleted by setting ROWSTATE to -1 instead of removing it; getBoxs,
		// getBoxById and getUnreadMailCount then skip it, while its attachment rows remain. True
		// when the id matched.
		int result = 0;
		try {
			SQLiteDatabase db = dbManager.openDatabase();
			ContentValues values = new ContentValues();
			values.put("ROWSTATE", -1);
			result = db.update("MAIL_MAILBOX", values, "ID = ?", new String[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.dbManager.closeDatabase();
		}
		return result > 0;
	}
}
