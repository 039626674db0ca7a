package appserver;

import android.content.Context;

import com.obdario.AppConstants;
import com.obdario.utils.PreferenceUtils;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import youku.YouKuSearch;

/**
 * The one in-process server of a test run. AppConstants.BASE_URL is read once, from the system
 * property obdario.server.url, when PMApplication.onCreate first touches AppConstants, so
 * TestApplication starts the server before that; tests call get() and reset() its data.
 */
public class TestServer {
	private static AppServer server;
	private static YouKuSearch youku;

	public static synchronized AppServer get() {
		if (server == null) {
			server = AppServer.start();
			System.setProperty("obdario.server.url", server.getBaseUrl());
			youku = YouKuSearch.start();
			System.setProperty("obdario.youku.url", youku.getUrl());
		}
		return server;
	}

	/** The stand-in for YouKu's video search, started with the server. */
	public static YouKuSearch youku() {
		get();
		return youku;
	}

	/** Runs the main looper until done holds, e.g. until a request's callback has run. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	/** The web page at url, as a browser gets it. */
	public static String page(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}

	/** Forgets all data and logs a new user in, as LoginActivity leaves it. */
	public static Store.User login(Context context, String phone) {
		get().reset();
		Store.User me = get().getStore().addUser(phone);
		AppConstants.uid = me.id + "";
		PreferenceUtils.putString(context, "usercode", me.usercode);
		PreferenceUtils.putString(context, "uid", me.id + "");
		return me;
	}
}
