package appserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Schedules: upload, update and delete a schedule, and the rows a client syncs since its versions.
 */
public class ScheduleEndpoints {
	private static final String[] FIELDS = { "date", "period", "type", "location", "lng", "lat", "postscript", "price",
			"paidPrice", "notice", "contactA", "contactB", "contactC", "startTime", "endTime", "extra1", "extra2" };
	/** What each member keeps for themselves. */
	private static final String[] OWN_FIELDS = { "postscript", "price", "paidPrice" };

	static void register(AppServer server) {
		server.post("/schedule/save", ScheduleEndpoints::save);
		server.post("/schedule/update", ScheduleEndpoints::update);
		server.post("/schedule/delete", ScheduleEndpoints::delete);
		server.post("/schedule/updateNote", ScheduleEndpoints::updateNote);
		server.post("/schedule/notice", ScheduleEndpoints::notice);
		server.post("/schedule/detail", ScheduleEndpoints::detail);
		server.post("/sync/schedule", ScheduleEndpoints::syncSchedules);
		server.post("/sync/settings", ScheduleEndpoints::syncSettings);
	}

	/** Creates the caller's schedule (or with touid, a team mate's), or overwrites it when it is theirs. */
	static Object save(Call call) throws Exception {
		Store.User user = call.user();
		Store.User owner = call.param("touid").isEmpty() ? user : call.store.users.get(call.intParam("touid"));
		if (owner == null || owner != user && (user.groupid == 0 || owner.groupid != user.groupid)) {
			throw new ApiError("无权为该用户创建档期");
		}
		Store.Schedule s = call.store.schedules.get(call.param("id"));
		if (s != null && s.adminId != owner.id) {
			throw new ApiError("无权修改该档期");
		}
		if (call.param("id").isEmpty() || call.param("date").length() != 8) {
			throw new ApiError("档期信息不完整");
		}
		if (s == null) {
			s = new Store.Schedule();
			s.id = call.param("id");
			s.adminId = owner.id;
			s.cTime = System.currentTimeMillis() / 1000;
			call.store.schedules.put(s.id, s);
		}
		return write(call, user, s);
	}

	/** Changes a schedule the caller administers. */
	static Object update(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = own(call, user);
		return write(call, user, s);
	}

	static Object delete(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = own(call, user);
		call.store.schedules.remove(s.id);
		call.store.orders.values().removeIf(o -> o.sid.equals(s.id));
		changed(call, s);
		return "删除成功";
	}

	/** A member's own note and prices. */
	static Object updateNote(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = call.store.schedules.get(call.param("id"));
		if (s == null || !s.members.containsKey(user.id)) {
			throw new ApiError("无权修改该档期");
		}
		for (String field : OWN_FIELDS) {
			s.members.get(user.id).put(field, call.param(field));
		}
		changed(call, s);
		return "更新成功";
	}

	static Object notice(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = call.store.schedules.get(call.param("scheduleId"));
		if (s == null || s.adminId != user.id) {
			throw new ApiError("无权修改该档期");
		}
		s.fields.put("notice", call.param("notice"));
		changed(call, s);
		return "修改成功";
	}

	/** The schedule as its admin or a member sees it; a member sees their own note and prices. */
	static Object detail(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = call.store.schedules.get(call.param("scheduleId"));
		if (s == null || s.adminId != user.id && !s.members.containsKey(user.id)) {
			throw new ApiError("无当前档期！");
		}
		JSONObject info = new JSONObject().put("notice", field(s.fields, "notice")).put("cTime", s.cTime)
				.put("updateTime", s.updateTime).put("location", field(s.fields, "location"))
				.put("type", field(s.fields, "type").isEmpty() ? 1 : Integer.parseInt(field(s.fields, "type")));
		Map<String, String> own = s.adminId == user.id ? s.fields : s.members.get(user.id);
		for (String f : OWN_FIELDS) {
			info.put(f, field(own, f));
		}
		JSONObject fromUser = new JSONObject();
		String orderId = "";
		for (Store.Order o : call.store.orders.values()) {
			if (o.sid.equals(s.id) && o.toId == user.id && o.status == 1) {
				fromUser.put("username", call.store.users.get(o.fromId).username);
				orderId = o.id;
			}
		}
		StringBuilder members = new StringBuilder().append(s.adminId);
		for (int id : s.members.keySet()) {
			members.append(',').append(id);
		}
		int buttonType = s.adminId != user.id ? 0 : user.groupid != 0 ? 3 : 2;
		return new JSONObject().put("fromUser", fromUser).put("createByUser", new JSONObject())
				.put("orderId", orderId).put("buttonType", buttonType).put("members", members.toString())
				.put("info", info);
	}

