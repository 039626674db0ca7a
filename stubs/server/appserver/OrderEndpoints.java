package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bookings into schedules: an admin books users into an entry, each answers (receive or refuse),
 * the admin withdraws a waiting booking, a member leaves; and the admin's team with their slots.
 */
public class OrderEndpoints {

	static void register(AppServer server) {
		server.post("/order/apply", OrderEndpoints::apply);
		server.post("/order/action", OrderEndpoints::action);
		server.post("/order/teamMembers", OrderEndpoints::teamMembers);
	}

	/** Books each user of userId (comma-separated) into the caller's schedule sid. */
	static Object apply(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = call.store.schedules.get(call.param("sid"));
		if (s == null || s.adminId != user.id) {
			throw new ApiError("无权预约该档期");
		}
		for (String target : call.param("userId").split(",")) {
			Store.User to = target.trim().matches("\\d+") ? call.store.users.get(Integer.parseInt(target.trim())) : null;
			if (to == null || to.id == user.id || s.members.containsKey(to.id) || waiting(call, s.id, to.id) != null) {
				continue;
			}
			Store.Order o = new Store.Order();
			o.id = (call.store.orders.size() + 1) + "";
			o.sid = s.id;
			o.fromId = user.id;
			o.toId = to.id;
			o.source = call.param("source");
			o.note = call.param("note");
			call.store.orders.put(o.id, o);
			to.settingsVersion++;
		}
		user.settingsVersion++;
		return "提交成功";
	}

	static Object action(Call call) throws Exception {
		Store.User user = call.user();
		String action = call.param("action");
		Store.Order o;
		if ("delMember".equals(action)) {
			Store.Schedule s = call.store.schedules.get(call.param("scheduleId"));
			if (s == null || s.adminId != user.id || s.members.remove(call.intParam("memberId")) == null) {
				throw new ApiError("无权操作");
			}
			for (Store.Order m : call.store.orders.values()) {
				if (m.sid.equals(s.id) && m.toId == call.intParam("memberId") && m.status == 1) {
					m.status = 9;
				}
			}
			ScheduleEndpoints.touch(call.store.users.get(call.intParam("memberId")), s);
			ScheduleEndpoints.changed(call, s);
			return "操作成功";
		}
		o = call.store.orders.get(call.param("orderId"));
		if (o != null && o.toId == user.id && o.status == 1 && "cancel".equals(action)) {
			// A member leaves the schedule the booking brought them into.
			Store.Schedule s = call.store.schedules.get(o.sid);
			ScheduleEndpoints.changed(call, s);
			s.members.remove(user.id);
			o.status = 9;
			o.reason = call.param("note");
			return "操作成功";
		}
		if (!call.param("orderId").isEmpty()) {
			// A waiting booking of my orders list: one I sent, to withdraw, or one sent to me, to answer.
			if (o != null && (o.status != 2 || ("cancel".equals(action) ? o.fromId : o.toId) != user.id)) {
				o = null;
			}
		} else if ("cancel".equals(action)) {
			o = null;
			for (Store.Order m : call.store.orders.values()) {
				if (m.sid.equals(call.param("sid")) && m.fromId == user.id && m.status == 2) {
					o = m;
				}
			}
		} else {
			o = waiting(call, call.param("sid"), user.id);
		}
		if (o == null || !"receive".equals(action) && !"refuse".equals(action) && !"cancel".equals(action)) {
			throw new ApiError("预约不存在");
		}
		o.status = "receive".equals(action) ? 1 : "refuse".equals(action) ? 4 : 3;
		o.reason = call.param("note");
		call.store.users.get(o.fromId).settingsVersion++;
		call.store.users.get(o.toId).settingsVersion++;
		if (o.status == 1) {
			Store.Schedule s = call.store.schedules.get(o.sid);
			s.members.put(user.id, new HashMap<String, String>());
			ScheduleEndpoints.changed(call, s);
		}
		return "操作成功";
	}

	/** The caller's team mates with their slots on the date of schedule sid, a page at a time. */
	static Object teamMembers(Call call) throws Exception {
		Store.User user = call.user();
		Store.Schedule s = call.store.schedules.get(call.param("sid"));
		if (s == null || user.groupid == 0) {
			throw new ApiError("没有团队");
		}
		List<Store.User> mates = new ArrayList<Store.User>();
		for (Store.User u : call.store.users.values()) {
			if (u.groupid == user.groupid && u.id != user.id) {
				mates.add(u);
			}
		}
		int size = call.intParam("pageSize") > 0 ? call.intParam("pageSize") : 20;
		int from = (Math.max(call.intParam("page"), 1) - 1) * size;
		JSONArray posts = new JSONArray();
		for (int i = from; i < Math.min(from + size, mates.size()); i++) {
			Store.User u = mates.get(i);
			int[] busy = new int[5];
			for (Store.Schedule other : call.store.schedules.values()) {
				String period = other.fields.get("period");
				if ((other.adminId == u.id || other.members.containsKey(u.id)) && period != null
						&& period.length() == 5 && s.fields.get("date").equals(other.fields.get("date"))) {
					for (int k = 0; k < 5; k++) {
						busy[k] |= period.charAt(k) == '1' ? 1 : 0;
					}
				}
			}
			JSONObject row = new JSONObject().put("id", u.id + "").put("username", u.username).put("avatar", u.avatar)
					.put("ordered", s.members.containsKey(u.id) || waiting(call, s.id, u.id) != null ? "1" : "0");
			for (int k = 0; k < 5; k++) {
				row.put("schedule" + (k + 1), busy[k]);
			}
			posts.put(row);
		}
		return new JSONObject().put("posts", posts).put("loadMore", from + size < mates.size() ? 1 : 0);
	}

	/** The waiting booking of user toId into schedule sid, or null. */
	private static Store.Order waiting(Call call, String sid, int toId) {
		for (Store.Order o : call.store.orders.values()) {
			if (o.sid.equals(sid) && o.toId == toId && o.status == 2) {
				return o;
			}
		}
		return null;
	}
}
