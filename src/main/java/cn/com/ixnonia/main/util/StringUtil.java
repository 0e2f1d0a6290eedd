/*
 * Null-tolerant checks: blank is null or empty after trim(), and numeric is a non-empty run of
 * digit characters.
 */
package cn.com.ixnonia.main.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * True for null, "" and whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 是否全是数字; false for null and "".
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Any sign or decimal point fails, so "-1" and "1.5" both give false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
