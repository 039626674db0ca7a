package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar around the schedules: slot locks, who is free on a date (my team, a searched
 * job and area, a team), my profile counters and my bookings.
 */
public class CalendarEndpoints {
	static void register(AppServer server) {
		server.post("/schedule/lock", CalendarEndpoints::lock);
		server.post("/schedule/group", CalendarEndpoints::group);
		server.post("/schedule/personQuery", CalendarEndpoints::personQuery);
		server.post("/schedule/teamQuery", CalendarEndpoints::teamQuery);
		server.post("/schedule/teamDay", CalendarEndpoints::teamDay);
		server.post("/schedule/userDay", CalendarEndpoints::userDay);
		server.post("/user/counters", CalendarEndpoints::counters);
		server.post("/order/list", CalendarEndpoints::orders);
	}

	static Object lock(Call call) throws Exception {
		Store.User user = call.user();
		if (call.param("date").length() != 8 || !call.param("lockState").matches("[01]{5}")) {
			throw new ApiError("参数错误");
		}
		call.store.locks.put(user.id + "/" + call.param("date"), call.param("lockState"));
		user.settingsVersion++;
		return "操作成功";
	}

	/** The schedules user u is in on date. */
	private static List<Store.Schedule> day(Call call, Store.User u, String date) {
		List<Store.Schedule> list = new ArrayList<Store.Schedule>();
		for (Store.Schedule s : call.store.schedules.values()) {
			if ((s.adminId == u.id || s.members.containsKey(u.id)) && date.equals(s.fields.get("date"))) {
				list.add(s);
			}
		}
		return list;
	}

	/** 1 for each slot of u taken on date by a schedule or a lock. */
	private static int[] busy(Call call, Store.User u, String date) {
		int[] busy = new int[5];
		List<String> flags = new ArrayList<String>();
		for (Store.Schedule s : day(call, u, date)) {
			flags.add(s.fields.get("period"));
		}
		flags.add(call.store.locks.get(u.id + "/" + date));
		for (String f : flags) {
			for (int k = 0; f != null && k < Math.min(5, f.length()); k++) {
				busy[k] |= f.charAt(k) == '1' ? 1 : 0;
			}
		}
		return busy;
	}

	/** Whether viewer may see u's schedule (allowFriend 2 everybody, 1 friends and team mates, 0 nobody else). */
	static boolean visible(Call call, Store.User u, Store.User viewer) {
		return u.id == viewer.id || u.allowFriend == 2 || u.allowFriend == 1
				&& (u.groupid != 0 && u.groupid == viewer.groupid || call.store.friends.contains(u.id + ">" + viewer.id));
	}

	private static JSONObject slots(JSONObject row, int[] busy) throws Exception {
		for (int k = 0; k < 5; k++) {
			row.put("schedule" + (k + 1), busy[k]);
		}
		return row;
	}

	/** A person with their slots on date, if viewer may see them. */
	private static JSONObject schedRow(Call call, Store.User u, Store.User viewer, String date) throws Exception {
		JSONObject row = new JSONObject().put("id", u.id + "").put("username", u.username).put("avatar", u.avatar)
				.put("groupid", u.groupid + "").put("phone", u.phone);
		if (!visible(call, u, viewer)) {
			return row.put("scheduleInfo", 0).put("errTips", "档期未公开");
		}
		return row.put("scheduleInfo", 1).put("scheduleArr", slots(new JSONObject(), busy(call, u, date)));
	}

	/** My team mates with their slots on date. */
	static Object group(Call call) throws Exception {
		Store.User user = call.user();
		if (user.groupid == 0) {
			throw new ApiError("您还没有团队");
		}
		JSONArray posts = new JSONArray();
		for (Store.User u : call.store.users.values()) {
			if (u.groupid == user.groupid && u.id != user.id) {
				posts.put(slots(new JSONObject().put("id", u.id + "").put("username", u.username).put("avatar", u.avatar)
						.put("phone", u.phone), busy(call, u, call.param("date"))));
			}
		}
		return new JSONObject().put("posts", posts);
	}

