package com.melsanor.yixin.model;

/**
 * A weekday of a schedule, 1 to 7.
 */
public class ReminderPeriod {
	private int reminder_period;

	public int getReminder_period() {
		return reminder_period;
	}
}
