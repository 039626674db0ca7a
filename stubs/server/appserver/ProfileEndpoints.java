package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A user's page as the caller sees it (added to /user/detail) and what the caller does there: mark
 * a friend often contacted, put them on the whitelist, end the friendship, remind them to upload;
 * the user's calendar, who sees it (my settings), and my friends' or a team's free slots.
 */
public class ProfileEndpoints {
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private static final int MONTHS_PER_PAGE = 3;

	static void register(AppServer server) {
		server.post("/user/detail", call -> detail(call, server.getBaseUrl()));
		server.post("/friend/often", ProfileEndpoints::often);
		server.post("/friend/delete", ProfileEndpoints::deleteFriend);
		server.post("/friend/whitelist", ProfileEndpoints::whitelist);
		server.post("/user/remind", ProfileEndpoints::remind);
		server.post("/schedule/userCalendar", ProfileEndpoints::calendar);
		server.post("/schedule/friendQuery", call -> friendQuery(call, server.getBaseUrl()));
		server.post("/setting/get", call -> new JSONObject().put("allow_friend", call.user().allowFriend)
				.put("allow_partya", call.user().allowPartya));
		server.post("/setting/set", ProfileEndpoints::setting);
	}

	/** AccountEndpoints' profile, with the caller's relation to the user and what a share of the page carries. */
	static Object detail(Call call, String baseUrl) throws Exception {
		JSONObject msg = (JSONObject) AccountEndpoints.detail(call);
		Store.User user = call.store.users.get(call.intParam("id"));
		Store.User me = call.store.userByCode(call.param("usercode"));
		int status = me == null ? 1 : me == user ? 3 : Integer.parseInt(MiscEndpoints.friendStatus(call.store, me, user));
		msg.getJSONObject("info").put("encodeGroupId", user.groupid == 0 ? "" : String.valueOf(user.groupid))
				.put("isOften", me != null && call.store.often.contains(me.id + ">" + user.id) ? 1 : 0)
				.put("isPartyA", me != null && call.store.whitelist.contains(me.id + ">" + user.id) ? "1" : "0")
				.put("isOneGroup", me != null && user.groupid != 0 && user.groupid == me.groupid ? 1 : 0).put("token", "")
				.put("status", status).put("chatStatus", status == 3 ? 1 : 0)
				.put("chatErrorMsg", status == 3 ? "" : "加为好友后才能聊天")
				.put("shareInfo", new JSONObject().put("shareTitle", user.username + "的主页")
						.put("shareUrl", baseUrl + "user/" + user.id).put("shareContent", user.content)
						.put("shareImg", user.avatar.isEmpty() ? "" : baseUrl + "images/" + user.avatar));
		return msg;
	}

	/** The user "userId" the call is about. */
	private static Store.User other(Call call) throws ApiError {
		Store.User user = call.store.users.get(call.intParam("userId"));
		if (user == null) {
			throw new ApiError("用户不存在");
		}
		return user;
	}

	private static boolean friends(Store store, Store.User a, Store.User b) {
		return store.friends.contains(a.id + ">" + b.id);
	}

	/** u's phone for viewer: only between friends and team mates. */
	static String phone(Store store, Store.User viewer, Store.User u) {
		return viewer == u || friends(store, viewer, u) || u.groupid != 0 && u.groupid == viewer.groupid ? u.phone : "";
	}

	static Object often(Call call) throws Exception {
		Store.User me = call.user();
		Store.User friend = other(call);
		if (!friends(call.store, me, friend)) {
			throw new ApiError("对方不是你的好友");
		}
		String mark = me.id + ">" + friend.id;
		return call.store.often.remove(mark) ? "已取消常用" : call.store.often.add(mark) ? "已设为常用" : "";
	}

	static Object deleteFriend(Call call) throws Exception {
		Store.User me = call.user();
		Store.User friend = other(call);
		if (!call.store.friends.remove(me.id + ">" + friend.id)) {
			throw new ApiError("对方不是你的好友");
		}
		call.store.friends.remove(friend.id + ">" + me.id);
		call.store.often.remove(me.id + ">" + friend.id);
		call.store.often.remove(friend.id + ">" + me.id);
		me.friendVersion++;
		friend.friendVersion++;
		return "删除成功";
	}

