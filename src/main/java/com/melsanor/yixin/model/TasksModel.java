package com.melsanor.yixin.model;

/**
 * One medication task of a RemindWeek day.
 */
public class TasksModel {
	private String time;
	private String text;
	private String dose;

	public String getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public String getDose() {
		return dose;
	}
}
