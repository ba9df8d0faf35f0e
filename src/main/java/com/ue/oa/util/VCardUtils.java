package com.ue.oa.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * 名片 (vCard text: "BEGIN:VCARD", "FN:<name>", "TEL;...:<number>", "END:VCARD").
 */
public class VCardUtils {

	/**
	 * 名片内容: [name, phone], "" for a part that is missing.
	 */
	public static String[] getContent(String vcard) {
		String name = "";
		String phone = "";
		if (vcard != null) {
			for (String line : vcard.split("\\r?\\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).toUpperCase();
				String value = line.substring(colon + 1).trim();
				if (key.equals("FN") || (key.equals("N") && name.length() == 0)) {
					name = value.replace(";", "");
				} else if (key.startsWith("TEL") && phone.length() == 0) {
					phone = value;
				}
			}
		}
		return new String[] { name, phone };
	}

	/**
	 * 名片存入手机通讯录.
	 */
	public static boolean addPhone(Context context, String vcard) {
		String[] content = getContent(vcard);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, content[0]).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, content[1])
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
