package com.obdario.utils.contacts;

/**
 * One row of the phone's contact book, as the contact screens list it.
 */
public class ContactsCursor {

	public static class SortEntry {
		public String mID;
		public String mName;
		public String mNum;
		/** The name's full pinyin. */
		public String mPY;
		/** The first letter of each character's pinyin. */
		public String mFisrtSpell;
		/** The index in ContactsData.contactList. */
		public int mOrder;
	}
}
