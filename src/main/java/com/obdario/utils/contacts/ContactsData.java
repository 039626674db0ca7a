package com.obdario.utils.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.viewgroup.zongdongyuan.R;

import java.util.ArrayList;

/**
 * The phone's contacts, read once by ContactsLoaderListener and kept for every screen that lists
 * them. An empty list means they are not loaded yet.
 */
public class ContactsData {
	public static ArrayList<ContactsCursor.SortEntry> contactList = new ArrayList<ContactsCursor.SortEntry>();
	public static BaseAdapter contactsAdapter;

	public static void load(Context context) {
		contactList.clear();
		contactsAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return contactList.size();
			}

			@Override
			public Object getItem(int position) {
				return contactList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.contacts_list_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.contacts_name))
						.setText(contactList.get(position).mName);
				((TextView) convertView.findViewById(R.id.contacts_number))
						.setText(contactList.get(position).mNum);
				return convertView;
			}
		};
	}

	/** The first contact filed under the letter ("#" for names that start with no letter), or -1. */
	public static int getPositionForLetter(String letter) {
		for (int i = 0; i < contactList.size(); i++) {
			if (letterOf(contactList.get(i).mPY).equals(letter)) {
				return i;
			}
		}
		return -1;
	}

	static String letterOf(String py) {
		char c = py.length() == 0 ? '#' : Character.toUpperCase(py.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
