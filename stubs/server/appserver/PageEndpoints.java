package appserver;

import com.obdario.data.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The web pages the app opens and shares, built from the store on each request: a work, a user, a
 * team, a service, an invitation to the app, and the shared lists of who is free on a date (my
 * friends, my team, a search) as their query endpoints compute them for the one who shared them.
 */
public class PageEndpoints {
	private static final String[] SLOTS = { "上午", "午宴", "下午", "晚宴", "晚上" };

	static void register(AppServer server) {
		server.page("/post/", call -> post(call, server.getBaseUrl()));
		server.page("/user/", call -> user(call, server.getBaseUrl()));
		server.page("/group/", call -> group(call, server.getBaseUrl()));
		server.page("/service/", call -> service(call, server.getBaseUrl()));
		server.page("/invite/", PageEndpoints::invite);
		server.page("/share/friends/", call -> friends(call, server.getBaseUrl()));
		server.page("/share/group/", call -> team(call, server.getBaseUrl()));
		server.page("/share/search", call -> search(call, server.getBaseUrl()));
	}

	private static String esc(Object text) {
		return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
	}

	private static String link(String url, Object text) {
		return "<a href=\"" + esc(url) + "\">" + esc(text) + "</a> ";
	}

	private static String img(String url) {
		return "<img src=\"" + esc(url) + "\">";
	}

	/** The work: its pictures and videos with their notes, its tags and participants. */
	static Object post(Call call, String base) throws Exception {
		WorkEndpoints.Post p = call.store.posts.get(call.param("id"));
		if (p == null) {
			return html("作品不存在", "");
		}
		JSONObject work = WorkEndpoints.detail(call, p, base);
		StringBuilder body = new StringBuilder("<p>" + esc(work.getString("desc")) + "</p>");
		JSONArray content = work.getJSONArray("content");
		for (int i = 0; i < content.length(); i++) {
			JSONObject item = content.getJSONObject(i);
			body.append("video".equals(item.optString("typeName")) ? link(item.optString("videoUrl"), "视频")
					: img(base + "images/" + item.optString("attachId")));
			body.append("<p>").append(esc(item.optString("desc"))).append("</p>");
		}
		body.append("<p>标签：");
		for (int i = 0; i < work.getJSONArray("tags").length(); i++) {
			body.append(esc(work.getJSONArray("tags").getJSONObject(i).getString("title"))).append(" ");
		}
		body.append("</p><p>参与者：");
		for (int i = 0; i < work.getJSONArray("members").length(); i++) {
			JSONObject member = work.getJSONArray("members").getJSONObject(i);
			body.append(link(base + "user/" + member.getString("id"), member.getString("username")));
		}
		return html(work.getString("title"), body.append("</p>").toString());
	}

	/** The user: job, place, intro, works and services. */
	static Object user(Call call, String base) {
		Store.User u = call.store.users.get(call.intParam("id"));
		if (u == null) {
			return html("用户不存在", "");
		}
		String job = u.jobid > 0 && u.jobid <= DatabaseHelper.JOBS.length ? DatabaseHelper.JOBS[u.jobid - 1] : "";
		StringBuilder body = new StringBuilder("<p>" + esc(job) + " " + esc(u.location) + "</p><p>" + esc(u.content)
				+ "</p><p>作品：");
		for (WorkEndpoints.Post p : call.store.posts.values()) {
			if (p.userId == u.id) {
				body.append(link(base + "post/" + p.id, p.data.optString("title")));
			}
		}
		body.append("</p><p>服务：");
		for (WorkEndpoints.Service s : call.store.services.values()) {
			if (s.userId == u.id) {
				body.append(link(base + "service/" + s.id, s.fields.get("title")));
			}
		}
		return html(u.username, body.append("</p>").toString());
	}

	/** The team: slogan, address, intro and members. */
	static Object group(Call call, String base) {
		TeamEndpoints.Team team = call.store.teams.get(call.intParam("id"));
		if (team == null) {
			return html("团队不存在", "");
		}
		StringBuilder body = new StringBuilder("<p>" + esc(team.fields.get("slogan")) + "</p><p>地址："
				+ esc(team.fields.get("address")) + "</p><p>" + esc(team.fields.get("desc")) + "</p><p>成员：");
		for (int id : team.members) {
			body.append(link(base + "user/" + id, call.store.users.get(id).username));
		}
		return html(team.fields.get("title"), body.append("</p>").toString());
	}

