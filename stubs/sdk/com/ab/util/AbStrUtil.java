/*
 * Stand-in for AndBase's com.ab.util.AbStrUtil (the AndBase library is not served by any registry):
 * the string checks the app calls.
 */
package com.ab.util;

public class AbStrUtil {

	/** True when the string is null or holds only white space. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True when the string is a plain decimal number: digits, with at most one decimal point inside. */
	public static boolean isNumber(String str) {
		if (isEmpty(str)) {
			return false;
		}
		return str.matches("[0-9]+(\\.[0-9]+)?");
	}
}
