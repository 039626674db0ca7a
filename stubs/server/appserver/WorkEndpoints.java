/*
 * Answers the app's post and service requests from the in-memory Store: register binds each path
 * to a handler, and the handlers read their parameters from the Call and return a JSONObject or a
 * message string, or throw ApiError with the text shown to the user. The lists keep only the
 * owner's entries, inserting each at index 0 so the store's iteration order is reversed. page then
 * cuts one page from them and sets loadMore to 1 while rows remain past it. Saving takes a new id
 * from the single lastWorkId counter that works and services share. An empty id creates an entry,
 * and any other id must name one of the caller's.
 */
package appserver;

import com.obdario.data.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Works (posts) and services: a user's list, the product tags, one work's or service's detail, and saving
 * or deleting one's own. Pictures are the names uploads are served under at /images/.
 */
public class WorkEndpoints {
	/** A work as its editor sends it: title, desc, faceAttachId, content [{typeName, attachId, ...}], tags, members. */
	public static class Post {
		public String id;
		public int userId;
		public JSONObject data;
	}

	/** A service: faceId, title, typeId, areaIds ("3,7"), price, content, pictureIds ("a.jpg,b.jpg"). */
	public static class Service {
		public String id;
		public int userId;
		public final Map<String, String> fields = new HashMap<String, String>();
	}

	private static final String[] SERVICE_FIELDS = { "faceId", "title", "typeId", "areaIds", "price", "content",
			"pictureIds" };
	/** Product tags: type, type name, then tag id and title pairs. */
	private static final String[][] TAGS = { { "1", "风格", "11", "中式", "12", "西式", "13", "户外" },
			{ "2", "场地", "21", "酒店", "22", "草坪", "23", "教堂" } };
	private static final int PAGE_SIZE = 10;

	static void register(AppServer server) {
		server.post("/post/list", call -> posts(call, server.getBaseUrl()));
		server.post("/post/tags", WorkEndpoints::tags);
		server.post("/post/save", call -> savePost(call, server.getBaseUrl()));
		server.post("/post/detail", call -> detail(call, ownPost(call), server.getBaseUrl()));
		server.post("/post/delete", WorkEndpoints::deletePost);
		server.post("/service/list", call -> services(call, server.getBaseUrl()));
		server.post("/service/detail", call -> service(call, server.getBaseUrl()));
		server.post("/service/save", WorkEndpoints::saveService);
		server.post("/service/delete", WorkEndpoints::deleteService);
	}

	/** The user "userId" (or the caller) whose list is asked for. */
	private static Store.User owner(Call call) throws ApiError {
		if (call.param("userId").isEmpty()) {
			return call.user();
		}
		Store.User user = call.store.users.get(call.intParam("userId"));
		if (user == null) {
			throw new ApiError("用户不存在");
		}
		return user;
	}

	/** One page of rows, and whether more follow. */
	private static JSONObject page(Call call, List<JSONObject> rows, int size) throws Exception {
		int from = (Math.max(call.intParam("page"), 1) - 1) * size;
		JSONArray posts = new JSONArray();
		for (int i = from; i < Math.min(from + size, rows.size()); i++) {
			posts.put(rows.get(i));
		}
		return new JSONObject().put("posts", posts).put("loadMore", from + size < rows.size() ? 1 : 0);
	}

