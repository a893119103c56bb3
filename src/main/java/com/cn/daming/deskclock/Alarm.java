package com.cn.daming.deskclock;

import java.util.Calendar;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One reminder time: hour and minutes, the days of the week it repeats on (none: it rings once),
 * its label, sound and vibration, and the medication schedule (pid) it belongs to. id is -1 until
 * Alarms.addAlarm stores it.
 */
public final class Alarm {

    /** The alarms table of AlarmProvider. */
    public static class Columns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/alarm");
        public static final String HOUR = "hour";
        public static final String MINUTES = "minutes";
        /** DaysOfWeek bits. */
        public static final String DAYS_OF_WEEK = "daysofweek";
        public static final String ENABLED = "enabled";
        public static final String VIBRATE = "vibrate";
        public static final String MESSAGE = "message";
        /** Ringtone URI as text. */
        public static final String ALERT = "alert";
        /** Server id of the medication schedule. */
        public static final String PID = "pid";
        public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";
        static final String[] ALARM_QUERY_COLUMNS = {_ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED, VIBRATE,
                MESSAGE, ALERT, PID};
    }

    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public boolean vibrate;
    public String label;
    public Uri alert;
    public int pid;

    /** A new alarm at the current time, repeating on no day, not yet stored. */
    public Alarm() {
        id = -1;
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        vibrate = true;
        daysOfWeek = new DaysOfWeek(0);
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    /** The alarm of a row of ALARM_QUERY_COLUMNS. */
    Alarm(Cursor c) {
        id = c.getInt(0);
        hour = c.getInt(1);
        minutes = c.getInt(2);
        daysOfWeek = new DaysOfWeek(c.getInt(3));
        enabled = c.getInt(4) == 1;
        vibrate = c.getInt(5) == 1;
        label = c.getString(6);
        String alertString = c.getString(7);
        alert = alertString == null || alertString.length() == 0 ? null : Uri.parse(alertString);
        pid = c.getInt(8);
    }

    /**
     * Days of the week as bits: bit 0 is Monday, bit 6 is Sunday.
     */
    public static final class DaysOfWeek {
        private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        /** "周一,周三", "每天" for all seven days, and for none "无重复" when showNever, else "". */
        public String toString(Context context, boolean showNever) {
            if (mDays == 0) {
                return showNever ? "无重复" : "";
            }
            if (mDays == 0x7f) {
                return "每天";
            }
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (isSet(i)) {
                    if (ret.length() > 0) {
                        ret.append(',');
                    }
                    ret.append(DAY_NAMES[i]);
                }
            }
            return ret.toString();
        }

        private boolean isSet(int day) {
            return (mDays & (1 << day)) > 0;
        }

        /** Sets or clears a day, 0 Monday to 6 Sunday. */
        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        public void set(DaysOfWeek dow) {
            mDays = dow.mDays;
        }

        public int getCoded() {
            return mDays;
        }

        /** One entry per day, Monday first. */
        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /** Whether the alarm may ring on the day of c. */
        boolean isSetOn(Calendar c) {
            return mDays == 0 || isSet(dayIndex(c));
        }

        /** Days from the day of c to the next set day (0 when that day is set), -1 when none is set. */
        int getNextAlarm(Calendar c) {
            if (mDays == 0) {
                return -1;
            }
            int today = dayIndex(c);
            int dayCount = 0;
            while (dayCount < 7 && !isSet((today + dayCount) % 7)) {
                dayCount++;
            }
            return dayCount;
        }

        /** Calendar.MONDAY..SUNDAY as 0..6. */
        private static int dayIndex(Calendar c) {
            return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        }
    }
}
