package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends: my friend list synced by version, the friend requests sent to me, people in my city
 * and people found by phone. Requests and friendships are the ones /friend/add keeps.
 */
public class FriendEndpoints {
	static void register(AppServer server) {
		server.post("/user/sameCity", FriendEndpoints::sameCity);
		server.post("/user/search", FriendEndpoints::search);
		server.post("/friend/requests", FriendEndpoints::requests);
		server.post("/friend/deleteRequest", FriendEndpoints::deleteRequest);
	}

	/** My friends, unless the client already holds the current version of the list. */
	static Object partners(Call call) throws Exception {
		Store.User me = call.user();
		if (!call.param("type").isEmpty() || !call.param("jobId").isEmpty() || !call.param("keyword").isEmpty()) {
			return MineEndpoints.whitelist(call);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User u : call.store.users.values()) {
			if (call.intParam("tableVersion") != me.friendVersion && call.store.friends.contains(me.id + ">" + u.id)) {
				rows.add(TeamEndpoints.card(call, u, me).put("isFriend", 1));
			}
		}
		call.top("currentVersion", me.friendVersion);
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE);
	}

	/** Users in my city, of job jobId or (0) of every job, with their friend status to me. */
	static Object sameCity(Call call) throws Exception {
		Store.User me = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User u : call.store.users.values()) {
			if (u != me && u.city == me.city && (call.intParam("jobId") == 0 || u.jobid == call.intParam("jobId"))) {
				rows.add(TeamEndpoints.card(call, u, me).put("status", MiscEndpoints.friendStatus(call.store, me, u)));
			}
		}
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE);
	}

	static Object search(Call call) throws Exception {
		Store.User me = call.user();
		Store.User u = call.store.userByPhone(call.param("phone").trim());
		if (u == null) {
			throw new ApiError("该用户不存在");
		}
		return new JSONObject().put("info", new JSONArray().put(TeamEndpoints.card(call, u, me)
				.put("status", MiscEndpoints.friendStatus(call.store, me, u))));
	}

	/** The requests others sent me and I have not answered; status 1 means I can accept. */
	static Object requests(Call call) throws Exception {
		Store.User me = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User u : call.store.users.values()) {
			if (call.store.friendRequests.contains(u.id + ">" + me.id)) {
				JSONObject row = TeamEndpoints.card(call, u, me);
				rows.add(row.put("touid", row.remove("id")).put("postscript", "").put("status", 1));
			}
		}
		call.top("currentVersion", me.friendVersion);
		return TeamEndpoints.page(call, rows, TeamEndpoints.PAGE_SIZE);
	}

	static Object deleteRequest(Call call) throws Exception {
		Store.User me = call.user();
		if (!call.store.friendRequests.remove(call.intParam("toUid") + ">" + me.id)) {
			throw new ApiError("请求不存在");
		}
		return "删除成功";
	}
}
