package appserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdario.data.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * My profile fields, QR codes, service types, the upcoming-features page and contacts matching.
 */
public class MiscEndpoints {
	static void register(AppServer server) {
		server.post("/user/update", MiscEndpoints::updateUser);
		server.post("/friend/add", MiscEndpoints::addFriend);
		server.post("/friend/contacts", MiscEndpoints::matchContacts);
		server.post("/user/qrcode", call -> qrcode(call, server.getBaseUrl()));
		server.post("/service/types", MiscEndpoints::serviceTypes);
		server.page("/future", MiscEndpoints::futurePage);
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
			// The area's city and province, and the place as the city picker writes it: "深圳市 南山区".
			Object[] area = region(call.intParam("value"));
			Object[] city = area == null ? null : region((Integer) area[2]);
			if (city == null) {
				throw new ApiError("未知的地区");
			}
			user.area = (Integer) area[0];
			user.city = (Integer) city[0];
			user.province = (Integer) city[2];
			user.location = city[1] + " " + area[1];
			break;
		default:
			throw new ApiError("未知的资料项");
		}
		return "修改成功";
	}

	/** The row of DatabaseHelper.REGIONS with this id, or null. */
	private static Object[] region(int id) {
		for (Object[] row : DatabaseHelper.REGIONS) {
			if ((Integer) row[0] == id) {
				return row;
			}
		}
		return null;
	}

	/** Asks user friendId to be my friend (code 2), or accepts the request they sent me (code 3). */
	static Object addFriend(Call call) throws Exception {
		Store.User me = call.user();
		Store.User other = call.store.users.get(call.intParam("friendId"));
		if (other == null || other == me) {
			throw new ApiError("用户不存在");
		}
		if (call.store.friendRequests.remove(other.id + ">" + me.id) || call.store.friends.contains(me.id + ">" + other.id)) {
			call.store.friends.add(me.id + ">" + other.id);
			call.store.friends.add(other.id + ">" + me.id);
			me.friendVersion++;
			other.friendVersion++;
			call.top("code", 3);
			return new JSONObject().put("isOften", 0);
		}
		call.store.friendRequests.add(me.id + ">" + other.id);
		call.top("code", 2);
		return "请求已发送";
	}

	/** 3 = my friend, 2 = I asked them, 1 = I can ask them. */
	static String friendStatus(Store store, Store.User me, Store.User other) {
		return store.friends.contains(me.id + ">" + other.id) ? "3"
				: store.friendRequests.contains(me.id + ">" + other.id) ? "2" : "1";
	}

	/** The users registered with my contacts' numbers, and the numbers nobody registered. */
	static Object matchContacts(Call call) throws Exception {
		Store.User me = call.user();
		JSONArray registered = new JSONArray();
		StringBuilder unregistered = new StringBuilder();
		for (String phone : call.param("phoneNumbers").split(",")) {
			Store.User user = call.store.userByPhone(phone.trim());
			if (user == null) {
				unregistered.append(unregistered.length() == 0 ? "" : ",").append(phone.trim());
			} else if (user != me) {
				registered.put(TeamEndpoints.card(call, user, me).put("status", friendStatus(call.store, me, user)));
			}
		}
		return new JSONObject().put("registered", registered).put("unregistered", unregistered.toString());
	}

	static Object serviceTypes(Call call) throws Exception {
		JSONArray posts = new JSONArray();
		for (Map.Entry<String, String> type : call.store.serviceTypes.entrySet()) {
			posts.put(new JSONObject().put("id", type.getKey()).put("title", type.getValue()));
		}
		return new JSONObject().put("posts", posts);
	}

	/** The upcoming-features page that FutureFunctionActivity shows. */
	static Object futurePage(Call call) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>即将推出</title></head><body><ul>");
		for (String feature : call.store.futureFeatures) {
			html.append("<li>").append(feature.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	/** A PNG of the QR code holding my page's address (BASE/user/ID), served at /images/. */
	static Object qrcode(Call call, String baseUrl) throws Exception {
		Store.User me = call.user();
		BitMatrix matrix = new QRCodeWriter().encode(baseUrl + "user/" + me.id, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String name = "qrcode" + me.id + ".png";
		call.store.images.put(name, png.toByteArray());
		return new JSONObject().put("qrcodeUrl", baseUrl + "images/" + name);
	}
}
