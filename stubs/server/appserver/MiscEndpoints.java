package appserver;

/**
 * My profile fields, QR codes, service types, the upcoming-features page and contacts matching.
 */
public class MiscEndpoints {
	static void register(AppServer server) {
		server.post("/user/update", MiscEndpoints::updateUser);
	}

	/** Sets one field of the caller's profile; "phone" only to a number whose exphone SMS code was checked. */
	static Object updateUser(Call call) throws ApiError {
		Store.User user = call.user();
		String value = call.param("value");
		switch (call.param("field")) {
		case "phone":
			if (call.store.authcodes.remove(value + "/exphone") == null) {
				throw new ApiError("请先验证新手机号");
			}
			if (call.store.userByPhone(value) != null) {
				throw new ApiError(-1, "手机号已经被注册");
			}
			user.phone = value;
			break;
		case "username":
			user.username = value;
			break;
		case "avatar":
			user.avatar = value;
			break;
		case "content":
			user.content = value;
			break;
		case "jobid":
			user.jobid = call.intParam("value");
			break;
		case "sex":
			user.sex = call.intParam("value");
			break;
		case "area":
			user.area = call.intParam("value");
			break;
		default:
			throw new ApiError("未知的资料项");
		}
		return "修改成功";
	}
}