	/** The service as /service/detail gives it: type, areas, price, intro and pictures. */
	static Object service(Call call, String base) throws Exception {
		if (!call.store.services.containsKey(call.param("id"))) {
			return html("服务不存在", "");
		}
		call.form.put("serviceId", call.param("id"));
		JSONObject info = ((JSONObject) WorkEndpoints.service(call, base)).getJSONObject("info");
		StringBuilder body = new StringBuilder("<p>" + esc(info.getString("typeName")) + " ");
		for (int i = 0; i < info.getJSONArray("area").length(); i++) {
			body.append(esc(info.getJSONArray("area").getJSONObject(i).getString("title"))).append(" ");
		}
		body.append("</p><p>价格：").append(esc(info.getString("price"))).append("</p><p>")
				.append(esc(info.getString("content"))).append("</p>");
		for (int i = 0; i < info.getJSONArray("imgsUrl").length(); i++) {
			body.append(img(info.getJSONArray("imgsUrl").getJSONObject(i).getString("url")));
		}
		return html(info.getString("title"), body.toString());
	}

	/** The invitation to the app from the user with usercode "id". */
	static Object invite(Call call) {
		Store.User u = call.store.userByCode(call.param("id"));
		if (u == null) {
			return html("邀请不存在", "");
		}
		return html("档期", "<p>" + esc(u.username) + "邀请你使用档期，装上后加TA为好友吧！</p>");
	}

	/** The friends of user "id" on date, at the slots of period, as the sharer's friendQuery lists them. */
	static Object friends(Call call, String base) throws Exception {
		Store.User u = call.store.users.get(call.intParam("id"));
		if (u == null) {
			return html("用户不存在", "");
		}
		call.form.put("usercode", u.usercode);
		return list(call, base, u.username + "的好友档期", c -> ProfileEndpoints.friendQuery(c, base));
	}

	/** The members of team "id" with their slots on date (teamDay); with a share password, only for the right shareCode. */
	static Object team(Call call, String base) throws Exception {
		TeamEndpoints.Team team = call.store.teams.get(call.intParam("id"));
		if (team == null) {
			return html("团队不存在", "");
		}
		String title = team.fields.get("title") + "的档期";
		String code = team.fields.get("shareCode");
		if (code != null && !code.isEmpty() && !code.equals(call.param("shareCode"))) {
			StringBuilder form = new StringBuilder("<p>请输入查看密码</p><form>");
			for (String key : new String[] { "date", "period", "jobId", "review" }) {
				form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(esc(call.param(key)))
						.append("\">");
			}
			return html(title, form.append("<input name=\"shareCode\"><input type=\"submit\" value=\"查看\"></form>").toString());
		}
		call.form.put("usercode", call.store.users.get(team.adminId).usercode);
		call.form.put("groupId", String.valueOf(team.id));
		return list(call, base, title, CalendarEndpoints::teamDay);
	}

	/** The people of a job in an area on date, as user uid's personQuery found them. */
	static Object search(Call call, String base) throws Exception {
		Store.User u = call.store.users.get(call.intParam("uid"));
		if (u == null) {
			return html("用户不存在", "");
		}
		call.form.put("usercode", u.usercode);
		return list(call, base, "档期查询", c -> CalendarEndpoints.personQuery(c, base));
	}

	/** Every row query answers to call, page after page: each person and whether they are free. */
	private static String list(Call call, String base, String title, AppServer.Endpoint query) throws Exception {
		StringBuilder body = new StringBuilder("<p>" + esc(call.param("date")));
		for (int k = 0; k < 5 && k < call.param("period").length(); k++) {
			body.append(call.param("period").charAt(k) == '1' ? " " + SLOTS[k] : "");
		}
		body.append("</p><ul>");
		JSONObject msg;
		int page = 0;
		do {
			call.form.put("page", String.valueOf(++page));
			msg = (JSONObject) query.handle(call);
			JSONArray rows = msg.getJSONArray("posts");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				body.append("<li>").append(link(base + "user/" + row.getString("id"), row.getString("username")))
						.append(state(row)).append("</li>");
			}
		} while (msg.getInt("loadMore") == 1);
		return html(title, body.append("</ul>").toString());
	}

	/** Each slot of a row's scheduleArr, else its errTips, else (friendQuery) whether it is free at the asked slots. */
	private static String state(JSONObject row) throws Exception {
		if (row.has("scheduleArr")) {
			StringBuilder slots = new StringBuilder();
			for (int k = 0; k < 5; k++) {
				slots.append(SLOTS[k]).append(row.getJSONObject("scheduleArr").getInt("schedule" + (k + 1)) == 1 ? "无档 " : "有档 ");
			}
			return slots.toString();
		}
		return row.has("errTips") ? esc(row.getString("errTips")) : new String[] { "未开放", "有档", "无档" }[row.getInt("scheduleInfo") + 1];
	}
}
