/*
 * Holds one recent conversation for the chat list as a plain mutable bean. Every field has a
 * getter and a setter, so the object can be filled one column at a time.
 */
package com.melsanor.yixin.model;

/**
 * One row of the recent_chat table: the last message of a conversation between jid (own)
 * and fromjid (peer). time is epoch milliseconds as text; patient is stored as 1 or 0.
 */
public class RecentChat {
	/**
	 * jid is the own account and fromjid the peer.
	 */
	private String jid;
	private String fromjid;
	private String name;
	/**
	 * time stays text, so compare it as a number: "999" comes before "1000" numerically but after
	 * it as text.
	 */
	private String time;
	private String lastMsg;
	/**
	 * patient is a boolean here but 1 or 0 in the table, so code that maps a row must convert it
	 * both ways.
	 */
	private boolean patient;
	private String headPicUrlStr;
	private int type;
	/**
	 * isRead is an int flag, not a boolean.
	 */
	private int isRead;
	private int role;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getFromjid() {
		return fromjid;
	}

	public void setFromjid(String fromjid) {
		this.fromjid = fromjid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public boolean isPatient() {
		return patient;
	}

	public void setPatient(boolean patient) {
		this.patient = patient;
	}

	public String getHeadPicUrlStr() {
		return headPicUrlStr;
	}

	public void setHeadPicUrlStr(String headPicUrlStr) {
		this.headPicUrlStr = headPicUrlStr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
