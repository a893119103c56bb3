package tools;

/**
 * Null-or-empty checks.
 */
public class StringUtils {

	/**
	 * True for null, "" and whitespace only.
	 */
	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !empty(str);
	}
}
