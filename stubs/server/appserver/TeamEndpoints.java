package appserver;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Teams. A user in no team creates one (its creator and first admin, with an IM tribe for its
 * chat), or applies to join one, or accepts a member's invitation; a user is in one team at most
 * (Store.User.groupid). Members edit the team's details and its clients (partya); the admin hands
 * the role over and removes members.
 */
public class TeamEndpoints {
	static final int PAGE_SIZE = 20;
	/** The team details /team/update may set. */
	static final List<String> FIELDS = Arrays.asList("title", "avatar", "createAt", "classify", "slogan", "address",
			"phone", "desc", "shareCode");

	public static class Team {
		public int id;
		public int creatorId;
		public int adminId;
		/** The team's chat on the IM server; its id is the team's chatId. */
		public YWTribe tribe;
		/** title, avatar, createAt (yyyyMMdd), classify (job id), slogan, address, phone, desc, shareCode. */
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Set<Integer> members = new LinkedHashSet<Integer>();
		/** The team's clients (团队客户). */
		public final Set<Integer> clients = new LinkedHashSet<Integer>();
	}

	public static final int PENDING = 0, ACCEPTED = 1, REFUSED = 2, CANCELLED = 3;

	/** A user's application to join a team, or a member's invitation of a user into it. */
	public static class TeamLog {
		public int id;
		public int teamId;
		public int userId;
		public boolean invite;
		public int state = PENDING;
	}

	static void register(AppServer server) {
		server.post("/team/create", TeamEndpoints::create);
		server.post("/team/info", TeamEndpoints::info);
		server.post("/team/mine", TeamEndpoints::mine);
		server.post("/team/logs", TeamEndpoints::logs);
		server.post("/team/list", TeamEndpoints::list);
		server.post("/team/join", TeamEndpoints::join);
		server.post("/team/cancelJoin", call -> answer(call, false, CANCELLED, "已撤销申请"));
		server.post("/team/accept", TeamEndpoints::accept);
		server.post("/team/refuse", call -> answer(call, true, REFUSED, "已拒绝邀请"));
		server.post("/team/tribe", TeamEndpoints::tribe);
		server.post("/team/members", TeamEndpoints::members);
		server.post("/team/candidates", TeamEndpoints::candidates);
		server.post("/team/invite", TeamEndpoints::invite);
		server.post("/team/removeMember", TeamEndpoints::removeMember);
		server.post("/team/setAdmin", TeamEndpoints::setAdmin);
		server.post("/team/update", TeamEndpoints::update);
		server.post("/team/partyaToggle", TeamEndpoints::toggleClient);
		server.post("/team/partyaList", TeamEndpoints::clients);
		server.post("/partner/list", TeamEndpoints::partnerList);
	}

	static Object create(Call call) throws Exception {
		Store.User user = call.user();
		if (user.groupid != 0) {
			throw new ApiError("您已加入团队");
		}
		if (call.param("teamName").trim().isEmpty()) {
			throw new ApiError("请输入团队名称");
		}
		Team team = new Team();
		team.id = ++call.store.lastTeamId;
		team.creatorId = user.id;
		team.adminId = user.id;
		team.fields.put("title", call.param("teamName"));
		for (String field : new String[] { "avatar", "createAt", "slogan", "address", "phone", "desc" }) {
			team.fields.put(field, call.param(field));
		}
		team.fields.put("classify", call.intParam("classify") + "");
		team.fields.put("shareCode", "");
		team.tribe = YWAPI.getIMKitInstance().getIMCore().getTribeService().createTribe(call.param("teamName"),
				user.id + "");
		call.store.teams.put(team.id, team);
		enter(call.store, team, user);
		return new JSONObject().put("info", new JSONObject().put("id", team.id + ""));
	}

	/** Makes user a member of team and of its tribe; the user's other pending applications and invitations end. */
	private static void enter(Store store, Team team, Store.User user) {
		team.members.add(user.id);
		team.tribe.getMembers().add(user.id + "");
		user.groupid = team.id;
		for (TeamLog log : store.teamLogs.values()) {
			if (log.userId == user.id && log.state == PENDING) {
				log.state = CANCELLED;
			}
		}
	}

	private static Team team(Call call, int id) throws ApiError {
		Team team = call.store.teams.get(id);
		if (team == null) {
			throw new ApiError("团队不存在");
		}
		return team;
	}

