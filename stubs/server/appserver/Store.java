package appserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The replacement server's data, kept in memory. AppServer.reset() replaces it with an empty one.
 */
public class Store {
	public static class User {
		public int id;
		public String phone;
		/** As the app sends it: HashUtils.hash of the typed password. */
		public String password = "";
		public String usercode;
		public String username = "";
		public String avatar = "";
		public String location = "";
		public String content = "";
		public String phoneName = "";
		public String channel = "";
		public String clientId = "";
		public int jobid;
		public int sex;
		public int province;
		public int city;
		public int area;
		public int groupid;
		/** The app version code this user's client last reported. */
		public int version;
		/** Raised whenever the user's friend list changes. */
		public int friendVersion;
		/** Versions of the user's schedules and of the day totals; each change of a schedule raises both. */
		public int scheduleVersion;
		public int settingsVersion;
		/** The scheduleVersion at which each entry (by id) last changed for the user; the settingsVersion of each date's locks. */
		public final Map<String, Integer> scheduleChanges = new HashMap<String, Integer>();
		public final Map<String, Integer> lockChanges = new HashMap<String, Integer>();
		/** Who sees my schedule: 0 my whitelist, 1 friends and team, 2 everyone; allowPartya 1 lets clients too. */
		public int allowFriend = 1;
		public int allowPartya = 1;
	}

	/** A schedule entry, made by its admin (the user who uploaded it). */
	public static class Schedule {
		public String id;
		public int adminId;
		/** date, period ("10100"), location, postscript, notice, contactA..C ("name#phone"), ... */
		public final Map<String, String> fields = new HashMap<String, String>();
		/** The users booked into it, each with their own postscript, price and paidPrice. */
		public final Map<Integer, Map<String, String>> members = new LinkedHashMap<Integer, Map<String, String>>();
		/** Unix seconds. */
		public long cTime;
		public long updateTime;
	}

	/** A booking into a schedule: fromId asks toId to join schedule sid. */
	public static class Order {
		public String id;
		public String sid;
		public int fromId;
		public int toId;
		/** friend, group or partyaGroup. */
		public String source;
		public String note;
		/** 2 waiting, 1 accepted, 3 withdrawn, 4 refused (reason), 9 left. */
		public int status = 2;
		public String reason = "";
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** SMS codes sent and not yet checked, by phone + "/" + type. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Authcodes given for a checked SMS code, by phone + "/" + type; spent by register or reset. */
	public final Map<String, String> authcodes = new HashMap<String, String>();
	/** Uploaded images by the name they are served under at /images/. */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	public final SmsGateway sms = new SmsGateway();
	public final Map<String, Schedule> schedules = new LinkedHashMap<String, Schedule>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Friend requests not yet answered, as "from>to"; friendships, as "a>b" and "b>a". */
	public final Set<String> friendRequests = new HashSet<String>();
	public final Set<String> friends = new HashSet<String>();
	/** The service types a service is filed under, by id. */
	public final Map<String, String> serviceTypes = new LinkedHashMap<String, String>();
	/** What the upcoming-features page lists. */
	public final List<String> futureFeatures = new ArrayList<String>();
	/** Locked slots ("11001") by user id + "/" + date. */
	public final Map<String, String> locks = new HashMap<String, String>();
	/** Teams, and the applications and invitations into them, by id (TeamEndpoints). */
	public final Map<Integer, TeamEndpoints.Team> teams = new LinkedHashMap<Integer, TeamEndpoints.Team>();
	public final Map<Integer, TeamEndpoints.TeamLog> teamLogs = new LinkedHashMap<Integer, TeamEndpoints.TeamLog>();
	int lastTeamId;
	int lastTeamLogId;

	/** Works and services by id (WorkEndpoints); "me>other" marks of often-contacted friends and of my whitelist. */
	public final Map<String, WorkEndpoints.Post> posts = new LinkedHashMap<String, WorkEndpoints.Post>();
	public final Map<String, WorkEndpoints.Service> services = new LinkedHashMap<String, WorkEndpoints.Service>();
	public final Set<String> often = new HashSet<String>();
	public final Set<String> whitelist = new HashSet<String>();
	/** Reminders sent, as "from>to:type". */
	public final List<String> reminders = new ArrayList<String>();
	int lastWorkId;

	/** The newest app version, where to get it and what it brings; below forcedVersion an update is forced. */
	public int latestVersion = 1;
	public int forcedVersion = 0;
	public String downurl = "";
	public String updateContent = "";
	/** The first app version that can receive each chat action. */
	public final Map<String, Integer> actionVersions = new HashMap<String, Integer>();

	final SecureRandom random = new SecureRandom();
	private int lastUserId;

	public Store() {
		actionVersions.put("sendCard", 1);
		actionVersions.put("sendPost", 1);
		String[] types = { "婚礼主持", "婚礼摄影", "婚礼摄像", "婚礼化妆", "婚礼策划", "婚礼督导", "婚礼花艺", "其他" };
		for (int i = 0; i < types.length; i++) {
			serviceTypes.put(String.valueOf(i + 1), types[i]);
		}
		futureFeatures.add("档期排行与分享");
		futureFeatures.add("钱包：充值、提现与交易记录");
	}

	/** Creates a user with a new id and usercode. */
	public User addUser(String phone) {
		User user = new User();
		user.id = ++lastUserId;
		user.phone = phone;
		user.usercode = UUID.randomUUID().toString().replace("-", "");
		users.put(user.id, user);
		return user;
	}

	public User userByPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	public User userByCode(String usercode) {
		for (User user : users.values()) {
			if (user.usercode.equals(usercode)) {
				return user;
			}
		}
		return null;
	}
}