	static Object posts(Call call, String baseUrl) throws Exception {
		Store.User owner = owner(call);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Post p : call.store.posts.values()) {
			if (p.userId == owner.id) {
				int imgs = 0;
				JSONArray content = p.data.optJSONArray("content");
				for (int i = 0; content != null && i < content.length(); i++) {
					imgs += "img".equals(content.getJSONObject(i).optString("typeName")) ? 1 : 0;
				}
				String face = p.data.optString("faceAttachId");
				String faceUrl = face.isEmpty() ? "" : baseUrl + "images/" + face;
				rows.add(0, new JSONObject().put("id", p.id).put("title", p.data.optString("title"))
						.put("faceimg", faceUrl).put("faceUrl", faceUrl)
						.put("url", baseUrl + "post/" + p.id).put("desc", p.data.optString("desc")).put("imgs", imgs)
						.put("videos", content == null ? 0 : content.length() - imgs));
			}
		}
		return page(call, rows, call.intParam("limit") > 0 ? call.intParam("limit") : PAGE_SIZE);
	}

	static Object tags(Call call) throws Exception {
		JSONArray tags = new JSONArray();
		for (String[] type : TAGS) {
			JSONArray posts = new JSONArray();
			for (int i = 2; i < type.length; i += 2) {
				posts.put(new JSONObject().put("id", type[i]).put("title", type[i + 1]));
			}
			tags.put(new JSONObject().put("type", type[0]).put("typeName", type[1]).put("posts", posts));
		}
		return new JSONObject().put("tags", tags);
	}

	/** Creates a work (postId "") or replaces one of the caller's. */
	static Object savePost(Call call, String baseUrl) throws Exception {
		Store.User user = call.user();
		JSONObject data = new JSONObject(call.param("data"));
		Post p = call.store.posts.get(call.param("postId"));
		if (!call.param("postId").isEmpty() && (p == null || p.userId != user.id)) {
			throw new ApiError("作品不存在");
		}
		if (data.optString("title").trim().isEmpty()) {
			throw new ApiError("请填写作品标题");
		}
		if (p == null) {
			p = new Post();
			p.id = String.valueOf(++call.store.lastWorkId);
			p.userId = user.id;
			call.store.posts.put(p.id, p);
		}
		p.data = data;
		return new JSONObject().put("id", p.id).put("url", baseUrl + "post/" + p.id);
	}

	/** The caller's work "postId". */
	private static Post ownPost(Call call) throws ApiError {
		Post p = call.store.posts.get(call.param("postId"));
		if (p == null || p.userId != call.user().id) {
			throw new ApiError("作品不存在");
		}
		return p;
	}

	static Object deletePost(Call call) throws ApiError {
		call.store.posts.remove(ownPost(call).id);
		return "删除成功";
	}

	/** A work as its editor reads it back and its page shows it: cover, content, tags (with titles) and participants. */
	static JSONObject detail(Call call, Post p, String baseUrl) throws Exception {
		JSONArray tags = new JSONArray();
		for (String id : p.data.optString("tags").split(",")) {
			for (String[] type : TAGS) {
				for (int i = 2; i < type.length; i += 2) {
					if (type[i].equals(id)) {
						tags.put(new JSONObject().put("id", id).put("type", type[0]).put("title", type[i + 1]));
					}
				}
			}
		}
		JSONArray members = new JSONArray();
		JSONArray joined = p.data.optJSONArray("members");
		for (int i = 0; joined != null && i < joined.length(); i++) {
			Store.User u = call.store.users.get(joined.getJSONObject(i).optInt("id"));
			if (u != null) {
				members.put(TeamEndpoints.card(call, u, call.store.users.get(p.userId))
						.put("jobid", joined.getJSONObject(i).optInt("jobid")));
			}
		}
		String face = p.data.optString("faceAttachId");
		JSONArray content = p.data.optJSONArray("content");
		return new JSONObject().put("title", p.data.optString("title")).put("desc", p.data.optString("desc"))
				.put("faceAttachId", face).put("faceAttachUrl", face.isEmpty() ? "" : baseUrl + "images/" + face)
				.put("topTime", p.data.optInt("topTime")).put("content", content == null ? new JSONArray() : content)
				.put("tags", tags).put("members", members);
	}

	static Object services(Call call, String baseUrl) throws Exception {
		Store.User owner = owner(call);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Service s : call.store.services.values()) {
			if (s.userId == owner.id) {
				rows.add(0, new JSONObject().put("id", s.id).put("title", s.fields.get("title"))
						.put("faceUrl", baseUrl + "images/" + s.fields.get("faceId"))
						.put("typeName", typeName(call, s)).put("price", s.fields.get("price")));
			}
		}
		return page(call, rows, PAGE_SIZE);
	}

	private static String typeName(Call call, Service s) {
		String name = call.store.serviceTypes.get(s.fields.get("typeId"));
		return name == null ? "" : name;
	}

	static Object service(Call call, String baseUrl) throws Exception {
		Service s = call.store.services.get(call.param("serviceId"));
		if (s == null) {
			throw new ApiError("服务不存在");
		}
		JSONArray areas = new JSONArray();
		for (String id : s.fields.get("areaIds").split(",")) {
			for (Object[] region : DatabaseHelper.REGIONS) {
				if (region[0].toString().equals(id)) {
					areas.put(new JSONObject().put("area_id", id).put("title", region[1]));
				}
			}
		}
		JSONArray images = new JSONArray();
		for (String name : s.fields.get("pictureIds").split(",")) {
			byte[] data = call.store.images.get(name);
			if (data != null) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
				images.put(new JSONObject().put("id", name).put("url", baseUrl + "images/" + name)
						.put("width", image == null ? 0 : image.getWidth())
						.put("height", image == null ? 0 : image.getHeight()));
			}
		}
		String faceUrl = baseUrl + "images/" + s.fields.get("faceId");
		JSONObject info = new JSONObject().put("id", s.id).put("title", s.fields.get("title"))
				.put("faceimg", s.fields.get("faceId")).put("faceUrl", faceUrl).put("type", s.fields.get("typeId"))
				.put("typeName", typeName(call, s)).put("area", areas).put("content", s.fields.get("content"))
				.put("imgsUrl", images).put("price", s.fields.get("price"));
		Store.User maker = call.store.users.get(s.userId);
		TeamEndpoints.Team team = call.store.teams.get(maker.groupid);
		JSONObject userInfo = new JSONObject().put("id", String.valueOf(maker.id)).put("username", maker.username)
				.put("groupName", team == null ? "" : team.fields.get("title")).put("avatar", maker.avatar);
		JSONObject shareInfo = new JSONObject().put("shareTitle", s.fields.get("title"))
				.put("shareContent", s.fields.get("content")).put("shareImg", faceUrl)
				.put("shareUrl", baseUrl + "service/" + s.id);
		return new JSONObject().put("info", info).put("userInfo", userInfo).put("shareInfo", shareInfo);
	}

	/** Creates a service (serviceId "") or changes one of the caller's. */
	static Object saveService(Call call) throws Exception {
		Store.User user = call.user();
		Service s = call.store.services.get(call.param("serviceId"));
		if (!call.param("serviceId").isEmpty() && (s == null || s.userId != user.id)) {
			throw new ApiError("服务不存在");
		}
		if (call.param("title").trim().isEmpty() || !call.store.images.containsKey(call.param("faceId"))) {
			throw new ApiError("服务信息不完整");
		}
		if (s == null) {
			s = new Service();
			s.id = String.valueOf(++call.store.lastWorkId);
			s.userId = user.id;
			call.store.services.put(s.id, s);
		}
		for (String field : SERVICE_FIELDS) {
			s.fields.put(field, call.param(field));
		}
		return new JSONObject().put("id", s.id);
	}

	static Object deleteService(Call call) throws Exception {
		Store.User user = call.user();
		Service s = call.store.services.get(call.param("serviceId"));
		if (s == null || s.userId != user.id) {
			throw new ApiError("服务不存在");
		}
		call.store.services.remove(s.id);
		return "删除成功";
	}
}
