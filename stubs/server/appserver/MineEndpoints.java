package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Me tab: my profile counters, my bookings, my whitelist (白名单) and pinning one of my works
 * or services first.
 */
public class MineEndpoints {
	static void register(AppServer server) {
		server.post("/user/counters", call -> counters(call, server.getBaseUrl()));
		server.page("/share/busy", MineEndpoints::busyPage);
		server.post("/order/list", MineEndpoints::orders);
		server.post("/post/top", call -> first(call, call.store.posts, call.param("productId"),
				call.store.posts.containsKey(call.param("productId")) ? call.store.posts.get(call.param("productId")).userId : 0));
		server.post("/service/top", call -> first(call, call.store.services, call.param("serviceId"),
				call.store.services.containsKey(call.param("serviceId")) ? call.store.services.get(call.param("serviceId")).userId : 0));
	}

	/** Moves entry id of the caller (owner) to the front of the list it is shown in: the lists show the last stored first. */
	private static <T> Object first(Call call, Map<String, T> map, String id, int owner) throws ApiError {
		if (owner != call.user().id) {
			throw new ApiError("无权操作");
		}
		map.put(id, map.remove(id));
		return "置顶成功";
	}

	/** category "minePartya": my whitelist; else people of job jobId or matching keyword, with isPartyA. */
	static Object whitelist(Call call) throws Exception {
		Store.User me = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String keyword = call.param("keyword").trim();
		for (Store.User u : call.store.users.values()) {
			boolean listed = call.store.whitelist.contains(me.id + ">" + u.id);
			if ("minePartya".equals(call.param("type")) ? listed
					: u != me && (keyword.isEmpty() ? u.jobid == call.intParam("jobId") : u.username.contains(keyword))) {
				rows.add(TeamEndpoints.card(call, u, me).put("isPartyA", listed ? "1" : "0"));
			}
		}
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE);
	}

	/** How many schedules u is in. */
	private static int scheduleCount(Call call, Store.User u) {
		int n = 0;
		for (Store.Schedule s : call.store.schedules.values()) {
			n += s.adminId == u.id || s.members.containsKey(u.id) ? 1 : 0;
		}
		return n;
	}

	/** The busy ranking (忙碌排行): every user by how many schedules they are in, the busiest first. */
	static Object busyPage(Call call) {
		List<Store.User> users = new ArrayList<Store.User>(call.store.users.values());
		users.sort((a, b) -> scheduleCount(call, b) - scheduleCount(call, a));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>档期忙碌排行</title></head><body><ol>");
		for (Store.User u : users) {
			html.append("<li>").append(u.username.replace("&", "&amp;").replace("<", "&lt;")).append(" ")
					.append(scheduleCount(call, u)).append("</li>");
		}
		return html.append("</ol></body></html>").toString();
	}

	/** Bookings waiting for me, my place among all users by schedules, and my works and services. */
	static Object counters(Call call, String baseUrl) throws Exception {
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
		int posts = 0, services = 0;
		for (WorkEndpoints.Post p : call.store.posts.values()) {
			posts += p.userId == user.id ? 1 : 0;
		}
		for (WorkEndpoints.Service v : call.store.services.values()) {
			services += v.userId == user.id ? 1 : 0;
		}
		return new JSONObject().put("receivedOrders", received).put("scheduleRank", rank)
				.put("rankLabel", "LV" + (1 + mine / 10)).put("posts", posts).put("servicesNum", services)
				.put("scheduleRankShareInfo", new JSONObject().put("shareUrl", baseUrl + "share/busy")
						.put("shareTitle", "档期忙碌排行").put("shareContent", user.username + "的档期排第" + rank + "名")
						.put("shareImg", user.avatar.isEmpty() ? "" : baseUrl + "images/" + user.avatar));
	}

	/** type "received": bookings to me; else the ones I sent. orderId is the booking's own id. */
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
			posts.put(new JSONObject().put("orderId", o.id).put("head", peer.avatar).put("name", peer.username)
					.put("teamName", team == null ? "" : team.fields.get("title")).put("timestamp", s.cTime + "")
					.put("timeslot", s.fields.get("date")).put("address", s.fields.get("location"))
					.put("state", o.status + "").put("orderType", type == null || type.isEmpty() ? "1" : type)
					.put("eatingTime", s.fields.get("period")).put("userId", peer.id + "")
					.put("friendCount", s.members.size() + ""));
		}
		return new JSONObject().put("posts", posts);
	}
}
