/*
 * Holds one of today's medication tasks as display text. time, text, dose and habits are all
 * strings, and none of them is parsed here.
 */
package com.melsanor.yixin.model;

/**
 * One medication task of today (/api/schedule/task/list/?period=today).
 */
public class RemindDay {
	private String time;
	private String text;
	private String dose;
	private String habits;

	public String getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public String getDose() {
		return dose;
	}

	public String getHabits() {
		return habits;
	}
}