	/** The team the caller is a member of, by its id. */
	private static Team ownTeam(Call call, Store.User user, int id) throws ApiError {
		Team team = team(call, id);
		if (!team.members.contains(user.id)) {
			throw new ApiError("您不是该团队成员");
		}
		return team;
	}

	/** The team "teamId", or the team of user "userId". */
	static Object info(Call call) throws Exception {
		call.user();
		int id = call.intParam("teamId");
		if (id == 0 && call.store.users.containsKey(call.intParam("userId"))) {
			id = call.store.users.get(call.intParam("userId")).groupid;
		}
		Team team = team(call, id);
		JSONObject info = new JSONObject().put("chatId", team.tribe.getTribeId() + "");
		for (String field : FIELDS) {
			info.put(field, team.fields.get(field));
		}
		info.put("classify", Integer.parseInt(team.fields.get("classify")));
		return new JSONObject().put("info", info);
	}

	static Object mine(Call call) throws Exception {
		Store.User user = call.user();
		JSONObject info = new JSONObject();
		Team team = call.store.teams.get(user.groupid);
		if (team != null) {
			info.put("id", team.id + "").put("title", team.fields.get("title"))
					.put("chatId", team.tribe.getTribeId() + "").put("members", team.members.size());
		}
		return new JSONObject().put("info", info);
	}

	/** A team row as the join screens show it, with the caller's state towards it. */
	private static JSONObject groupItem(Call call, Team team, int joinStatus, int logId) throws Exception {
		Store.User creator = call.store.users.get(team.creatorId);
		return new JSONObject().put("id", team.id + "").put("joinStatus", joinStatus).put("logid", logId)
				.put("members", team.members.size()).put("title", team.fields.get("title"))
				.put("avatar", team.fields.get("avatar")).put("username", creator == null ? "" : creator.username);
	}

	static Object logs(Call call) throws Exception {
		Store.User user = call.user();
		JSONArray requests = new JSONArray();
		JSONArray invites = new JSONArray();
		for (TeamLog log : call.store.teamLogs.values()) {
			if (log.userId == user.id && log.state == PENDING && call.store.teams.containsKey(log.teamId)) {
				Team team = call.store.teams.get(log.teamId);
				if (log.invite) {
					invites.put(groupItem(call, team, 4, log.id));
				} else {
					requests.put(groupItem(call, team, 2, log.id));
				}
			}
		}
		return new JSONObject().put("requestArr", requests).put("inviteArr", invites);
	}

	/** The latest application or invitation between the user and the team, or null. */
	private static TeamLog lastLog(Call call, int teamId, int userId) {
		TeamLog last = null;
		for (TeamLog log : call.store.teamLogs.values()) {
			if (log.teamId == teamId && log.userId == userId) {
				last = log;
			}
		}
		return last;
	}

