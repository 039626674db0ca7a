/*
 * Caches friend requests from other users: insert replaces any earlier row for the same toUid, and
 * reads map each row back to a FriendItem through the shared query helper. Rows are removed one at
 * a time by toUid or all at once through clear. Every read lists rows in descending order of the
 * time column.
 */
package com.obdario.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.partner.model.FriendItem;

import java.util.ArrayList;

/**
 * Friend requests (table chat_user, keyed by the other user's id).
 */
public class ChatUserDao {
	private SQLiteDatabase db;

	public ChatUserDao(Context context) {
		db = DatabaseHelper.open(context);
	}

	/**
	 * A null where clause makes delete remove every row.
	 */
	public void clear() {
		db.delete("chat_user", null, null);
	}

	public void insert(FriendItem f) {
		ContentValues v = new ContentValues();
		v.put("toUid", f.getId());
		v.put("phone", f.getPhone());
		v.put("username", f.getUsername());
		v.put("groupId", f.getGroupId());
		v.put("groupName", f.getGroupName());
		v.put("avatar", f.getAvatar());
		v.put("sex", f.getSex());
		v.put("postscript", f.getPostscript());
		v.put("status", f.getStatus());
		v.put("token", f.getToken());
		v.put("time", f.getTime());
		// CONFLICT_REPLACE turns a repeated request from the same user into an overwrite instead
		// of a failed insert.
		db.insertWithOnConflict("chat_user", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<FriendItem> queryAll() {
		return query(null, null);
	}

	/** The request of this user, or null. */
	public FriendItem findByUserId(String userId) {
		ArrayList<FriendItem> list = query("toUid = ?", new String[] { userId });
		// Since toUid is the key, at most one row matches; an empty result gives null.
		return list.size() == 0 ? null : list.get(0);
	}

	public void delete(String toUid) {
		db.delete("chat_user", "toUid = ?", new String[] { toUid });
	}

	private ArrayList<FriendItem> query(String where, String[] args) {
		ArrayList<FriendItem> list = new ArrayList<FriendItem>();
		// Null columns select every column, and a null where and args select every row, which is
		// how queryAll reads the whole table.
		Cursor c = db.query("chat_user", null, where, args, null, null, "time DESC");
		while (c.moveToNext()) {
			FriendItem f = new FriendItem();
			f.setId(c.getString(c.getColumnIndex("toUid")));
			f.setPhone(c.getString(c.getColumnIndex("phone")));
			f.setUsername(c.getString(c.getColumnIndex("username")));
			f.setGroupId(c.getInt(c.getColumnIndex("groupId")));
			f.setGroupName(c.getString(c.getColumnIndex("groupName")));
			f.setAvatar(c.getString(c.getColumnIndex("avatar")));
			f.setSex(c.getInt(c.getColumnIndex("sex")));
			f.setPostscript(c.getString(c.getColumnIndex("postscript")));
			f.setStatus(c.getInt(c.getColumnIndex("status")));
			f.setToken(c.getString(c.getColumnIndex("token")));
			f.setTime(c.getString(c.getColumnIndex("time")));
			list.add(f);
		}
		c.close();
		return list;
	}
}
