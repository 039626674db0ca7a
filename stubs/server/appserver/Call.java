package appserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One POST to an endpoint: its form fields and uploaded files, the store, and the top-level
 * fields the answer carries besides status and msg.
 */
public class Call {
	public static class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final Store store;
	final Map<String, String> form = new HashMap<String, String>();
	final Map<String, Upload> files = new HashMap<String, Upload>();
	final JSONObject top = new JSONObject();

	Call(Store store) {
		this.store = store;
	}

	/** The form field, or "" when it was not sent. */
	public String param(String name) {
		String value = form.get(name);
		return value == null ? "" : value;
	}

	/** The form field as a number, or 0 when it was not sent or is not one. */
	public int intParam(String name) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Upload file(String name) {
		return files.get(name);
	}

	/** The user whose usercode was sent; refused when there is none. */
	public Store.User user() throws ApiError {
		Store.User user = store.userByCode(param("usercode"));
		if (user == null) {
			throw new ApiError("登录已失效，请重新登录");
		}
		return user;
	}

	/** Adds a field next to status and msg, e.g. currentVersion. */
	public void top(String key, Object value) throws Exception {
		top.put(key, value);
	}
}
