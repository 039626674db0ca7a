/*
 * Stores the logged-in user as one user_info row, which values builds and read reads back, and
 * caches team members in team_member. getUser tries user_info first and falls back to a team
 * member, which carries only a name and an avatar. saveTeamMembers swaps a group's cached members
 * inside one transaction, so a failure partway leaves the old set in place.
 */
package com.obdario.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.data.db.DatabaseHelper;
import com.obdario.login.model.UserInfo;
import com.obdario.team.model.TeamMember2;

import java.util.ArrayList;

/**
 * The logged-in user's row (user_info, keyed by the user id) and the cached members of the
 * user's team (team_member).
 */
public class UserTable {
	private SQLiteDatabase db;

	public UserTable(Context context) {
		db = DatabaseHelper.open(context);
	}

	/** The user stored under key (the user id), else a team member kept by saveMember, or null. */
	public UserInfo getUser(String key) {
		UserInfo u = new UserInfo();
		if (read(key, u)) {
			return u;
		}
		// The fallback matches team_member rows by id alone, across every group and ownerKey.
		Cursor c = db.rawQuery("SELECT username, avatar FROM team_member WHERE id = ?", new String[] { key });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// Here key must hold a number, since Integer.valueOf throws NumberFormatException
			// otherwise; fields the team_member row lacks keep UserInfo's defaults.
			u.setId(Integer.valueOf(key));
			u.setUsername(c.getString(0));
			u.setAvatar(c.getString(1));
			return u;
		} finally {
			c.close();
		}
	}

	/** Fills u from the row stored under key; false when there is none. */
	public boolean read(String key, UserInfo u) {
		// Fills the caller's object in place, so fields with no column here (groupStatus,
		// clientId, channel, extra) keep whatever u already held.
		Cursor c = db.rawQuery("SELECT * FROM user_info WHERE id = ?", new String[] { key });
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			// values stores the id column as text, so it is parsed back to an int here.
			u.setId(Integer.valueOf(c.getString(c.getColumnIndex("id"))));
			u.setUsername(c.getString(c.getColumnIndex("username")));
			u.setAvatar(c.getString(c.getColumnIndex("avatar")));
			u.setPhone(c.getString(c.getColumnIndex("phone")));
			u.setSex(c.getInt(c.getColumnIndex("sex")));
			u.setJobId(c.getInt(c.getColumnIndex("jobId")));
			u.setProvince(c.getInt(c.getColumnIndex("province")));
			u.setCity(c.getInt(c.getColumnIndex("city")));
			u.setArea(c.getInt(c.getColumnIndex("area")));
			u.setLocation(c.getString(c.getColumnIndex("location")));
			u.setIntro(c.getString(c.getColumnIndex("intro")));
			u.setUserCode(c.getString(c.getColumnIndex("userCode")));
			u.setGroupId(c.getString(c.getColumnIndex("groupId")));
			u.setGroupName(c.getString(c.getColumnIndex("groupName")));
			u.setChatId(c.getString(c.getColumnIndex("chatId")));
			return true;
		} finally {
			c.close();
		}
	}

	private ContentValues values(UserInfo u) {
		ContentValues v = new ContentValues();
		// The int id is written as a string, matching the string keys that read, getUser and
		// updateUser pass in.
		v.put("id", u.getId() + "");
		v.put("username", u.getUsername());
		v.put("avatar", u.getAvatar());
		v.put("phone", u.getPhone());
		v.put("sex", u.getSex());
		v.put("jobId", u.getJobId());
		v.put("province", u.getProvince());
		v.put("city", u.getCity());
		v.put("area", u.getArea());
		v.put("location", u.getLocation());
		v.put("intro", u.getIntro());
		v.put("userCode", u.getUserCode());
		v.put("groupId", u.getGroupId());
		v.put("groupName", u.getGroupName());
		v.put("chatId", u.getChatId());
		return v;
	}

	public void insert(UserInfo u) {
		db.insert("user_info", null, values(u));
	}

	public void updateUser(UserInfo u) {
		// Updates nothing when no row has this id; saveUser also covers the first write.
		db.update("user_info", values(u), "id = ?", new String[] { u.getId() + "" });
	}

	/** Inserts or replaces the user's row. */
	public void saveUser(UserInfo u) {
		db.insertWithOnConflict("user_info", null, values(u), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<TeamMember2> getTeamMembers(String groupId) {
		ArrayList<TeamMember2> list = new ArrayList<TeamMember2>();
		Cursor c = db.rawQuery("SELECT id, username, avatar, admin FROM team_member WHERE groupId = ?",
				new String[] { groupId });
		while (c.moveToNext()) {
			TeamMember2 m = new TeamMember2();
			m.setId(c.getString(0));
			m.setUsername(c.getString(1));
			m.setAvatar(c.getString(2));
			m.setAdmin(c.getString(3));
			list.add(m);
		}
		c.close();
		return list;
	}

	/** Replaces the cached members of the group with the given list. */
	public void saveTeamMembers(ArrayList<TeamMember2> members, String groupId, String ownerKey) {
		db.beginTransaction();
		try {
			// Deleting first drops members missing from the new list; if a save throws,
			// endTransaction runs without setTransactionSuccessful and rolls back both the delete
			// and the inserts.
			db.delete("team_member", "groupId = ?", new String[] { groupId });
			for (TeamMember2 m : members) {
				saveMember(m, groupId, ownerKey);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveMember(TeamMember2 m, String groupId, String ownerKey) {
		ContentValues v = new ContentValues();
		v.put("ownerKey", ownerKey);
		v.put("groupId", groupId);
		v.put("id", m.getId());
		v.put("username", m.getUsername());
		v.put("avatar", m.getAvatar());
		v.put("admin", m.getAdmin());
		// CONFLICT_REPLACE makes a repeated member overwrite its earlier row rather than fail.
		db.insertWithOnConflict("team_member", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteTeamMember(String memberId) {
		// Removes the member's rows from every group, because only id is matched.
		db.delete("team_member", "id = ?", new String[] { memberId });
	}
}
