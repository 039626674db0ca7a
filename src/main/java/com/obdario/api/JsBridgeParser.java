package com.obdario.api;

import java.util.HashMap;

/** Reads the links a web page sends the app, "wgmapp:?func=dialog&diaContent=...". */
public class JsBridgeParser {
	/** The link's parameters, not decoded. */
	public static HashMap<String, String> parseParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		String query = url.substring(url.indexOf(':') + 1);
		query = query.substring(query.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	/** Whether the link names a function. */
	public static boolean isValid(HashMap<String, String> params) {
		return params != null && params.containsKey("func");
	}
}