	private static boolean hasPending(Call call, int userId, boolean invite) {
		for (TeamLog log : call.store.teamLogs.values()) {
			if (log.userId == userId && log.invite == invite && log.state == PENDING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The teams of job "jobId". joinStatus: 1 member, 2 applied, 3 application refused, 4 invited,
	 * else 0; joiningGroup is 0 while the caller is free to apply.
	 */
	static Object list(Call call) throws Exception {
		Store.User user = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Team team : call.store.teams.values()) {
			if (!team.fields.get("classify").equals(call.intParam("jobId") + "")) {
				continue;
			}
			TeamLog log = lastLog(call, team.id, user.id);
			int status = 0;
			if (user.groupid == team.id) {
				status = 1;
			} else if (log != null && log.state == PENDING) {
				status = log.invite ? 4 : 2;
			} else if (log != null && log.state == REFUSED && !log.invite) {
				status = 3;
			}
			rows.add(groupItem(call, team, status, status > 1 ? log.id : 0));
		}
		JSONObject msg = page(call, rows, PAGE_SIZE);
		return msg.put("joiningGroup", user.groupid != 0 || hasPending(call, user.id, false) ? 1 : 0);
	}

	/** {posts: the call's page of rows, loadMore: 1 when more follow}. */
	static JSONObject page(Call call, List<JSONObject> rows, int size) throws Exception {
		int page = Math.max(call.intParam("page"), 1);
		int from = Math.min((page - 1) * size, rows.size());
		int to = Math.min(from + size, rows.size());
		return new JSONObject().put("posts", new JSONArray(rows.subList(from, to))).put("loadMore",
				to < rows.size() ? 1 : 0);
	}

	static Object join(Call call) throws Exception {
		Store.User user = call.user();
		Team team = team(call, call.intParam("groupId"));
		if (user.groupid != 0) {
			throw new ApiError("您已加入团队");
		}
		if (hasPending(call, user.id, false)) {
			throw new ApiError("只能加入一个团队！请撤销后再申请！");
		}
		addLog(call, team, user, false);
		return "申请已发送";
	}

	private static TeamLog addLog(Call call, Team team, Store.User user, boolean invite) {
		TeamLog log = new TeamLog();
		log.id = ++call.store.lastTeamLogId;
		log.teamId = team.id;
		log.userId = user.id;
		log.invite = invite;
		call.store.teamLogs.put(log.id, log);
		return log;
	}

	/** The caller's pending application (invite false) or invitation (true) "logId". */
	private static TeamLog pendingLog(Call call, Store.User user, boolean invite) throws ApiError {
		TeamLog log = call.store.teamLogs.get(call.intParam("logId"));
		if (log == null || log.userId != user.id || log.invite != invite || log.state != PENDING) {
			throw new ApiError(invite ? "邀请已失效" : "申请已失效");
		}
		return log;
	}

	/** Ends the caller's pending application (cancel) or invitation (refuse). */
	private static Object answer(Call call, boolean invite, int state, String msg) throws ApiError {
		pendingLog(call, call.user(), invite).state = state;
		return msg;
	}

	static Object accept(Call call) throws Exception {
		Store.User user = call.user();
		TeamLog log = pendingLog(call, user, true);
		if (user.groupid != 0) {
			throw new ApiError("您已加入团队");
		}
		enter(call.store, team(call, log.teamId), user);
		log.state = ACCEPTED;
		return "已加入团队";
	}

	/** Puts the caller, a member, back into the team's tribe before its chat opens. */
	static Object tribe(Call call) throws Exception {
		Store.User user = call.user();
		ownTeam(call, user, call.intParam("groupId")).tribe.getMembers().add(user.id + "");
		return "ok";
	}

	static Object members(Call call) throws Exception {
		call.user();
		Team team = team(call, call.intParam("teamId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int id : team.members) {
			Store.User member = call.store.users.get(id);
			rows.add(new JSONObject().put("id", id + "").put("username", member.username).put("avatar", member.avatar)
					.put("phone", member.phone).put("isAdmin", id == team.adminId ? "1" : "0"));
		}
		int size = call.intParam("pageSize");
		return page(call, rows, size > 0 ? size : PAGE_SIZE);
	}

	/** Users found by name or phone containing "keyword"; without one, the users of job "jobField". */
	private static List<Store.User> find(Call call, String jobField) {
		String keyword = call.param("keyword").trim();
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User u : call.store.users.values()) {
			if (keyword.isEmpty() ? u.jobid == call.intParam(jobField)
					: u.username.contains(keyword) || u.phone.contains(keyword)) {
				found.add(u);
			}
		}
		return found;
	}

	private static String teamName(Call call, Store.User user) {
		Team team = call.store.teams.get(user.groupid);
		return team == null ? "" : team.fields.get("title");
	}

	/** People to invite; joinStatus "1" member, "2" invited, "3" has applied, else "0". */
	static Object candidates(Call call) throws Exception {
		Team team = ownTeam(call, call.user(), call.intParam("groupId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User u : find(call, "classify")) {
			TeamLog log = lastLog(call, team.id, u.id);
			String status = "0";
			if (team.members.contains(u.id)) {
				status = "1";
			} else if (log != null && log.state == PENDING) {
				status = log.invite ? "2" : "3";
			}
			rows.add(new JSONObject().put("id", u.id + "").put("username", u.username).put("groupid", u.groupid)
					.put("groupName", teamName(call, u)).put("avatar", u.avatar).put("joinStatus", status));
		}
		return page(call, rows, PAGE_SIZE);
	}

	static Object invite(Call call) throws Exception {
		Team team = ownTeam(call, call.user(), call.intParam("groupId"));
		Store.User invitee = call.store.users.get(call.intParam("id"));
		if (invitee == null) {
			throw new ApiError("用户不存在");
		}
		if (team.members.contains(invitee.id)) {
			throw new ApiError("对方已是团队成员");
		}
		TeamLog log = lastLog(call, team.id, invitee.id);
		if (log != null && log.state == PENDING) {
			throw new ApiError(log.invite ? "已邀请" : "对方已申请");
		}
		addLog(call, team, invitee, true);
		return "邀请已发送";
	}

	/** The admin removes a member; a member removing themself leaves, the admin disbands the team. */
	static Object removeMember(Call call) throws Exception {
		Store.User user = call.user();
		Team team = ownTeam(call, user, call.intParam("teamId"));
		int memberId = call.intParam("memberId");
		if (memberId == user.id && user.id == team.adminId) {
			for (int id : new ArrayList<Integer>(team.members)) {
				leave(call, team, id);
			}
			call.store.teams.remove(team.id);
			return "团队已解散";
		}
		if (memberId != user.id && user.id != team.adminId) {
			throw new ApiError("你不是管理员！");
		}
		if (!team.members.contains(memberId)) {
			throw new ApiError("该用户不是团队成员");
		}
		leave(call, team, memberId);
		return "删除成功";
	}

	private static void leave(Call call, Team team, int userId) {
		team.members.remove(userId);
		team.tribe.getMembers().remove(userId + "");
		call.store.users.get(userId).groupid = 0;
	}

	static Object setAdmin(Call call) throws Exception {
		Store.User user = call.user();
		Team team = ownTeam(call, user, call.intParam("groupId"));
		if (team.adminId != user.id) {
			throw new ApiError("你不是管理员！");
		}
		if (!team.members.contains(call.intParam("userId"))) {
			throw new ApiError("该用户不是团队成员");
		}
		team.adminId = call.intParam("userId");
		return "管理员已转移";
	}

	/** Sets one field of the caller's team. */
	static Object update(Call call) throws Exception {
		Store.User user = call.user();
		Team team = ownTeam(call, user, user.groupid);
		String field = call.param("field");
		if (!FIELDS.contains(field)) {
			throw new ApiError("不能修改该项");
		}
		if (field.equals("title") && call.param("value").trim().isEmpty()) {
			throw new ApiError("请输入团队名称");
		}
		team.fields.put(field, field.equals("classify") ? call.intParam("value") + "" : call.param("value"));
		return "修改成功";
	}

	/** Puts user "id" on the team's clients, or takes them off. */
	static Object toggleClient(Call call) throws Exception {
		Team team = ownTeam(call, call.user(), call.intParam("groupId"));
		int id = call.intParam("id");
		if (!call.store.users.containsKey(id)) {
			throw new ApiError("用户不存在");
		}
		if (!team.clients.remove(id)) {
			team.clients.add(id);
		}
		return "操作成功";
	}

	/** A person row as the list screens show it, seen by viewer. */
	static JSONObject card(Call call, Store.User u, Store.User viewer) throws Exception {
		return new JSONObject().put("id", u.id + "").put("phone", u.phone).put("username", u.username)
				.put("jobid", u.jobid).put("groupid", u.groupid).put("groupName", teamName(call, u))
				.put("avatar", u.avatar).put("sex", u.sex)
				.put("isOneGroup", u.groupid != 0 && u.groupid == viewer.groupid ? 1 : 0)
				.put("location", u.location).put("token", "");
	}

	static Object clients(Call call) throws Exception {
		Store.User user = call.user();
		Team team = ownTeam(call, user, call.intParam("groupId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int id : team.clients) {
			rows.add(card(call, call.store.users.get(id), user));
		}
		return page(call, rows, PAGE_SIZE);
	}

	/** type "groupPartya": other users to make clients of the caller's team, with groupPartyA "1" for those who are. */
	static Object partnerList(Call call) throws Exception {
		Store.User user = call.user();
		if (!"groupPartya".equals(call.param("type"))) {
			return FriendEndpoints.partners(call);
		}
		Team team = ownTeam(call, user, user.groupid);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User u : find(call, "jobId")) {
			if (u.id != user.id) {
				rows.add(card(call, u, user).put("groupPartyA", team.clients.contains(u.id) ? "1" : "0"));
			}
		}
		return page(call, rows, PAGE_SIZE);
	}
}
