package appserver;

import com.obdario.utils.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own HTTP server: the endpoints the app's requests POST to, on the JDK's
 * HTTP server, with the data kept in memory (Store). Each area's endpoints are registered by its
 * own class (AccountEndpoints, AppEndpoints, ...). Every answer is the envelope the app parses:
 * {"status":1,"msg":...}, or {"status":0,"code":...,"msg":"reason"}. Uploaded images are served
 * back at /images/NAME.
 */
public class AppServer {
	/** Does the work of one endpoint and returns its msg. */
	public interface Endpoint {
		Object handle(Call call) throws Exception;
	}

	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, Endpoint> pages = new HashMap<String, Endpoint>();
	private volatile Store store = new Store();

	private AppServer(HttpServer http) {
		this.http = http;
	}

	/** Starts a server on 127.0.0.1 on a free port. */
	public static AppServer start() {
		try {
			final AppServer server = new AppServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
			AccountEndpoints.register(server);
			AppEndpoints.register(server);
			ScheduleEndpoints.register(server);
			OrderEndpoints.register(server);
			MiscEndpoints.register(server);
			TeamEndpoints.register(server);
			WorkEndpoints.register(server);
			ProfileEndpoints.register(server);
			CalendarEndpoints.register(server);
			FriendEndpoints.register(server);
			MineEndpoints.register(server);
			PageEndpoints.register(server);
			server.http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					server.handle(exchange);
				}
			});
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public Store getStore() {
		return store;
	}

	/** Forgets all data. */
	public void reset() {
		store = new Store();
	}

	public void post(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/**
	 * Serves the HTML page that page returns to a GET or POST of path, e.g. for the app's WebViews; the
	 * address's query is its form. A path ending in "/" is a prefix: /post/ serves /post/7 with "id" 7.
	 */
	public void page(String path, Endpoint page) {
		pages.put(path, page);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			Store store = this.store;
			if (path.startsWith("/images/") && store.images.containsKey(path.substring(8))) {
				reply(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.images.get(path.substring(8)));
				return;
			}
			String prefix = path.substring(0, path.lastIndexOf('/') + 1);
			Endpoint page = pages.containsKey(path) ? pages.get(path) : endpoints.containsKey(path) ? null : pages.get(prefix);
			if (page != null) {
				Call call = new Call(store);
				parseForm(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery(), call);
				call.form.put("id", path.substring(prefix.length()));
				reply(exchange, 200, "text/html; charset=utf-8", String.valueOf(page.handle(call)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null || !"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Call call = new Call(store);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), call);
			}
			JSONObject answer = call.top;
			synchronized (store) {
				try {
					if (!HashUtils.hash(call.param("hash") + APP_SECRET).equals(call.param("appcode"))) {
						throw new ApiError("非法请求");
					}
					Store.User caller = store.userByCode(call.param("usercode"));
					if (caller != null && call.intParam("version") > 0) {
						caller.version = call.intParam("version");
					}
					Object msg = endpoint.handle(call);
					answer.put("status", 1).put("msg", msg);
				} catch (ApiError e) {
					answer.put("status", 0).put("code", e.code).put("msg", e.getMessage());
				}
			}
			reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(String body, Call call) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				call.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Call call) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// The body starts with "--boundary"; every later part starts after CRLF "--boundary", and
		// the last delimiter ends in "--".
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length - 2;
		int end;
		while (pos + 2 < body.length && body[pos] != '-' && (end = indexOf(body, delimiter, pos + 2)) >= 0) {
			int headerEnd = indexOf(body, blank, pos + 2);
			String headers = new String(body, pos + 2, headerEnd - pos - 2, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headerEnd + 4, end);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					call.files.put(name.group(1), new Call.Upload(fileName.group(1), data));
				} else {
					call.form.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = end + delimiter.length;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