	private static String field(Map<String, String> fields, String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	private static Store.Schedule own(Call call, Store.User user) throws ApiError {
		Store.Schedule s = call.store.schedules.get(call.param("id"));
		if (s == null) {
			throw new ApiError("档期不存在");
		}
		if (s.adminId != user.id) {
			throw new ApiError("无权修改该档期");
		}
		return s;
	}

	private static Object write(Call call, Store.User user, Store.Schedule s) throws Exception {
		for (String field : FIELDS) {
			s.fields.put(field, call.param(field));
		}
		changed(call, s);
		return "保存成功";
	}

	/** Raises the versions of everyone in the schedule and answers the caller's. */
	static void changed(Call call, Store.Schedule s) throws Exception {
		s.updateTime = Math.max(s.cTime, System.currentTimeMillis() / 1000);
		List<Integer> ids = new ArrayList<Integer>(s.members.keySet());
		ids.add(s.adminId);
		for (int id : ids) {
			touch(call.store.users.get(id), s);
		}
		call.top("currentVersion", call.user().scheduleVersion);
	}

	/** Marks s changed for u, raising u's versions. */
	static void touch(Store.User u, Store.Schedule s) {
		u.scheduleChanges.put(s.id, ++u.scheduleVersion);
		u.settingsVersion++;
	}

	/**
	 * The caller's entries changed since tableVersion (all for 0) as the caller sees them, with their own note and
	 * prices; one they left or whose admin deleted it as {id, deleted:1}.
	 */
	static Object syncSchedules(Call call) throws Exception {
		Store.User user = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.Schedule s : call.store.schedules.values()) {
			if ((s.adminId == user.id || s.members.containsKey(user.id)) && since(call, user.scheduleChanges.get(s.id))) {
				JSONObject row = new JSONObject().put("id", s.id).put("adminId", s.adminId + "");
				for (String f : FIELDS) {
					row.put(f, field(s.fields, f));
				}
				for (String f : OWN_FIELDS) {
					row.put(f, field(s.adminId == user.id ? s.fields : s.members.get(user.id), f));
				}
				rows.add(row);
			}
		}
		for (Map.Entry<String, Integer> c : user.scheduleChanges.entrySet()) {
			Store.Schedule s = call.store.schedules.get(c.getKey());
			if (call.intParam("tableVersion") != 0 && since(call, c.getValue())
					&& (s == null || s.adminId != user.id && !s.members.containsKey(user.id))) {
				rows.add(new JSONObject().put("id", c.getKey()).put("deleted", 1));
			}
		}
		return synced(call, rows, user.scheduleVersion);
	}

	/** The caller's locked slots of each date ("10001") changed since tableVersion (all for 0). */
	static Object syncSettings(Call call) throws Exception {
		Store.User user = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, String> lock : call.store.locks.entrySet()) {
			String date = lock.getKey().substring(lock.getKey().indexOf('/') + 1);
			if (lock.getKey().startsWith(user.id + "/") && since(call, user.lockChanges.get(date))) {
				rows.add(new JSONObject().put("date", date).put("lockState", lock.getValue()));
			}
		}
		return synced(call, rows, user.settingsVersion);
	}

	/** Whether a row changed at version at is newer than the client's tableVersion; every row is, for 0. */
	private static boolean since(Call call, Integer at) {
		return call.intParam("tableVersion") == 0 || at != null && at > call.intParam("tableVersion");
	}

	/** A page of rows; while more pages follow, currentVersion stays at the version the client sent. */
	private static Object synced(Call call, List<JSONObject> rows, int version) throws Exception {
		JSONObject page = TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE);
		call.top("currentVersion", page.getInt("loadMore") == 1 ? call.intParam("tableVersion") : version);
		return page;
	}
}
