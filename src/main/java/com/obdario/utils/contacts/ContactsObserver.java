package com.obdario.utils.contacts;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the contact book: a change drops the loaded contacts, so the next screen reads them
 * again.
 */
public class ContactsObserver extends ContentObserver {

	public ContactsObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		ContactsData.contactList.clear();
	}
}
