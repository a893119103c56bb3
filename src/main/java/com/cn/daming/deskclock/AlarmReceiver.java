/*
 * Broadcast receiver that drives the reminders. For the alert action, it looks up the alarm named
 * by the intent. It then rings every enabled alarm sharing that alarm's hour and minute on today's
 * weekday. Each such alarm gets a high-priority notification whose full-screen intent opens
 * AlarmAlert. Any other action skips ringing, and every broadcast ends by asking Alarms to
 * schedule the next alert.
 */
package com.cn.daming.deskclock;

import java.util.Calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Woken by AlarmManager when an alarm is due: every enabled alarm set for that minute today rings
 * as a notification that opens AlarmAlert; alarms that do not repeat are switched off, and the
 * next alarm is scheduled. After a reboot or a clock change it only schedules the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * No initial delay, then three 500 ms buzzes separated by 500 ms pauses.
     */
    private static final long[] VIBRATE_PATTERN = {0, 500, 500, 500, 500, 500};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Alarms.ALARM_ALERT_ACTION.equals(intent.getAction())) {
            // A missing id becomes -1. A null result skips ringing but still reaches the
            // rescheduling below.
            Alarm due = Alarms.getAlarm(context.getContentResolver(), intent.getIntExtra(Alarms.ALARM_ID, -1));
            if (due != null) {
                Calendar today = Calendar.getInstance();
                for (Alarm alarm : Alarms.getEnabledAlarms(context.getContentResolver())) {
                    // Matching by time rather than by id makes alarms set for the same minute ring
                    // together. isSetOn is true for non-repeating alarms.
                    if (alarm.hour == due.hour && alarm.minutes == due.minutes && alarm.daysOfWeek.isSetOn(today)) {
                        if (!alarm.daysOfWeek.isRepeatSet()) {
                            // One-shot alarms are switched off before notifying, so the
                            // rescheduling below no longer counts them.
                            Alarms.enableAlarm(context, alarm.id, false);
                        }
                        notify(context, alarm);
                    }
                }
            }
        }
        Alarms.setNextAlert(context);
    }

    private static void notify(Context context, Alarm alarm) {
        Intent alert = new Intent(context, AlarmAlert.class)
                .putExtra(Alarms.ALARM_ID, alarm.id)
                .putExtra(AlarmAlert.EXTRA_LABEL, alarm.label)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE only exists from API 23, so it is added conditionally.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Using alarm.id as the request code keeps one PendingIntent per alarm.
        // FLAG_UPDATE_CURRENT refreshes its label extra.
        PendingIntent pendingAlert = PendingIntent.getActivity(context, alarm.id, alert, flags);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle("用药提醒")
                .setContentText(alarm.label)
                .setContentIntent(pendingAlert)
                .setFullScreenIntent(pendingAlert, true)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX);
        if (alarm.alert != null) {
            builder.setSound(alarm.alert);
        }
        if (alarm.vibrate) {
            builder.setVibrate(VIBRATE_PATTERN);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is alarm.id, the same id AlarmAlert cancels on dismiss.
        nm.notify(alarm.id, builder.build());
    }
}
