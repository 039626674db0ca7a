package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar around the schedules: slot locks, who is free on a date (my team, a searched
 * job and area, a team) and a team mate's day.
 */
public class CalendarEndpoints {
	static void register(AppServer server) {
		server.post("/schedule/lock", CalendarEndpoints::lock);
		server.post("/schedule/group", CalendarEndpoints::group);
		server.post("/schedule/personQuery", call -> personQuery(call, server.getBaseUrl()));
		server.post("/schedule/teamQuery", CalendarEndpoints::teamQuery);
		server.post("/schedule/teamDay", CalendarEndpoints::teamDay);
		server.post("/schedule/userDay", CalendarEndpoints::userDay);
	}

	static Object lock(Call call) throws Exception {
		Store.User user = call.user();
		if (call.param("date").length() != 8 || !call.param("lockState").matches("[01]{5}")) {
			throw new ApiError("参数错误");
		}
		call.store.locks.put(user.id + "/" + call.param("date"), call.param("lockState"));
		user.lockChanges.put(call.param("date"), ++user.settingsVersion);
		return "操作成功";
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
				.put("groupid", u.groupid + "").put("phone", ProfileEndpoints.phone(call.store, viewer, u));
		if (!ProfileEndpoints.mayView(call.store, viewer, u)) {
			return row.put("scheduleInfo", 0).put("errTips", "档期未公开");
		}
		return row.put("scheduleInfo", 1).put("scheduleArr", slots(new JSONObject(), ProfileEndpoints.busy(call.store, u, date)));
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
						.put("phone", u.phone), ProfileEndpoints.busy(call.store, u, call.param("date"))));
			}
		}
		return new JSONObject().put("posts", posts);
	}

	/** Users of job jobId in city or district cid (or matching keyword), with their slots on date. */
	static Object personQuery(Call call, String baseUrl) throws Exception {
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
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE).put("shareInfo", ProfileEndpoints.share(baseUrl
				+ "share/search?cid=" + call.param("cid") + "&jobId=" + call.param("jobId") + "&date=" + call.param("date")
				+ "&uid=" + user.id,
				"档期查询", call.param("date")));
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
		if (u == null || !ProfileEndpoints.mayView(call.store, user, u)) {
			throw new ApiError("无权查看该用户的档期");
		}
		JSONArray posts = new JSONArray();
		for (Store.Schedule s : call.store.schedules.values()) {
			if (s.adminId != u.id && !s.members.containsKey(u.id) || !call.param("date").equals(s.fields.get("date"))) {
				continue;
			}
			String type = s.fields.get("type");
			posts.put(new JSONObject().put("id", s.id).put("period", s.fields.get("period"))
					.put("location", s.fields.get("location")).put("type", type == null || type.isEmpty() ? 1 : Integer.parseInt(type)));
		}
		return new JSONObject().put("posts", posts);
	}
}