	/** Users of job jobId in city or district cid (or matching keyword), with their slots on date. */
	static Object personQuery(Call call) throws Exception {
		Store.User user = call.user();
		String keyword = call.param("keyword").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User u : call.store.users.values()) {
			boolean place = u.city == call.intParam("cid") || u.area == call.intParam("cid");
			boolean job = call.intParam("jobId") == 0 || u.jobid == call.intParam("jobId");
			if (u.id != user.id && place && job && (keyword.isEmpty() || u.username.contains(keyword))) {
				rows.add(schedRow(call, u, user, call.param("date")).put("isOften", "0"));
			}
		}
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE).put("shareInfo",
				new JSONObject().put("shareUrl", "").put("shareTitle", "").put("shareContent", "").put("reviewUrl", "")
						.put("shareImg", ""));
	}

	/** The teams of job jobId. */
	static Object teamQuery(Call call) throws Exception {
		call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (TeamEndpoints.Team team : call.store.teams.values()) {
			if (call.param("jobId").equals(team.fields.get("classify"))) {
				rows.add(new JSONObject().put("id", team.id + "").put("title", team.fields.get("title"))
						.put("avatar", team.fields.get("avatar")));
			}
		}
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE);
	}

	/** The members of team groupId with their slots on date. */
	static Object teamDay(Call call) throws Exception {
		Store.User user = call.user();
		TeamEndpoints.Team team = call.store.teams.get(call.intParam("groupId"));
		if (team == null) {
			throw new ApiError("团队不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int id : team.members) {
			JSONObject row = schedRow(call, call.store.users.get(id), user, call.param("date"));
			row.remove("groupid");
			rows.add(row);
		}
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE).put("info",
				new JSONObject().put("id", team.id + "").put("encodeGroupId", team.id + ""));
	}

	/** The schedules of team mate touid on date. */
	static Object userDay(Call call) throws Exception {
		Store.User user = call.user();
		Store.User u = call.store.users.get(call.intParam("touid"));
		if (u == null || !visible(call, u, user)) {
			throw new ApiError("无权查看该用户的档期");
		}
		JSONArray posts = new JSONArray();
		for (Store.Schedule s : day(call, u, call.param("date"))) {
			String type = s.fields.get("type");
			posts.put(new JSONObject().put("id", s.id).put("period", s.fields.get("period"))
					.put("location", s.fields.get("location")).put("type", type == null || type.isEmpty() ? 1 : Integer.parseInt(type)));
		}
		return new JSONObject().put("posts", posts);
	}

	/** How many schedules u is in. */
	private static int scheduleCount(Call call, Store.User u) {
		int n = 0;
		for (Store.Schedule s : call.store.schedules.values()) {
			n += s.adminId == u.id || s.members.containsKey(u.id) ? 1 : 0;
		}
		return n;
	}

	/** Bookings waiting for me, my place among all users by schedules, and my works and services. */
	static Object counters(Call call) throws Exception {
		Store.User user = call.user();
		int received = 0;
		for (Store.Order o : call.store.orders.values()) {
			received += o.toId == user.id && o.status == 2 ? 1 : 0;
		}
		int mine = scheduleCount(call, user);
		int rank = 1;
		for (Store.User u : call.store.users.values()) {
			rank += scheduleCount(call, u) > mine ? 1 : 0;
		}
		return new JSONObject().put("receivedOrders", received).put("scheduleRank", rank)
				.put("rankLabel", "LV" + (1 + mine / 10)).put("posts", 0).put("servicesNum", 0)
				.put("scheduleRankShareInfo", new JSONObject().put("shareUrl", "").put("shareTitle", "")
						.put("shareContent", "").put("shareImg", ""));
	}

	/** type "received": bookings to me; else the ones I sent. orderId is the booked schedule's id. */
	static Object orders(Call call) throws Exception {
		Store.User user = call.user();
		boolean received = "received".equals(call.param("type"));
		JSONArray posts = new JSONArray();
		for (Store.Order o : call.store.orders.values()) {
			Store.Schedule s = call.store.schedules.get(o.sid);
			if ((received ? o.toId : o.fromId) != user.id || s == null) {
				continue;
			}
			Store.User peer = call.store.users.get(received ? o.fromId : o.toId);
			TeamEndpoints.Team team = call.store.teams.get(peer.groupid);
			String type = s.fields.get("type");
			posts.put(new JSONObject().put("orderId", o.sid).put("head", peer.avatar).put("name", peer.username)
					.put("teamName", team == null ? "" : team.fields.get("title")).put("timestamp", s.cTime + "")
					.put("timeslot", s.fields.get("date")).put("address", s.fields.get("location"))
					.put("state", o.status + "").put("orderType", type == null || type.isEmpty() ? "1" : type)
					.put("eatingTime", s.fields.get("period")).put("userId", peer.id + "")
					.put("friendCount", s.members.size() + ""));
		}
		return new JSONObject().put("posts", posts);
	}
}
