package com.bridatec.karate_tdk.util;

import android.util.Patterns;

public class StringUtility {
	/**
	 * True for null and for text that holds nothing but white space.
	 */
	public static boolean isEmpty(String text) {
		// trim drops every char up to U+0020, so tabs and newlines count as empty.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * email must not be null; check isEmpty first.
	 */
	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
