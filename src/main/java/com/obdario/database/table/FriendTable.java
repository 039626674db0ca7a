/*
 * Stores the user's friends and phone contacts in the current user's database and reads them back
 * as PartnerInfo objects. saveFriends takes server results and sets isFriend from each status, and
 * the list queries show only rows with isFriend = 1, through one shared row mapper. The contact
 * book is separate: saveContacts replaces it, getPhoneNumbers lists its numbers, and
 * saveUnregistered records numbers with no account. loadContacts joins all three by phone number
 * to give each contact's state.
 */
package com.obdario.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.contacts.ContactsCursor;

import java.util.ArrayList;

/**
 * The user's friends (table friend, keyed by the friend's id). Rows read back carry the job name
 * from the job table.
 */
public class FriendTable {
	/**
	 * The LEFT JOIN keeps friends whose jobId matches no job row; their job column is null, and
	 * query shows it as "其他". Only j.name is taken from job, so the id column is the friend's.
	 */
	private static final String SELECT = "SELECT f.*, j.name AS job FROM friend f LEFT JOIN job j ON f.jobId = j.id";
	/**
	 * This database comes from DatabaseHelper.open at construction, so create a new instance after
	 * the user changes.
	 */
	private SQLiteDatabase db;

	public FriendTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	public void saveFriend(PartnerInfo p, int isFriend) {
		ContentValues v = new ContentValues();
		v.put("id", p.getId());
		v.put("phone", p.getPhone());
		v.put("username", p.getUsername());
		v.put("jobId", p.getJobId());
		v.put("groupId", p.getGroupId());
		v.put("groupName", p.getGroupName());
		v.put("avatar", p.getAvatar());
		v.put("sex", p.getSex());
		v.put("isOneGroup", p.getIsOneGroup());
		v.put("location", p.getLocation());
		v.put("token", p.getToken());
		v.put("status", p.getStatus());
		v.put("isFriend", isFriend);
		// Rows are replaced on the id key, so saving an existing friend overwrites every column,
		// isFriend included.
		db.insertWithOnConflict("friend", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Registered users found among my contacts; those with status 3 are my friends. */
	public void saveFriends(ArrayList<PartnerInfo> list) {
		// The whole list is saved in one transaction: if any save throws, none of the rows are
		// kept.
		db.beginTransaction();
		try {
			for (PartnerInfo p : list) {
				// Example: status "3" stores isFriend 1. Any other status, null included, stores
				// 0, which keeps the row but hides it from the friend lists.
				saveFriend(p, "3".equals(p.getStatus()) ? 1 : 0);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<PartnerInfo> getAllFriends() {
		return query(SELECT + " WHERE f.isFriend = 1", new String[0]);
	}

	public ArrayList<PartnerInfo> getFriendsByJobId(int jobId) {
		return query(SELECT + " WHERE f.isFriend = 1 AND f.jobId = ?", new String[] { jobId + "" });
	}

	/** Friends whose name or phone contains the keyword. */
	public ArrayList<PartnerInfo> search(String keyword) {
		// Example: keyword 138 becomes %138%, matching any name or phone that contains 138.
		String like = "%" + keyword + "%";
		return query(SELECT + " WHERE f.isFriend = 1 AND (f.username LIKE ? OR f.phone LIKE ?)",
				new String[] { like, like });
	}

	/** The friend with this id, or null. */
	public PartnerInfo getFriend(String id) {
		// This query has no isFriend filter, so a stored non-friend row is returned too.
		ArrayList<PartnerInfo> list = query(SELECT + " WHERE f.id = ?", new String[] { id });
		return list.size() == 0 ? null : list.get(0);
	}

	public void deleteFriend(String id) {
		db.delete("friend", "id = ?", new String[] { id });
	}

	/** Replaces the stored contact book with this batch, in the list's order. */
	public void saveContacts(ArrayList<ContactsCursor.SortEntry> contacts, String batch) {
		db.beginTransaction();
		try {
			// Every stored contact is removed whatever its batch, so only this batch remains.
			db.delete("contact", null, null);
			for (ContactsCursor.SortEntry e : contacts) {
				ContentValues v = new ContentValues();
				v.put("batch", batch);
				v.put("ord", e.mOrder);
				v.put("contactName", e.mName);
				v.put("phone", e.mNum);
				// A sort key not starting with a Latin letter becomes "#": "zhang" stays and "123"
				// becomes "#". mPY must not be null.
				v.put("sortKey", e.mPY.matches("^[A-Za-z].*") ? e.mPY : "#");
				db.insert("contact", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored contacts' numbers, comma separated, "" when there are none. */
	public String getPhoneNumbers() {
		StringBuilder numbers = new StringBuilder();
		// DISTINCT drops numbers shared by several contacts, and the query sets no order.
		Cursor c = db.rawQuery("SELECT DISTINCT phone FROM contact", null);
		while (c.moveToNext()) {
			// A comma precedes every number but the first, giving "a,b,c".
			numbers.append(numbers.length() == 0 ? "" : ",").append(c.getString(0));
		}
		c.close();
		return numbers.toString();
	}

	/** Remembers the numbers (comma separated) that belong to nobody registered. */
	public void saveUnregistered(String numbers) {
		// Each number is trimmed. A number already stored is ignored through the phone key, and an
		// empty input gives one empty entry.
		for (String phone : numbers.split(",")) {
			ContentValues v = new ContentValues();
			v.put("phone", phone.trim());
			db.insertWithOnConflict("unregistered", null, v, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * The contacts of a batch in their order: a registered one with its user and friend status, an
	 * unregistered one with status "0", one not yet matched with status "".
	 */
	public ArrayList<PartnerInfo> loadContacts(String batch) {
		ArrayList<PartnerInfo> list = new ArrayList<PartnerInfo>();
		// Both joins match on the exact phone string. A contact whose number several friend rows
		// share appears once for each match.
		Cursor c = db.rawQuery("SELECT c.contactName, c.phone, c.sortKey, f.id, f.username, f.avatar, f.groupName,"
				+ " f.location, f.status, u.phone AS unregistered FROM contact c LEFT JOIN friend f ON f.phone = c.phone"
				+ " LEFT JOIN unregistered u ON u.phone = c.phone WHERE c.batch = ? ORDER BY c.ord", new String[] { batch });
		while (c.moveToNext()) {
			PartnerInfo p = new PartnerInfo();
			p.setContactName(c.getString(0));
			p.setPhone(c.getString(1));
			p.setSortKey(c.getString(2));
			// A non-null friend id means a registered user has this number. Otherwise the
			// contact's own name serves as the username.
			if (!c.isNull(3)) {
				p.setId(c.getString(3));
				p.setUsername(c.getString(4));
				p.setAvatar(c.getString(5));
				p.setGroupName(c.getString(6));
				p.setLocation(c.getString(7));
				p.setStatus(c.getString(8));
			} else {
				p.setUsername(c.getString(0));
				// Column 9 is non-null only for numbers saved by saveUnregistered, which get "0".
				// Numbers not yet checked get "".
				p.setStatus(c.isNull(9) ? "" : "0");
			}
			list.add(p);
		}
		c.close();
		return list;
	}

	private ArrayList<PartnerInfo> query(String sql, String[] args) {
		ArrayList<PartnerInfo> list = new ArrayList<PartnerInfo>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			PartnerInfo p = new PartnerInfo();
			// Columns are looked up by name, so this mapper suits any query that selects the
			// friend columns plus job.
			p.setId(c.getString(c.getColumnIndex("id")));
			p.setPhone(c.getString(c.getColumnIndex("phone")));
			p.setUsername(c.getString(c.getColumnIndex("username")));
			p.setJobId(c.getInt(c.getColumnIndex("jobId")));
			p.setJob(c.isNull(c.getColumnIndex("job")) ? "其他" : c.getString(c.getColumnIndex("job")));
			p.setGroupId(c.getInt(c.getColumnIndex("groupId")));
			p.setGroupName(c.getString(c.getColumnIndex("groupName")));
			p.setAvatar(c.getString(c.getColumnIndex("avatar")));
			p.setSex(c.getInt(c.getColumnIndex("sex")));
			p.setIsOneGroup(c.getInt(c.getColumnIndex("isOneGroup")));
			p.setLocation(c.getString(c.getColumnIndex("location")));
			p.setToken(c.getString(c.getColumnIndex("token")));
			p.setStatus(c.getString(c.getColumnIndex("status")));
			list.add(p);
		}
		c.close();
		return list;
	}
}
