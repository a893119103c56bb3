package cn.jalvador.util;

import java.util.regex.Pattern;

/**
 * Input patterns of the account forms.
 */
public class RegexPattern {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern LOGIN_NAME = Pattern.compile("^[A-Za-z0-9_]+$");

	/**
	 * A mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/**
	 * Only letters, digits and underscores (the characters a password may have).
	 */
	public static boolean isLoginName(String str) {
		return str != null && LOGIN_NAME.matcher(str).matches();
	}
}
