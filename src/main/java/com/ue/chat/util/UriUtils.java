package com.ue.chat.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

/**
 * 选择结果的解析: the file path of a picked file or picture, and a picked contact as vCard text.
 */
public class UriUtils {

	/**
	 * 文件路径 of a picker result: a file:// URI gives its path, a content:// URI the media DATA
	 * column; null when there is none.
	 */
	public static String getPath(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 名片 of a contact picked from the phone's contacts: vCard text with FN and TEL (read back
	 * by VCardUtils); null when the contact cannot be read.
	 */
	public static String getContext(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(data.getData(),
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			String contactId = cursor.getString(0);
			String name = cursor.getString(1);
			cursor.close();
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			String phone = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
			return "BEGIN:VCARD\nVERSION:3.0\nFN:" + name + "\nTEL:" + phone + "\nEND:VCARD";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
