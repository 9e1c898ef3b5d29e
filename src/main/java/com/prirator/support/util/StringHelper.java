/*
 * Offers a null-or-empty check and regex checks for email addresses and mobile numbers. The
 * validators use matches, so the whole string must fit the pattern, and callers must pass non-null
 * strings.
 */
package com.prirator.support.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringHelper {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	// 手机号码（不含国家区号），可带前导 +
	private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{6,15}$");

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 是否为合法的邮箱地址
	 */
	public static boolean isValidEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/**
	 * 是否为合法的手机号码
	 */
	public static boolean isValidMobileISDN(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}
}
