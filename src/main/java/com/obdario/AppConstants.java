package com.obdario;

import android.os.Environment;

/**
 * The app's shared constants and the few values that change at run time.
 */
public class AppConstants {
	/** The logged-in user's id; "0" until login or the saved pref "uid" sets it. */
	public static String uid = "0";

	/** The app's server, ending in "/". Set by the system property obdario.server.url. */
	public static final String BASE_URL = System.getProperty("obdario.server.url", "http://localhost:8080/");
	public static final String avatarUrlPrefix = BASE_URL + "images/";
	public static final String avatarUrlSuffix = "";
	public static final String imageUrlSuffix = "";
	public static final String teamUrlPrefix = BASE_URL + "group/";
	public static final String WEB_URL = BASE_URL + "future";
	public static final String PRODUCT_LIST_URL = BASE_URL + "post/list";
	public static final String serviceListUrl = BASE_URL + "service/list";
	public static final String defaultAvatar = "";
	/** YouKu's video search, which 优酷搜索视频 asks. Set by the system property obdario.youku.url. */
	public static final String YOUKU_SEARCH_URL = System.getProperty("obdario.youku.url", "http://localhost:8081/search/video");

	/** Root of the per-user data: cacheDir + "user/" + uid + "/" + dbName. */
	public static final String cacheDir = PMApplication.getAppContext().getFilesDir().getPath() + "/";
	public static final String dbName = "obdario.db";
	/** Where camera and crop pictures are written. */
	public static final String imageCacheDir = Environment.getExternalStorageDirectory().getPath();

	public static final String CHANNEL = "official";
	public static final String clientId = "android";

	/** Keys of the version records that the sync compares with the server's. */
	public static final String scheduleVersionKey = "schedule";
	public static final String settingsVersionKey = "settings";
	public static final String friendTableName = "friend";
	public static final String versionType = "newfriend";

	public static boolean needRefreshFriends = true;
	public static boolean sameCityUserStateChanged = false;
	/** The team's share password; null until fetched. */
	public static String teamPassword = null;
	public static boolean runLogin = false;
	public static boolean loadMore = false;
}
