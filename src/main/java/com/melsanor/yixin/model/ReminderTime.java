package com.melsanor.yixin.model;

/**
 * A reminder time of a schedule, "HH:mm".
 */
public class ReminderTime {
	private String reminder_time;

	public String getReminder_time() {
		return reminder_time;
	}
}
