/*
 * Pairs a reminder time with a drug name and amount, all kept as strings. Three constructors let
 * callers give only the time or all three values. Fields left out stay null.
 */
package com.melsanor.yixin.model;

public class Reminders {

	private String remindtime;
	private String drugName;
	private String drugNums;

	public Reminders() {
		super();
	}

	/**
	 * Only the time is set here. For example, new Reminders("08:00").toString() yields "Reminders
	 * [remindtime=08:00, drugName=null, drugNums=null]".
	 */
	public Reminders(String remindtime) {
		super();
		this.remindtime = remindtime;
	}

	public Reminders(String remindtime, String drugName, String drugNums) {
		super();
		this.remindtime = remindtime;
		this.drugName = drugName;
		this.drugNums = drugNums;
	}

	public String getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(String remindtime) {
		this.remindtime = remindtime;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDrugNums() {
		return drugNums;
	}

	public void setDrugNums(String drugNums) {
		this.drugNums = drugNums;
	}

	@Override
	public String toString() {
		return "Reminders [remindtime=" + remindtime + ", drugName="
				+ drugName + ", drugNums=" + drugNums + "]";
	}

}
