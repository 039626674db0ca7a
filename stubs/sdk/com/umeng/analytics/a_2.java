/*
 * Stand-in for the Umeng analytics SDK's config switch "a_2": it sets nothing.
 */
package com.umeng.analytics;

public class a_2 {
	public static void a(boolean enabled) {
	}
}
