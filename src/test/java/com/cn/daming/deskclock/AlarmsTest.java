/*
 * Runs the alarm code under Robolectric and checks three things. The first is the next fire time
 * computed from hour, minute and repeat days. The second is adding, switching off and deleting a
 * schedule's alarms by pid, together with what the shadow AlarmManager holds. The third is how the
 * receiver handles a due alarm when several share its minute.
 */
package com.cn.daming.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, seconds and milliseconds included, so equal times compare
		// equal as millis.
		c.clear();
		c.set(year, month, day, hour, minute);
		return c;
	}

	/**
	 * Day indexes count from Monday as 0, so 6 is Sunday.
	 */
	private static Alarm.DaysOfWeek days(int... mondayBasedDays) {
		Alarm.DaysOfWeek days = new Alarm.DaysOfWeek(0);
		for (int day : mondayBasedDays) {
			days.set(day, true);
		}
		return days;
	}

	@Test
	public void nextFireTimeFollowsTheDaysOfTheWeek() {
		// Tuesday 2015-03-10 10:00
		Calendar tuesday = at(2015, Calendar.MARCH, 10, 10, 0);
		// no repeat: later today, or tomorrow once the time has passed
		assertEquals(at(2015, Calendar.MARCH, 10, 17, 30).getTimeInMillis(),
				Alarms.calculateAlarm(17, 30, days(), tuesday).getTimeInMillis());
		// A time equal to now counts as passed, so 10:00 on Tuesday at 10:00 moves to Wednesday.
		assertEquals(at(2015, Calendar.MARCH, 11, 10, 0).getTimeInMillis(),
				Alarms.calculateAlarm(10, 0, days(), tuesday).getTimeInMillis());
		// Monday and Wednesday (0 and 2): from Tuesday the next is Wednesday
		assertEquals(at(2015, Calendar.MARCH, 11, 8, 0).getTimeInMillis(),
				Alarms.calculateAlarm(8, 0, days(0, 2), tuesday).getTimeInMillis());
		// Sunday only (6), past the time on a Sunday: a week later
		Calendar sunday = at(2015, Calendar.MARCH, 15, 9, 0);
		// On Sunday at 9:00, a Sunday-only alarm at 7:30 has passed, so the next one is the
		// following Sunday, 22 March.
		assertEquals(at(2015, Calendar.MARCH, 22, 7, 30).getTimeInMillis(),
				Alarms.calculateAlarm(7, 30, days(6), sunday).getTimeInMillis());
		assertEquals("周一,周三", days(0, 2).toString(null, true));
		assertEquals("无重复", days().toString(null, true));
	}

	@Test
	public void alarmsOfASchedule_areStoredSwitchedAndDeletedByPid() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = 7;
		alarm.minutes = 30;
		alarm.daysOfWeek = days(0, 1, 2, 3, 4, 5, 6);
		alarm.label = "服用二甲双胍";
		alarm.pid = 42;
		Alarms.addAlarm(context, alarm);

		// addAlarm writes the new row id back into the given object.
		assertTrue(alarm.id > 0);
		assertEquals("服用二甲双胍", Alarms.getAlarm(context.getContentResolver(), alarm.id).label);
		List<Alarm> ofSchedule = Alarms.getAlarmsByPid(context.getContentResolver(), 42);
		assertEquals(1, ofSchedule.size());
		assertEquals("每天", ofSchedule.get(0).daysOfWeek.toString(context, true));
		// Adding an enabled alarm leaves something scheduled with the AlarmManager.
		assertNotNull(alarmManager.getNextScheduledAlarm());

		Alarms.enableAlarmByPid(context, false, 42);
		assertFalse(Alarms.getAlarm(context.getContentResolver(), alarm.id).enabled);
		// Switching off every alarm of pid 42 leaves nothing scheduled.
		assertNull(alarmManager.peekNextScheduledAlarm());

		Alarms.deleteAlarmByPid(context, 42);
		assertTrue(Alarms.getAlarmsByPid(context.getContentResolver(), 42).isEmpty());
	}

	@Test
	public void dueAlarm_ringsEveryAlarmOfThatMinute_andSwitchesOneShotsOff() {
		Application context = RuntimeEnvironment.getApplication();
		Alarm first = oneShot(context, 8, 0, "服用阿卡波糖");
		Alarm second = oneShot(context, 8, 0, "服用格列美脲");
		Alarm later = oneShot(context, 20, 0, "服用胰岛素");

		// Calls the receiver directly with the action and id extra of the first alarm only.
		new AlarmReceiver().onReceive(context,
				new Intent(Alarms.ALARM_ALERT_ACTION).putExtra(Alarms.ALARM_ID, first.id));

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both 8:00 alarms post a notification, each under its own alarm id, though only the first
		// id was sent.
		assertEquals(2, shadowOf(nm).size());
		assertEquals("服用格列美脲", shadowOf(shadowOf(nm).getNotification(second.id)).getContentText().toString());
		ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// The alarm scheduled next is the 20:00 one, read from the id extra of the saved pending
		// intent.
		assertEquals(later.id, shadowOf(next.operation).getSavedIntent().getIntExtra(Alarms.ALARM_ID, -1));
		// One-shots that rang are stored disabled; the later one stays enabled.
		assertFalse(Alarms.getAlarm(context.getContentResolver(), first.id).enabled);
		assertFalse(Alarms.getAlarm(context.getContentResolver(), second.id).enabled);
		assertTrue(Alarms.getAlarm(context.getContentResolver(), later.id).enabled);
	}

	/**
	 * Leaves daysOfWeek and pid at the defaults of a new Alarm and stores it through addAlarm,
	 * which fills in its id.
	 */
	private static Alarm oneShot(Context context, int hour, int minutes, String label) {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = hour;
		alarm.minutes = minutes;
		alarm.label = label;
		Alarms.addAlarm(context, alarm);
		return alarm;
	}
}