	/** customerFlag "1" takes the user off my whitelist, "0" puts them on, none flips the mark. */
	static Object whitelist(Call call) throws Exception {
		String mark = call.user().id + ">" + other(call).id;
		String flag = call.param("customerFlag");
		if ("1".equals(flag) || flag.isEmpty() && call.store.whitelist.contains(mark)) {
			call.store.whitelist.remove(mark);
		} else {
			call.store.whitelist.add(mark);
		}
		return "操作成功";
	}

	static Object remind(Call call) throws Exception {
		Store.User me = call.user();
		Store.User user = other(call);
		Map<String, String> names = new LinkedHashMap<String, String>();
		names.put("schedule", "档期");
		names.put("service", "服务");
		names.put("post", "作品");
		if (!names.containsKey(call.param("type"))) {
			throw new ApiError("未知的提醒");
		}
		call.store.reminders.add(me.id + ">" + user.id + ":" + call.param("type"));
		return "已提醒" + user.username + "上传" + names.get(call.param("type"));
	}

	/** Whether viewer may see owner's schedule, by the owner's allow_friend setting. */
	static boolean mayView(Store store, Store.User viewer, Store.User owner) {
		return viewer == owner || owner.allowFriend == 2
				|| owner.allowFriend == 1 && (friends(store, owner, viewer) || owner.groupid != 0 && owner.groupid == viewer.groupid)
				|| store.whitelist.contains(owner.id + ">" + viewer.id);
	}

	/** The slots user is booked in or has locked on date (0/1 for each of the five). */
	static int[] busy(Store store, Store.User user, String date) {
		int[] slots = new int[5];
		List<String> flags = new ArrayList<String>();
		for (Store.Schedule s : store.schedules.values()) {
			if ((s.adminId == user.id || s.members.containsKey(user.id)) && date.equals(s.fields.get("date"))) {
				flags.add(s.fields.get("period"));
			}
		}
		flags.add(store.locks.get(user.id + "/" + date));
		for (String period : flags) {
			for (int k = 0; period != null && period.length() == 5 && k < 5; k++) {
				slots[k] |= period.charAt(k) == '1' ? 1 : 0;
			}
		}
		return slots;
	}

	/** The user's booked days from today on, by month, a few months a page. */
	static Object calendar(Call call) throws Exception {
		Store.User me = call.user();
		Store.User user = other(call);
		if (!mayView(call.store, me, user)) {
			throw new ApiError("TA的档期暂不公开");
		}
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		TreeMap<String, JSONObject> days = new TreeMap<String, JSONObject>();
		for (Store.Schedule s : call.store.schedules.values()) {
			String date = s.fields.get("date");
			if ((s.adminId == user.id || s.members.containsKey(user.id)) && date.compareTo(today) >= 0) {
				LocalDate day = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
				JSONObject row = new JSONObject().put("date", date).put("day", String.valueOf(day.getDayOfMonth()))
						.put("week", WEEK[day.getDayOfWeek().getValue() - 1]);
				int[] slots = busy(call.store, user, date);
				for (int k = 0; k < 5; k++) {
					row.put("schedule" + (k + 1), String.valueOf(slots[k]));
				}
				days.put(date, row);
			}
		}
		TreeMap<String, JSONObject> months = new TreeMap<String, JSONObject>();
		for (JSONObject day : days.values()) {
			String key = day.getString("date").substring(0, 6);
			if (!months.containsKey(key)) {
				months.put(key, new JSONObject().put("month", key.substring(0, 4) + "年"
						+ Integer.parseInt(key.substring(4)) + "月").put("posts", new JSONArray()));
			}
			months.get(key).getJSONArray("posts").put(day);
		}
		List<JSONObject> all = new ArrayList<JSONObject>(months.values());
		int from = (Math.max(call.intParam("page"), 1) - 1) * MONTHS_PER_PAGE;
		JSONArray posts = new JSONArray();
		for (int i = from; i < Math.min(from + MONTHS_PER_PAGE, all.size()); i++) {
			posts.put(all.get(i));
		}
		return new JSONObject().put("posts", posts).put("loadMore", from + MONTHS_PER_PAGE < all.size() ? 1 : 0);
	}

