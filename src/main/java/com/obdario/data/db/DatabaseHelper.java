/*
 * Opens a separate SQLite database for each logged-in user and builds its schema the first time.
 * open derives the path from the current uid on every call, so each table class reaching it gets
 * the current user's file. onCreate creates every table and fills the job, region and almanac
 * reference rows. With version 1 and an empty onUpgrade, that happens only when the file is new.
 */
package com.obdario.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdario.AppConstants;

import java.io.File;

/**
 * The logged-in user's database, at AppConstants.cacheDir + "user/" + uid + "/" + dbName. Holds
 * every table of the app; the job types, regions and almanac days no request brings are inserted
 * when it is made.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	/**
	 * This helper belongs to the most recent path. All callers share it through the synchronized
	 * open.
	 */
	private static DatabaseHelper current;
	private final String path;

	private DatabaseHelper(Context context, String path) {
		// The path is absolute, so the file lives under the user's directory instead of the
		// default databases folder.
		super(context.getApplicationContext(), path, null, VERSION);
		this.path = path;
	}

	/** The open database of the current user, made on first use. */
	public static synchronized SQLiteDatabase open(Context context) {
		// Example: uid "42" gives cacheDir + "user/42/obdario.db". Before login uid is "0", so
		// data goes under user/0.
		String path = AppConstants.cacheDir + "user/" + AppConstants.uid + "/" + AppConstants.dbName;
		// A new helper is made when there is none, when the uid changed, or when the file has
		// disappeared. The next getWritableDatabase then recreates and seeds it.
		if (current == null || !current.path.equals(path) || !new File(path).exists()) {
			// The user's directory has to exist before SQLite can create the file in it.
			new File(path).getParentFile().mkdirs();
			if (current != null) {
				// Closing the old helper also closes the database it handed out earlier, so table
				// objects must be made again after the uid changes.
				current.close();
			}
			current = new DatabaseHelper(context, path);
		}
		// onCreate runs only when the file is new; later calls return the database already open.
		return current.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_info (id TEXT PRIMARY KEY, username TEXT, avatar TEXT, phone TEXT, sex INTEGER,"
				+ " jobId INTEGER, province INTEGER, city INTEGER, area INTEGER, location TEXT, intro TEXT, userCode TEXT,"
				+ " groupId TEXT, groupName TEXT, chatId TEXT)");
		db.execSQL("CREATE TABLE team_member (ownerKey TEXT, groupId TEXT, id TEXT, username TEXT, avatar TEXT, admin TEXT,"
				+ " PRIMARY KEY (ownerKey, groupId, id))");
		db.execSQL("CREATE TABLE friend (id TEXT PRIMARY KEY, phone TEXT, username TEXT, jobId INTEGER, groupId INTEGER,"
				+ " groupName TEXT, avatar TEXT, sex INTEGER, isOneGroup INTEGER, location TEXT, token TEXT, status TEXT,"
				+ " isFriend INTEGER)");
		// contact has no key. saveContacts empties the table before each save, and ord keeps the
		// list order.
		db.execSQL("CREATE TABLE contact (batch TEXT, ord INTEGER, contactName TEXT, phone TEXT, sortKey TEXT)");
		db.execSQL("CREATE TABLE unregistered (phone TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE chat_user (toUid TEXT PRIMARY KEY, phone TEXT, username TEXT, groupId INTEGER,"
				+ " groupName TEXT, avatar TEXT, sex INTEGER, postscript TEXT, status INTEGER, token TEXT, time TEXT)");
		db.execSQL("CREATE TABLE schedule (id TEXT PRIMARY KEY, userId TEXT, date INTEGER, mealTimes TEXT, type INTEGER,"
				+ " location TEXT, lng REAL, lat REAL, postscript TEXT, notice TEXT, contact1 TEXT, contact2 TEXT,"
				+ " contact3 TEXT, status INTEGER, price TEXT, paidPrice TEXT, adminId TEXT)");
		db.execSQL("CREATE TABLE schedule_total (userId TEXT, date TEXT, count0 INTEGER, count1 INTEGER, count2 INTEGER,"
				+ " count3 INTEGER, count4 INTEGER, lock0 INTEGER, lock1 INTEGER, lock2 INTEGER, lock3 INTEGER,"
				+ " lock4 INTEGER, PRIMARY KEY (userId, date))");
		db.execSQL("CREATE TABLE schedule_member (scheduleId TEXT, memberId TEXT)");
		// There is one version per owner and type, and DataSyncer replaces a record on that key.
		db.execSQL("CREATE TABLE version (owner TEXT, type TEXT, version INTEGER, PRIMARY KEY (owner, type))");
		db.execSQL("CREATE TABLE job (id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY, name TEXT, parentId INTEGER, code TEXT)");
		db.execSQL("CREATE TABLE zodiac (officer INTEGER PRIMARY KEY, name TEXT, good TEXT, bad TEXT)");
		// Seeding happens inside onCreate's transaction, so a freshly created file always holds
		// the reference rows.
		seed(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each job's id is its position + 1, so reordering this array changes what stored jobId values
	 * mean.
	 */
	public static final String[] JOBS = { "主持人", "摄影师", "摄像师", "化妆师", "督导", "花艺师", "灯光师", "音响师",
			"婚礼策划" };

	/** id, name, parentId, area code. 1, 21 and 2257 are the municipalities the screens single out. */
	public static final Object[][] REGIONS = {
			{ 1, "北京", 0, "110000" }, { 2, "北京市", 1, "110100" }, { 3, "东城区", 2, "110101" },
			{ 4, "西城区", 2, "110102" }, { 5, "朝阳区", 2, "110105" }, { 6, "丰台区", 2, "110106" },
			{ 7, "海淀区", 2, "110108" },
			{ 21, "天津", 0, "120000" }, { 22, "天津市", 21, "120100" }, { 23, "和平区", 22, "120101" },
			{ 24, "河西区", 22, "120103" }, { 25, "南开区", 22, "120104" },
			{ 101, "河北省", 0, "130000" }, { 102, "石家庄市", 101, "130100" }, { 103, "长安区", 102, "130102" },
			{ 104, "桥西区", 102, "130104" }, { 105, "保定市", 101, "130600" }, { 106, "竞秀区", 105, "130602" },
			{ 111, "广东省", 0, "440000" }, { 112, "广州市", 111, "440100" }, { 113, "越秀区", 112, "440104" },
			{ 114, "天河区", 112, "440106" }, { 115, "深圳市", 111, "440300" }, { 116, "福田区", 115, "440304" },
			{ 117, "南山区", 115, "440305" },
			{ 2257, "上海", 0, "310000" }, { 2258, "上海市", 2257, "310100" }, { 2259, "黄浦区", 2258, "310101" },
			{ 2260, "徐汇区", 2258, "310104" }, { 2261, "浦东新区", 2258, "310115" } };

	/** The almanac's twelve day officers (建除十二神), in order: name, 宜, 忌. */
	private static final String[][] ALMANAC = { { "建", "出行 上任 会友 祈福", "动土 开仓 嫁娶" },
			{ "除", "祭祀 祈福 求医 扫舍", "嫁娶 远行 入宅" }, { "满", "祭祀 祈福 开市 交易", "嫁娶 上任 栽种" },
			{ "平", "修饰垣墙 平治道涂", "嫁娶 开市 栽种" }, { "定", "嫁娶 祭祀 纳畜 交易", "诉讼 出行" },
			{ "执", "祭祀 纳采 嫁娶 捕捉", "开市 移徙 出行" }, { "破", "求医 破屋坏垣", "嫁娶 开市 出行" },
			{ "危", "祭祀 祈福 安床", "登高 行船 嫁娶" }, { "成", "嫁娶 开市 入学 出行 祈福", "诉讼" },
			{ "收", "纳财 嫁娶 纳畜", "安葬 出行" }, { "开", "嫁娶 开市 出行 入宅 祈福", "安葬 动土" },
			{ "闭", "筑堤 补垣 安葬", "嫁娶 开市 出行" } };

	private void seed(SQLiteDatabase db) {
		for (int i = 0; i < JOBS.length; i++) {
			// Example: JOBS[0] is stored as job 1.
			db.execSQL("INSERT INTO job (id, name) VALUES (?, ?)", new Object[] { i + 1, JOBS[i] });
		}
		for (Object[] r : REGIONS) {
			// Each row's four values bind in order to id, name, parentId and code. parentId 0
			// marks a top-level region, and every other row points at its parent's id.
			db.execSQL("INSERT INTO address (id, name, parentId, code) VALUES (?, ?, ?, ?)", r);
		}
		for (int i = 0; i < ALMANAC.length; i++) {
			// officer is the array index, 0 to 11, so the first entry of ALMANAC is stored as
			// officer 0.
			db.execSQL("INSERT INTO zodiac (officer, name, good, bad) VALUES (?, ?, ?, ?)",
					new Object[] { i, ALMANAC[i][0], ALMANAC[i][1], ALMANAC[i][2] });
		}
	}
}
