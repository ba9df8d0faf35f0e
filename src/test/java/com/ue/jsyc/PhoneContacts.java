package com.ue.jsyc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts (not app code; Robolectric has no contacts provider): raw contacts with a
 * name and a phone number, written through RawContacts and Data inserts and read as the Phone
 * rows, in memory.
 */
public class PhoneContacts extends ContentProvider {

	/** name, number per raw contact id - 1 */
	private final List<String[]> contacts = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds a contact as the phone's contacts app would. */
	public void add(String name, String number) {
		contacts.add(new String[] { name, number });
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
			contacts.add(new String[2]);
			return ContentUris.withAppendedId(uri, contacts.size());
		}
		String[] contact = contacts.get(values.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID) - 1);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
			contact[0] = values.getAsString(StructuredName.DISPLAY_NAME);
		} else {
			contact[1] = values.getAsString(Phone.NUMBER);
		}
		return ContentUris.withAppendedId(uri, contacts.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		for (String[] contact : contacts) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = Phone.NUMBER.equals(projection[i]) ? contact[1] : contact[0];
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = contacts.size();
		contacts.clear();
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
