package com.melsanor.yixin.model;

import java.util.List;

/**
 * One day of the week's medication tasks.
 */
public class RemindWeek {
	private String date;
	private List<TasksModel> tasks;

	public String getDate() {
		return date;
	}

	public List<TasksModel> getTasks() {
		return tasks;
	}
}
