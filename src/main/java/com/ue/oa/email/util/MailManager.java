/*
 * Saves mail rows and their attachments through EmailDAO. An attachment file with a non-empty path
 * is copied once to EmailUtils.getCopyPath and the copy's path is stored, except for type 8, whose
 * path is kept as given. An update replaces all attachment rows of a mail, and deletion works
 * through a comma-separated id list.
 */
package com.ue.oa.email.util;

import com.ue.asf.ID;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAttachment;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class MailManager {
	public static boolean updateMailAndAtt(EmailDAO dao, Email mail, List<JSONObject> attObjList) {
		// The returned value is this update's result only; the attachment saves below do not
		// change it.
		boolean emailResult = dao.updateEmail(mail);
		// All attachment rows are deleted first and rebuilt from the JSON list, so an empty or
		// null list leaves the mail with none.
		dao.deleteEmailAttsByEmailId(mail.getId() + "");
		for (int j = 0; attObjList != null && j < attObjList.size(); j++) {
			EmailAttachment attach = new EmailAttachment();
			String name = JSONHelper.getString(attObjList.get(j), "name", "");
			String path = JSONHelper.getString(attObjList.get(j), "path", "");
			int attType = JSONHelper.getInt(attObjList.get(j), "type");
			String attachmentSize = JSONHelper.getString(attObjList.get(j), "attachmentSize", "");
			// 类型8的附件不复制文件
			if (attType != 8 && StringHelper.isNotNullAndEmpty(path)) {
				String newPath = EmailUtils.getCopyPath(path);
				File file = new File(newPath);
				// An existing copy is reused rather than copied again.
				if (!file.exists()) {
					FileHelper.copyFile(path, newPath, true);
				}
				path = newPath;
			}
			attach.setId(ID.get16bID());
			attach.setMailId(mail.getId());
			attach.setUserId(mail.getUserId());
			attach.setTitle(name);
			attach.setPath(path);
			attach.setType(attType);
			attach.setSize(attachmentSize);
			attach.setCreateTime(mail.getCreateTime());
			dao.saveAttachment(attach);
		}

		return emailResult;
	}

	/**
	 * 存邮件和附件
	 * 
	 * @param dao
	 * @param mail
	 * @param objList
	 * @return true
	 */
	public static boolean saveMailAndAtt(EmailDAO dao, Email mail, List<JSONObject> objList) {
		// Always returns true; the save results are not checked.
		dao.saveEmail(mail);

		List<EmailAttachment> attList = EmailUtils.getAttListByJsonList(objList, mail);

		saveAttachmentService(dao, attList);

		return true;
	}

	/**
	 * 存邮件和附件
	 * 
	 * @param dao
	 * @param mail
	 * @return true
	 */
	public static boolean saveMailAndAtt(EmailDAO dao, Email mail) {
		dao.saveEmail(mail);

		saveAttachmentService(dao, attachmentService(mail, mail.getAttachments()));

		return true;

	}

	/**
	 * Gives each attachment a new id and ties it to the mail and its user, changing the list's
	 * objects in place; a null list or mail is returned as is.
	 */
	public static List<EmailAttachment> attachmentService(Email mail, List<EmailAttachment> attList) {
		if (attList == null || mail == null) {
			return attList;
		} else {
			for (EmailAttachment at : attList) {
				at.setId(ID.get16bID());
				at.setMailId(mail.getId());
				at.setUserId(mail.getUserId());
			}
			return attList;
		}
	}

	public static void saveAttachmentService(EmailDAO dao, List<EmailAttachment> attList) {
		if (dao == null || attList == null || attList.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < attList.size(); i++) {
				EmailAttachment emailAtt = attList.get(i);
				if (emailAtt.getType() != 8
						&& StringHelper.isNotNullAndEmpty(emailAtt.getPath())) {
					String newPath = EmailUtils.getCopyPath(emailAtt.getPath());
					File file = new File(newPath);
					if (!file.exists()) {
						FileHelper.copyFile(emailAtt.getPath(), newPath, true);
					}
					emailAtt.setPath(newPath);
					attList.set(i, emailAtt);
				}
				dao.saveAttachment(emailAtt);
			}
		}
	}

	public static void saveAttByJsonList(EmailDAO dao, List<JSONObject> objList, long mailId) {// 保存服务端邮件附件
		// Every attachment gets today's time as its creation time, and no files are copied here.
		String createTime = DateHelper.getToDayLongString();
		List<EmailAttachment> attList = EmailUtils.getAttList(objList, mailId, createTime);
		for (EmailAttachment att : attList) {
			dao.saveAttachment(att);
		}
	}

	/**
	 * Stops at the first id that fails. Example: for "a,b,c" where b fails, a and its files are
	 * deleted, false is returned and c is left untouched. A null or empty string returns true.
	 */
	public static boolean deleteMailByChangeRowState(EmailDAO dao, String emailIds) {
		boolean bool = false;
		if (StringHelper.isNotNullAndEmpty(emailIds)) {
			String[] emails = emailIds.split(",");
			if (emails != null) {
				for (String emailId : emails) {
					boolean isDeleted = dao.delMailByChangeRowState(emailId);
					// The attachment files are removed only for an id whose row was changed; the
					// mail that fails keeps them.
					if (isDeleted) {
						EmailUtils.delOneMailAttFiles(dao, emailId);
					}
					if (!isDeleted) {
						return bool;
					}
				}
			}

		}
		return true;
	}
}
