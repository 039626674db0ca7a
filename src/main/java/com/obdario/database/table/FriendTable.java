package com.obdario.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.partner.model.PartnerInfo;

import java.util.ArrayList;

/**
 * The user's friends (table friend, keyed by the friend's id). Rows read back carry the job name
 * from the job table.
 */
public class FriendTable {
	private static final String SELECT = "SELECT f.*, j.name AS job FROM friend f LEFT JOIN job j ON f.jobId = j.id";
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
		db.insertWithOnConflict("friend", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveFriends(ArrayList<PartnerInfo> list) {
		db.beginTransaction();
		try {
			for (PartnerInfo p : list) {
				saveFriend(p, 1);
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
		String like = "%" + keyword + "%";
		return query(SELECT + " WHERE f.isFriend = 1 AND (f.username LIKE ? OR f.phone LIKE ?)",
				new String[] { like, like });
	}

	/** The friend with this id, or null. */
	public PartnerInfo getFriend(String id) {
		ArrayList<PartnerInfo> list = query(SELECT + " WHERE f.id = ?", new String[] { id });
		return list.size() == 0 ? null : list.get(0);
	}

	public void deleteFriend(String id) {
		db.delete("friend", "id = ?", new String[] { id });
	}

	private ArrayList<PartnerInfo> query(String sql, String[] args) {
		ArrayList<PartnerInfo> list = new ArrayList<PartnerInfo>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			PartnerInfo p = new PartnerInfo();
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
