/*
 * Capitalizes the first character of a string, returning null for null or empty input.
 */
package com.obnono.autocar;

import android.text.TextUtils;

public class Utils {
	public static String uppercaseFirstLetter(String s) {
		return TextUtils.isEmpty(s) ? null : s.substring(0, 1).toUpperCase() + s.substring(1);
	}
}
