package com.obdario.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date keys (yyyyMMdd) to times.
 */
public class DateUtils {

	/** Local midnight of the day yyyyMMdd, in milliseconds. */
	public static long toMillis(String yyyyMMdd) {
		try {
			return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(yyyyMMdd).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(yyyyMMdd, e);
		}
	}
}