	/**
	 * My friends (source "friend") or team groupId's members (source "group") of job jobId, with
	 * whether each is free on date/period (0 free, 1 busy, -1 not shown) and their booking into sid.
	 */
	static Object friendQuery(Call call, String baseUrl) throws Exception {
		Store.User me = call.user();
		List<Store.User> people = new ArrayList<Store.User>();
		for (Store.User u : call.store.users.values()) {
			boolean inScope = "group".equals(call.param("source")) ? u.groupid != 0 && u.groupid == call.intParam("groupId")
					: friends(call.store, me, u);
			if (inScope && u != me && (call.intParam("jobId") == 0 || u.jobid == call.intParam("jobId"))
					&& (u.username.contains(call.param("keyword")) || u.phone.contains(call.param("keyword")))) {
				people.add(u);
			}
		}
		int from = (Math.max(call.intParam("page"), 1) - 1) * 20;
		JSONArray posts = new JSONArray();
		Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
		for (int i = from; i < Math.min(from + 20, people.size()); i++) {
			Store.User u = people.get(i);
			TeamEndpoints.Team team = call.store.teams.get(u.groupid);
			int[] slots = busy(call.store, u, call.param("date"));
			int info = mayView(call.store, me, u) ? 0 : -1;
			for (int k = 0; k < 5 && info == 0; k++) {
				info = slots[k] == 1 && call.param("period").length() == 5 && call.param("period").charAt(k) == '1' ? 1 : 0;
			}
			int orderStatus = 0;
			for (Store.Order o : call.store.orders.values()) {
				if (o.sid.equals(call.param("sid")) && o.toId == u.id && o.status != 3) {
					orderStatus = o.status;
				}
			}
			posts.put(new JSONObject().put("id", String.valueOf(u.id)).put("username", u.username).put("avatar", u.avatar)
					.put("groupid", String.valueOf(u.groupid)).put("groupName", team == null ? "" : team.fields.get("title"))
					.put("phone", phone(call.store, me, u)).put("scheduleInfo", info).put("orderStatus", orderStatus)
					.put("isOften", call.store.often.contains(me.id + ">" + u.id) ? 1 : 0));
			if (team != null && u.groupid != me.groupid) {
				groups.put(u.groupid, new JSONObject().put("id", String.valueOf(u.groupid))
						.put("title", team.fields.get("title")).put("avatar", team.fields.get("avatar")));
			}
		}
		JSONObject msg = new JSONObject().put("posts", posts).put("loadMore", from + 20 < people.size() ? 1 : 0)
				.put("hasGroup", groups.size()).put("groups", new JSONArray(groups.values()));
		// What a share of the list carries, for me and (when I am in one) for my team (QueryScheduleResult).
		String query = "?date=" + call.param("date") + "&period=" + call.param("period") + "&jobId=" + call.param("jobId");
		TeamEndpoints.Team mine = call.store.teams.get(me.groupid);
		JSONObject share = share(baseUrl + "share/friends/" + me.id + query, me.username + "的好友档期", call.param("date"));
		for (java.util.Iterator<String> keys = share.keys(); keys.hasNext();) {
			String key = keys.next();
			msg.put(key, share.get(key));
		}
		return msg.put("shareGroupSchedule", mine == null ? share("", "", "")
				: share(baseUrl + "share/group/" + mine.id + query, mine.fields.get("title") + "的档期", call.param("date")));
	}

	/** A share of a schedule list: its address, and the address of its review copy. */
	static JSONObject share(String url, String title, String content) throws Exception {
		return new JSONObject().put("shareUrl", url).put("reviewUrl", url.isEmpty() ? "" : url + "&review=1")
				.put("shareTitle", title).put("shareContent", content).put("shareImg", "");
	}

	static Object setting(Call call) throws Exception {
		Store.User me = call.user();
		int value = call.intParam("value");
		if ("allow_friend".equals(call.param("key")) && value >= 0 && value <= 2) {
			me.allowFriend = value;
		} else if ("allow_partya".equals(call.param("key")) && value >= 0 && value <= 1) {
			me.allowPartya = value;
		} else {
			throw new ApiError("未知的设置");
		}
		return "设置成功";
	}
}
