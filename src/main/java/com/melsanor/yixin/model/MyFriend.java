/*
 * Holds one friend request read from stored JSON. jid, name, title and isReceived have setters and
 * can be changed. age, sex and headpicUrlstr can only be read.
 */
package com.melsanor.yixin.model;

/**
 * A friend request as stored in Myfriend2.content; isReceived 1 once it is accepted, sex 0 male.
 */
public class MyFriend {
	private String jid;
	private String name;
	private int age;
	private int sex;
	private String headpicUrlstr;
	private String title;
	/**
	 * An int rather than a boolean: 1 marks an accepted request, and a new object starts at 0.
	 */
	private int isReceived;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public int getSex() {
		return sex;
	}

	public String getHeadpicUrlstr() {
		return headpicUrlstr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsReceived() {
		return isReceived;
	}

	public void setIsReceived(int isReceived) {
		this.isReceived = isReceived;
	}
}
