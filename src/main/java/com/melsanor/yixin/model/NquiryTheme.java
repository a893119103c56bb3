package com.melsanor.yixin.model;

/**
 * A question topic the user opened for the doctor (stored locally): jid is the user, toJid the
 * doctor, time the day it was opened; id is given by the database.
 */
public class NquiryTheme {
	private int id;
	private String title;
	private String category;
	private String description;
	private boolean withGlucose;
	private boolean withRecord;
	private String jid;
	private String time;
	private String name;
	private String head;
	private String toJid;

	public NquiryTheme(String title, String category, String description, boolean withGlucose,
			boolean withRecord, String jid, String time, String name, String head, String toJid) {
		this.title = title;
		this.category = category;
		this.description = description;
		this.withGlucose = withGlucose;
		this.withRecord = withRecord;
		this.jid = jid;
		this.time = time;
		this.name = name;
		this.head = head;
		this.toJid = toJid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public boolean isWithGlucose() {
		return withGlucose;
	}

	public boolean isWithRecord() {
		return withRecord;
	}

	public String getJid() {
		return jid;
	}

	public String getTime() {
		return time;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}

	public String getToJid() {
		return toJid;
	}
}
