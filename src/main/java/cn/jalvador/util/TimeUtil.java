package cn.jalvador.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates and times as the screens show them and parse them back.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * Now, in epoch milliseconds (message times are stored as this number's text).
	 */
	public static long getDate() {
		return System.currentTimeMillis();
	}

	/**
	 * Formats an epoch-milliseconds text. style 3: "yyyy-MM-dd"; 15 (list time): "HH:mm" today,
	 * else "yyyy-MM-dd"; 16 (chat time): "HH:mm" today, else "yyyy-MM-dd HH:mm". A text that is no
	 * number comes back unchanged.
	 */
	public static String getDateConvert(String millis, int style) {
		long time;
		try {
			time = Long.parseLong(millis.trim());
		} catch (RuntimeException e) {
			return millis;
		}
		Date date = new Date(time);
		boolean today = new SimpleDateFormat("yyyy-MM-dd").format(date)
				.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		switch (style) {
		case 15:
			return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd").format(date);
		case 16:
			return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm").format(date);
		default:
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
	}

	/**
	 * Refresh label of the pull-to-refresh lists: "MM-dd HH:mm" now.
	 */
	public static String getDateTimeR() {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getDateTimeForYear() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Today as "yyyyMMdd", the form the record date shows after a pick.
	 */
	public static String getDateTimeForYear2() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * This year as "yyyy".
	 */
	public static String getDateTimeForYear3() {
		return new SimpleDateFormat("yyyy").format(new Date());
	}

	/**
	 * Now as "HH:mm".
	 */
	public static String getDateTime2() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/**
	 * Year of a "yyyy-MM-dd" date as "yyyy"; this year when the text is no such date.
	 */
	public static String getDateTimeY(String date) {
		try {
			return new SimpleDateFormat("yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return getDateTimeForYear3();
		}
	}

	/**
	 * Hour of an "HH:mm" time as digits, e.g. "08:30" gives "08".
	 */
	public static String getDateTimeM2H(String time) {
		return time.split(":")[0].trim();
	}

	/**
	 * Minute of an "HH:mm" time as digits, e.g. "08:30" gives "30".
	 */
	public static String getDateTimeM2M(String time) {
		return time.split(":")[1].trim();
	}

	/**
	 * True when the "yyyy-MM-dd" date (months and days may be unpadded) is today or earlier; false
	 * for a later date or a text that is no date.
	 */
	public static boolean isBeforeFromNow(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			Date day = format.parse(date);

			Calendar tomorrow = Calendar.getInstance();
			tomorrow.set(Calendar.HOUR_OF_DAY, 0);
			tomorrow.set(Calendar.MINUTE, 0);
			tomorrow.set(Calendar.SECOND, 0);
			tomorrow.set(Calendar.MILLISECOND, 0);
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			return day.before(tomorrow.getTime());
		} catch (ParseException e) {
			return false;
		}
	}
}
