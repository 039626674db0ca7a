/*
 * LoaderManager callbacks that query the contact book's phone rows (contact id, name, number) and
 * rebuild ContactsData.contactList from them. Each row becomes a SortEntry with cleaned number,
 * full pinyin and the first letter of each character's pinyin; a contact with several numbers
 * yields one entry per number. After sorting, each entry's mOrder is set to its index, the shared
 * adapter is refreshed if one exists, and the CONTACT broadcast tells the waiting screen.
 */
package com.obdario.utils.contacts;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.obdario.utils.ReceiverUtils;

import java.util.Collections;
import java.util.Comparator;

/**
 * Reads the phone numbers of the contact book into ContactsData, sorted by pinyin ("#" first, as
 * the alphabet bar shows it), then tells the waiting screen through the "com.obdario.contact"
 * broadcast.
 */
public class ContactsLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
	private Context context;

	public ContactsLoaderListener(Context context) {
		this.context = context;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(context, Phone.CONTENT_URI, new String[] {
				Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ContactsData.contactList.clear();
		// Rows without a number are skipped, and a row without a name uses its number as the name.
		while (cursor != null && cursor.moveToNext()) {
			String number = cursor.getString(2);
			if (number == null) {
				continue;
			}
			ContactsCursor.SortEntry entry = new ContactsCursor.SortEntry();
			entry.mID = cursor.getString(0);
			entry.mName = cursor.getString(1) == null ? number : cursor.getString(1);
			// Spaces and dashes are removed: "138 0013-8000" becomes "13800138000".
			entry.mNum = number.replace(" ", "").replace("-", "");
			entry.mPY = PinyinUtils.getPinyin(entry.mName);
			StringBuilder first = new StringBuilder();
			for (int i = 0; i < entry.mName.length(); i++) {
				// getPinyin of one character gives its first reading, or the character itself, so
				// charAt(0) is its initial.
				first.append(PinyinUtils.getPinyin(entry.mName.substring(i, i + 1)).charAt(0));
			}
			entry.mFisrtSpell = first.toString();
			ContactsData.contactList.add(entry);
		}
		Collections.sort(ContactsData.contactList, new Comparator<ContactsCursor.SortEntry>() {
			@Override
			public int compare(ContactsCursor.SortEntry a, ContactsCursor.SortEntry b) {
				// Groups by letterOf first, and "#" is below "A" in char order, so "123" (group
				// "#") comes before "an" (group "A"), as on the alphabet bar; within a group,
				// pinyin ignoring case.
				int byLetter = ContactsData.letterOf(a.mPY).compareTo(ContactsData.letterOf(b.mPY));
				return byLetter != 0 ? byLetter : a.mPY.compareToIgnoreCase(b.mPY);
			}
		});
		// Must run after the sort, since mOrder is the entry's index in the sorted list.
		for (int i = 0; i < ContactsData.contactList.size(); i++) {
			ContactsData.contactList.get(i).mOrder = i;
		}
		if (ContactsData.contactsAdapter != null) {
			ContactsData.contactsAdapter.notifyDataSetChanged();
		}
		ReceiverUtils.send(context, ReceiverUtils.CONTACT);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
