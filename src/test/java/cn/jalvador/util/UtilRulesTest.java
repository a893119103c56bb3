/*
 * Checks the TimeUtil and MD5Encrypt helpers against the forms other code reads them in. These are
 * times that must parse as HH:mm or as integers, epoch-millisecond strings turned into dates,
 * which dates count as up to today, and the password digest.
 */
package cn.jalvador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void timesParseBackAsTheScreensReadThem() throws Exception {
		// the glucose slot is picked by parsing "HH:mm"; the year pickers run Integer.valueOf
		new SimpleDateFormat("HH:mm").parse(TimeUtil.getDateTime2());
		// The year string must parse back to the current calendar year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), (int) Integer.valueOf(TimeUtil.getDateTimeForYear3()));
		assertEquals(8, (int) Integer.valueOf(TimeUtil.getDateTimeM2H("08:30")));
		assertEquals(30, (int) Integer.valueOf(TimeUtil.getDateTimeM2M("08:30")));
		assertEquals("1990", TimeUtil.getDateTimeY("1990-05-06"));

		Calendar day = Calendar.getInstance();
		day.set(2015, Calendar.MARCH, 5, 23, 59);
		// The same instant gives the date alone with 3, and the date with hours and minutes with
		// 16.
		assertEquals("2015-03-05", TimeUtil.getDateConvert(day.getTimeInMillis() + "", 3));
		assertEquals("2015-03-05 23:59", TimeUtil.getDateConvert(day.getTimeInMillis() + "", 16));
	}

	@Test
	public void onlyDatesUpToTodayAreAccepted() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
		Calendar c = Calendar.getInstance();
		assertTrue(TimeUtil.isBeforeFromNow(f.format(c.getTime())));
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertTrue(TimeUtil.isBeforeFromNow(f.format(c.getTime())));
		// Going back one day and then forward two lands on tomorrow, which must be rejected.
		c.add(Calendar.DAY_OF_MONTH, 2);
		assertFalse(TimeUtil.isBeforeFromNow(f.format(c.getTime())));
		// Unparseable text gives false rather than throwing.
		assertFalse(TimeUtil.isBeforeFromNow("--"));
	}

	@Test
	public void passwordIsSentAsLowercaseHexMd5() {
		// Both expected digests are fixed strings of 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Encrypt.encode("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Encrypt.encode(""));
	}
}
