package com.obdario.utils;

public class PhoneUtils {
	/** True for a mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNumber(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
