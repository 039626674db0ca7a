package com.obdario.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ParamUtils {
	/**
	 * Pairs alternate keys and values into form fields; a null value is sent as "".
	 */
	public static List<NameValuePair> toNameValuePairs(Object... keyValue) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < keyValue.length; i += 2) {
			Object value = keyValue[i + 1];
			list.add(new BasicNameValuePair(String.valueOf(keyValue[i]), value == null ? "" : String.valueOf(value)));
		}
		return list;
	}
}
