package appserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app itself: version checks, feedback, image upload and the user agreement.
 */
public class AppEndpoints {
	static void register(AppServer server) {
		server.post("/common/checkVersion", AppEndpoints::checkVersion);
		server.post("/app/update", AppEndpoints::update);
		server.post("/feedback/add", AppEndpoints::feedback);
		server.post("/upload/image", AppEndpoints::uploadImage);
		server.page("/agreement", call -> AGREEMENT);
	}

	/** The user agreement the register and about screens show. */
	static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
			+ "<p>注册即表示您同意：您提供的手机号、姓名、职业和所在城市用于展示您的资料与档期；"
			+ "您的档期仅按您在档期设置中选择的范围公开；请勿发布违法或侵权内容。</p></body></html>";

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
