/*
 * Builds random strings of letters and digits from one shared SecureRandom.
 */
package com.obdario.utils;

import java.security.SecureRandom;

public class RandomUtils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	/** A random string of letters and digits. */
	public static String generateRandomString(int len) {
		StringBuilder text = new StringBuilder();
		// Each of the 62 characters is equally likely at each position; a len of 0 or less gives
		// "".
		for (int i = 0; i < len; i++) {
			text.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return text.toString();
	}
}
