package com.obdario.api;

import java.util.HashMap;

/**
 * Reads the "wgmapp:" links a web page uses to call the app, e.g.
 * "wgmapp:?func=dialog&diaContent=...". Values stay URL-encoded.
 */
public class JsBridgeParser {
	public static HashMap<String, String> parseParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		String query = url.substring(url.indexOf("wgmapp:") + 7);
		if (query.contains("?")) {
			query = query.substring(query.indexOf('?') + 1);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	public static boolean isValid(HashMap<String, String> params) {
		return params != null && params.containsKey("func");
	}
}
