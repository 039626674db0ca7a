package appserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app itself: version checks, feedback and image upload.
 */
public class AppEndpoints {
	static void register(AppServer server) {
		server.post("/common/checkVersion", AppEndpoints::checkVersion);
		server.post("/app/update", AppEndpoints::update);
		server.post("/feedback/add", AppEndpoints::feedback);
		server.post("/upload/image", AppEndpoints::uploadImage);
	}

	/** msg 1 when user "touid"'s app is recent enough to receive "action" (sendCard, sendPost), else 0. */
	static Object checkVersion(Call call) throws ApiError {
		call.user();
		Store.User peer = call.store.users.get(call.intParam("touid"));
		Integer since = call.store.actionVersions.get(call.param("action"));
		if (peer == null) {
			throw new ApiError("用户不存在");
		}
		if (since == null) {
			throw new ApiError("未知的操作");
		}
		return peer.version >= since ? 1 : 0;
	}

	/** msg.status: 3 when the caller's version is below the forced one, 2 when a newer one exists, else 1. */
	static Object update(Call call) throws Exception {
		int version = call.intParam("version");
		int status = version < call.store.forcedVersion ? 3 : version < call.store.latestVersion ? 2 : 1;
		return new JSONObject().put("status", status).put("downurl", call.store.downurl)
				.put("content", call.store.updateContent);
	}

	static Object feedback(Call call) throws ApiError {
		if (call.param("content").trim().isEmpty()) {
			throw new ApiError("请输入意见内容");
		}
		Map<String, String> row = new HashMap<String, String>();
		for (String key : new String[] { "type", "userId", "phone", "system", "device", "content" }) {
			row.put(key, call.param(key));
		}
		call.store.feedback.add(row);
		return "提交成功";
	}

	/** Keeps the image under a new name, served at /images/NAME. */
	static Object uploadImage(Call call) throws Exception {
		Call.Upload upload = call.file("file");
		if (upload == null || upload.data.length == 0) {
			throw new ApiError("请选择图片");
		}
		String name = UUID.randomUUID().toString().replace("-", "")
				+ (upload.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		call.store.images.put(name, upload.data);
		return new JSONObject().put("imgsrc", name);
	}
}
