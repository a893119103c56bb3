package com.cn.daming.deskclock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;

/**
 * Stores the alarms (AlarmProvider) and keeps the AlarmManager set for the next one that is due:
 * every change reschedules, and AlarmReceiver is woken at that time.
 */
public class Alarms {
    /** Broadcast AlarmManager sends when an alarm is due. */
    public static final String ALARM_ALERT_ACTION = "com.cn.daming.deskclock.ALARM_ALERT";
    /** Extra of that broadcast: the id of the due alarm. */
    public static final String ALARM_ID = "alarm_id";

    private Alarms() {
    }

    /** Stores a new alarm, sets its id and reschedules; returns when it rings next. */
    public static long addAlarm(Context context, Alarm alarm) {
        Uri uri = context.getContentResolver().insert(Alarm.Columns.CONTENT_URI, createContentValues(alarm));
        alarm.id = (int) ContentUris.parseId(uri);
        setNextAlert(context);
        return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
    }

    /** Saves a stored alarm and reschedules; returns when it rings next. */
    public static long setAlarm(Context context, Alarm alarm) {
        context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
                createContentValues(alarm), null, null);
        setNextAlert(context);
        return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
    }

    /** The stored alarm with this id, or null. */
    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        List<Alarm> alarms = query(contentResolver, ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
                null, null);
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    /** The alarms of one medication schedule. */
    public static List<Alarm> getAlarmsByPid(ContentResolver contentResolver, int pid) {
        return query(contentResolver, Alarm.Columns.CONTENT_URI, Alarm.Columns.PID + "=?",
                new String[] {String.valueOf(pid)});
    }

    /** Removes the alarms of one medication schedule. */
    public static void deleteAlarmByPid(Context context, int pid) {
        context.getContentResolver().delete(Alarm.Columns.CONTENT_URI, Alarm.Columns.PID + "=?",
                new String[] {String.valueOf(pid)});
        setNextAlert(context);
    }

    /** Switches the alarms of one medication schedule on or off. */
    public static void enableAlarmByPid(Context context, boolean enabled, int pid) {
        ContentValues values = new ContentValues(1);
        values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
        context.getContentResolver().update(Alarm.Columns.CONTENT_URI, values, Alarm.Columns.PID + "=?",
                new String[] {String.valueOf(pid)});
        setNextAlert(context);
    }

    static void enableAlarm(Context context, int id, boolean enabled) {
        ContentValues values = new ContentValues(1);
        values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
        context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), values,
                null, null);
    }

    static List<Alarm> getEnabledAlarms(ContentResolver contentResolver) {
        return query(contentResolver, Alarm.Columns.CONTENT_URI, Alarm.Columns.ENABLED + "=?", new String[] {"1"});
    }

    private static List<Alarm> query(ContentResolver contentResolver, Uri uri, String selection, String[] args) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        Cursor cursor = contentResolver.query(uri, Alarm.Columns.ALARM_QUERY_COLUMNS, selection, args,
                Alarm.Columns.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    alarms.add(new Alarm(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return alarms;
    }

    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues(8);
        values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
        values.put(Alarm.Columns.HOUR, alarm.hour);
        values.put(Alarm.Columns.MINUTES, alarm.minutes);
        values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
        values.put(Alarm.Columns.VIBRATE, alarm.vibrate ? 1 : 0);
        values.put(Alarm.Columns.MESSAGE, alarm.label);
        values.put(Alarm.Columns.ALERT, alarm.alert == null ? "" : alarm.alert.toString());
        values.put(Alarm.Columns.PID, alarm.pid);
        return values;
    }

    /**
     * Sets the AlarmManager for the enabled alarm that rings first, or cancels it when none is
     * enabled.
     */
    public static void setNextAlert(Context context) {
        Alarm next = null;
        long nextTime = Long.MAX_VALUE;
        for (Alarm alarm : getEnabledAlarms(context.getContentResolver())) {
            long time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
            if (time < nextTime) {
                nextTime = time;
                next = alarm;
            }
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION).setClass(context, AlarmReceiver.class);
        if (next != null) {
            intent.putExtra(ALARM_ID, next.id);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, flags);
        if (next == null) {
            am.cancel(sender);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, nextTime, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
        }
    }

    /** Next time, from now, an alarm at hour:minute on these days rings. */
    public static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        return calculateAlarm(hour, minute, daysOfWeek, Calendar.getInstance());
    }

    /**
     * Next time after now an alarm at hour:minute rings: today if that time is still ahead, else
     * tomorrow, then moved on to the first day of the week it repeats on (if it repeats).
     */
    static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek, Calendar now) {
        Calendar c = (Calendar) now.clone();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_YEAR, addDays);
        }
        return c;
    }

    public static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
