/*
 * Holds one medication schedule as the reply gives it, with field names matching the reply keys.
 * Most values are read-only. Only enabled and package_num have setters, so they are the only two
 * that can change after the object is built. The two lists are read through getReminderTime and
 * getReminderPeriod, whose names differ from the fields.
 */
package com.melsanor.yixin.model;

import java.util.List;

/**
 * A medication schedule (MmList.mm). reminder_time and reminder_period are its times ("HH:mm") and
 * weekdays (1-7), under the keys the schedule request sends.
 */
public class Mm {
	private int pid;
	private int dpid;
	private String medicine_name;
	private boolean is_custom_medicine;
	private boolean enabled;
	/**
	 * single_dose_num is text, unlike daily_times and package_num, which are ints.
	 */
	private String single_dose_num;
	private String dose_unit;
	private int daily_times;
	private String taking_habits;
	private int package_num;
	private String package_unit;
	private String drug_spec;
	/**
	 * Either list is null when the reply leaves it out, because nothing here fills in a default.
	 */
	private List<ReminderTime> reminder_time;
	private List<ReminderPeriod> reminder_period;

	public List<ReminderTime> getReminderTime() {
		return reminder_time;
	}

	public List<ReminderPeriod> getReminderPeriod() {
		return reminder_period;
	}

	public int getPid() {
		return pid;
	}

	public int getDpid() {
		return dpid;
	}

	public String getMedicine_name() {
		return medicine_name;
	}

	public boolean isIs_custom_medicine() {
		return is_custom_medicine;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSingle_dose_num() {
		return single_dose_num;
	}

	public String getDose_unit() {
		return dose_unit;
	}

	public int getDaily_times() {
		return daily_times;
	}

	public String getTaking_habits() {
		return taking_habits;
	}

	public int getPackage_num() {
		return package_num;
	}

	public void setPackage_num(int package_num) {
		this.package_num = package_num;
	}

	public String getPackage_unit() {
		return package_unit;
	}

	public String getDrug_spec() {
		return drug_spec;
	}
}
