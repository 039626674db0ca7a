/*
 * Handles the account requests on an AppServer: register maps each path to its handler, and each
 * handler reads its form through Call and keeps state in call.store. The SMS steps run in order:
 * sendCode stores a six-digit code under "phone/type", checkCode spends it and stores an authcode
 * under the same key, and registerUser or resetPassword accept only that authcode ("phone/reg" or
 * "phone/forget") and then remove it. login compares the sent password with the stored one and
 * records the caller's clientId and version.
 */
package appserver;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Accounts: SMS codes, registration, login, the usercode check, password reset and a user's
 * profile. A user registers only with the authcode that a checked SMS code gave, and logs in
 * with the phone and the password hash the app sends.
 */
public class AccountEndpoints {
	static void register(AppServer server) {
		server.post("/sms/send", AccountEndpoints::sendCode);
		server.post("/sms/check", AccountEndpoints::checkCode);
		server.post("/user/register", AccountEndpoints::registerUser);
		server.post("/user/login", AccountEndpoints::login);
		server.post("/user/check", call -> new JSONObject().put("usercode", call.user().usercode));
		server.post("/user/resetPassword", AccountEndpoints::resetPassword);
	}

	/** type "reg" and "exphone" need a phone nobody uses (else code -1), "forget" a registered one. */
	static Object sendCode(Call call) throws ApiError {
		String phone = call.param("phone");
		String type = call.param("type");
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError("请输入正确的手机号");
		}
		boolean registered = call.store.userByPhone(phone) != null;
		if ("reg".equals(type) || "exphone".equals(type)) {
			if (registered) {
				throw new ApiError(-1, "手机号已经被注册");
			}
		} else if (!"forget".equals(type)) {
			throw new ApiError("未知的验证码类型");
		} else if (!registered) {
			throw new ApiError("手机号未注册");
		}
		String code = String.format("%06d", call.store.random.nextInt(1000000));
		call.store.smsCodes.put(phone + "/" + type, code);
		call.store.sms.send(phone, "您的验证码是" + code + "，请勿告诉他人。");
		return "短信已发送";
	}

	/** A right code is spent and answered with an authcode for the same phone and type. */
	static Object checkCode(Call call) throws ApiError {
		String key = call.param("phone") + "/" + call.param("type");
		String code = call.store.smsCodes.get(key);
		if (code == null || !code.equals(call.param("code"))) {
			throw new ApiError("验证码错误");
		}
		call.store.smsCodes.remove(key);
		String authcode = UUID.randomUUID().toString().replace("-", "");
		call.store.authcodes.put(key, authcode);
		return authcode;
	}

	static Object registerUser(Call call) throws Exception {
		String phone = call.param("phone");
		if (!call.param("authcode").equals(call.store.authcodes.get(phone + "/reg"))) {
			throw new ApiError("验证码已失效，请重新获取");
		}
		if (call.store.userByPhone(phone) != null) {
			throw new ApiError(-1, "手机号已经被注册");
		}
		call.store.authcodes.remove(phone + "/reg");
		Store.User user = call.store.addUser(phone);
		user.password = call.param("password");
		user.username = call.param("name");
		user.jobid = call.intParam("jobId");
		user.province = call.intParam("province");
		user.city = call.intParam("city");
		user.area = call.intParam("area");
		user.location = call.param("location");
		user.avatar = call.param("avatar");
		user.phoneName = call.param("phoneName");
		user.channel = call.param("channel");
		user.version = call.intParam("version");
		return new JSONObject().put("uid", user.id).put("usercode", user.usercode);
	}

	static Object login(Call call) throws Exception {
		Store.User user = call.store.userByPhone(call.param("phone"));
		if (user == null || !user.password.equals(call.param("password"))) {
			throw new ApiError("手机号或密码错误");
		}
		user.clientId = call.param("clientId");
		user.version = call.intParam("version");
		return new JSONObject().put("uid", user.id).put("usercode", user.usercode);
	}

	static Object resetPassword(Call call) throws ApiError {
		String phone = call.param("phone");
		Store.User user = call.store.userByPhone(phone);
		if (user == null || !call.param("authcode").equals(call.store.authcodes.get(phone + "/forget"))) {
			throw new ApiError("验证码已失效，请重新获取");
		}
		if (!call.param("password").equals(call.param("confirmPassword"))) {
			throw new ApiError("两次输入的密码不一致");
		}
		call.store.authcodes.remove(phone + "/forget");
		user.password = call.param("password");
		return "密码已重置";
	}

	/** The profile of user "id", with the team they are in. */
	static Object detail(Call call) throws Exception {
		Store.User user = call.store.users.get(call.intParam("id"));
		if (user == null) {
			throw new ApiError("用户不存在");
		}
		TeamEndpoints.Team team = call.store.teams.get(user.groupid);
		JSONObject info = new JSONObject().put("id", String.valueOf(user.id)).put("username", user.username)
				.put("jobid", user.jobid).put("avatar", user.avatar).put("phone", user.phone).put("sex", user.sex)
				.put("province", user.province).put("city", user.city).put("area", user.area)
				.put("location", user.location).put("groupid", user.groupid)
				.put("groupName", team == null ? "" : team.fields.get("title"))
				.put("chatId", team == null ? "" : team.tribe.getTribeId() + "")
				.put("content", user.content);
		return new JSONObject().put("info", info);
	}
}
