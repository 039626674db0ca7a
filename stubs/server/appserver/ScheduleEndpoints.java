package appserver;

import org.json.JSONObject;

/**
 * Schedules: upload, update and delete a schedule, and the versions a client syncs against.
 */
public class ScheduleEndpoints {
	private static final String[] FIELDS = { "date", "period", "location", "postscript", "notice", "contactA",
			"contactB", "contactC", "startTime", "endTime", "extra1", "extra2" };

	static void register(AppServer server) {
		server.post("/schedule/save", ScheduleEndpoints::save);
		server.post("/schedule/update", ScheduleEndpoints::update);
		server.post("/schedule/delete", ScheduleEndpoints::delete);
		server.post("/sync/schedule", call -> version(call, call.user().scheduleVersion));
		server.post("/sync/settings", call -> version(call, call.user().settingsVersion));
	}

	/** Creates the caller's schedule, or overwrites it when the caller made it. */
	static Object save(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = call.store.schedules.get(call.param("id"));
		if (s != null && s.adminId != user.id) {
			throw new ApiError("无权修改该档期");
		}
		if (call.param("id").isEmpty() || call.param("date").length() != 8) {
			throw new ApiError("档期信息不完整");
		}
		if (s == null) {
			s = new Store.Schedule();
			s.id = call.param("id");
			s.adminId = user.id;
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
		changed(call, user);
		return "删除成功";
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
		changed(call, user);
		return "保存成功";
	}

	private static void changed(Call call, Store.User user) throws Exception {
		user.scheduleVersion++;
		user.settingsVersion++;
		call.top("currentVersion", user.scheduleVersion);
	}

	private static Object version(Call call, int version) throws Exception {
		call.top("currentVersion", version);
		return new JSONObject().put("loadMore", 0);
	}
}
