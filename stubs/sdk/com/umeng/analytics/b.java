/*
 * Stand-in for the Umeng analytics SDK's page tracker "b" (a = page start, b = page end): the
 * calls report to no one and do nothing.
 */
package com.umeng.analytics;

public class b {
	public static void a(String page) {
	}

	public static void b(String page) {
	}
}
