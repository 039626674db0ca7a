/*
 * Sends a subclass's form fields to the server and reports the answer on the main thread.
 * executePost stamps the common fields, copies them on the caller's thread, and queues send on a
 * shared cached pool. send throws on any failure or non-200 status. deliver turns that into
 * onFailure, or otherwise runs parseResponse and then onSuccess. A request object can be sent
 * again: each call recomputes the stamps and the copies.
 */
package com.obdario.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obdario.AppConstants;
import com.obdario.utils.AppInfoUtils;
import com.obdario.utils.HashUtils;
import com.obdario.utils.ParamUtils;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.RandomUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every server request. A subclass's setters fill its form fields; executePost copies
 * them and POSTs them to getRequestURL() on a background thread (multipart when a field holds a
 * File). The listener set at delivery time gets onStart, then onSuccess with the body of any
 * HTTP 200 answer, or onFailure with {"status":0,"code":1} when the server could not be reached,
 * all on the main thread.
 */
public abstract class BaseRequest {
	/** The server without the trailing "/", so paths are written HOST + "/user/login". */
	public static String HOST = AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.length() - 1);
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private static final String FAILURE_BODY = "{\"status\":0,\"code\":1,\"msg\":\"网络错误\"}";
	/**
	 * Cached pool: each request gets an idle or new thread, so requests run side by side without
	 * waiting for one another.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	protected Context context;
	protected String version;
	protected String platform = "android";
	protected String hash;
	protected String appcode;
	protected String usercode;
	private int page = 1;
	private String url;
	/**
	 * Insertion order is kept, so fields and file parts go out in the order the subclass put them;
	 * putting a key again replaces its value.
	 */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private ResponseListener listener;

	public BaseRequest(Context context) {
		this.context = context;
	}

	public abstract String getRequestURL();

	/** Called with the parsed body before onSuccess. */
	public void parseResponse(ApiResponse response, JSONObject data) throws JSONException {
	}

	/** Adds the common fields and the subclass's fields to the form. */
	public void setRequestPostValue(List<NameValuePair> list) {
		// The common fields precede the subclass's. Page goes with every request and is 1 unless
		// setPage or pageBack changed it.
		list.addAll(ParamUtils.toNameValuePairs("version", version, "platform", platform, "hash", hash,
				"appcode", appcode, "usercode", usercode, "page", page));
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// File values are skipped here because executePost sends them as multipart file parts.
			if (!(param.getValue() instanceof File)) {
				list.addAll(ParamUtils.toNameValuePairs(param.getKey(), param.getValue()));
			}
		}
	}

	/** Sets a form field of the subclass. */
	protected void put(String key, Object value) {
		params.put(key, value);
	}

	protected String get(String key) {
		Object value = params.get(key);
		return value == null ? null : value.toString();
	}

	public void setOnResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/** Goes back one page after a later page failed, so that asking again fetches it; true when it did. */
	public boolean pageBack() {
		// Example: page 3 becomes 2 and returns true, while page 1 stays and returns false.
		if (page <= 1) {
			return false;
		}
		page--;
		return true;
	}

	/** Replaces getRequestURL() with a full URL. */
	public void setUrl(String url) {
		this.url = url;
	}

	public void executePost() {
		version = AppInfoUtils.getVersionCode(context) + "";
		hash = RandomUtils.generateRandomString(10);
		// A new random hash on every call gives a new appcode, which is the hash of that string
		// followed by APP_SECRET.
		appcode = HashUtils.hash(hash + APP_SECRET);
		usercode = PreferenceUtils.getString(context, "usercode");
		// A URL given to setUrl takes precedence over getRequestURL().
		final String target = url != null ? url : getRequestURL();
		final List<NameValuePair> fields = new ArrayList<NameValuePair>();
		setRequestPostValue(fields);
		final Map<String, File> files = new LinkedHashMap<String, File>();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (param.getValue() instanceof File) {
				files.put(param.getKey(), (File) param.getValue());
			}
		}
		// Both posts go to the main thread's queue. onStart is posted before the work is queued,
		// so it always runs before the result.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart(null);
				}
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					body = send(target, fields, files);
				} catch (IOException e) {
					// Any IOException, including the non-200 status that send throws, leaves body
					// null, and deliver reports that as onFailure.
					Log.w("BaseRequest", target + " failed", e);
				}
				final String result = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(result);
					}
				});
			}
		});
	}

	private void deliver(String body) {
		// A null body means send failed. The listener gets the fixed FAILURE_BODY, and
		// parseResponse is not called.
		if (body == null) {
			if (listener != null) {
				listener.onFailure(new ApiResponse(FAILURE_BODY));
			}
			return;
		}
		ApiResponse response = new ApiResponse(body);
		try {
			parseResponse(response, new JSONObject(body));
		} catch (JSONException e) {
			// A body that is not a JSON object only skips parseResponse. onSuccess still runs with
			// the raw text, so listeners must handle it.
			Log.w("BaseRequest", "not a JSON object: " + body);
		}
		if (listener != null) {
			listener.onSuccess(response);
		}
	}

	private static String send(String target, List<NameValuePair> fields, Map<String, File> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		// Connecting may take 15 s and each read 30 s; running past either throws, which ends in
		// onFailure.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		// nanoTime makes the boundary differ per request. It is used only when there are files.
		String boundary = "----obdario" + System.nanoTime();
		conn.setRequestProperty("Content-Type", files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			if (files.isEmpty()) {
				// Without files, the fields go out as one UTF-8 URL-encoded form, for example
				// a=1&b=x+y.
				out.write(URLEncodedUtils.format(fields, "UTF-8").getBytes("UTF-8"));
			} else {
				for (NameValuePair field : fields) {
					// With files, each text field becomes its own part holding the raw value, with
					// no URL encoding.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getName()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
				for (Map.Entry<String, File> file : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// File bytes stream through in 8 KB chunks, and the file is closed even when
					// copying fails.
					InputStream in = new FileInputStream(file.getValue());
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The boundary followed by "--" closes the multipart body.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
		} catch (IOException e) {
			// A failed write drops the connection before the exception is rethrown, and the
			// finally block still closes out.
			conn.disconnect();
			throw e;
		} finally {
			out.close();
		}
		int code = conn.getResponseCode();
		// Only 200 counts as success, so every other status, other 2xx codes included, becomes
		// onFailure. The error stream is closed first.
		if (code != HttpURLConnection.HTTP_OK) {
			InputStream err = conn.getErrorStream();
			if (err != null) {
				err.close();
			}
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, body);
		} finally {
			in.close();
		}
		// The body is always decoded as UTF-8.
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// copy leaves both streams open; the callers close them.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
