package youku;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for YouKu's video search, which the 优酷搜索视频 screen (VideoChooseYouKuActivity) asks:
 * on the JDK's HTTP server, a POST with the form field keyword is answered with the catalogue's
 * videos whose title or uploader holds the keyword, as
 * {"total":n,"videos":[{"title","userName","thumbnail","link"}]}. A test fills the catalogue.
 */
public class YouKuSearch {
	public static class Video {
		public final String title, uploader, thumbnail, link;

		public Video(String title, String uploader, String thumbnail, String link) {
			this.title = title;
			this.uploader = uploader;
			this.thumbnail = thumbnail;
			this.link = link;
		}
	}

	public final List<Video> catalogue = new CopyOnWriteArrayList<Video>();
	private final HttpServer http;

	private YouKuSearch(HttpServer http) {
		this.http = http;
	}

	/** Starts a search on 127.0.0.1 on a free port. */
	public static YouKuSearch start() {
		try {
			final YouKuSearch search = new YouKuSearch(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
			search.http.createContext("/search/video", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					search.handle(exchange);
				}
			});
			search.http.start();
			return search;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/search/video";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String form = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
		String keyword = "";
		for (NameValuePair field : URLEncodedUtils.parse(form == null ? "" : form, StandardCharsets.UTF_8)) {
			if ("keyword".equals(field.getName())) {
				keyword = field.getValue().toLowerCase();
			}
		}
		byte[] body;
		try {
			JSONArray videos = new JSONArray();
			for (Video video : catalogue) {
				if (video.title.toLowerCase().contains(keyword) || video.uploader.toLowerCase().contains(keyword)) {
					videos.put(new JSONObject().put("title", video.title).put("userName", video.uploader)
							.put("thumbnail", video.thumbnail).put("link", video.link));
				}
			}
			body = new JSONObject().put("total", videos.length()).put("videos", videos).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
