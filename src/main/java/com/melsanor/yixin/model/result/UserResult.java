/*
 * Describes one user as several replies carry it, with type telling a certified doctor apart. Id,
 * mobile, name and nickname have setters so code can build or adjust a user itself; the head
 * picture path and type are read-only.
 */
package com.melsanor.yixin.model.result;

/**
 * A user ("user", "doctor_info", a post's author): type 1 is a certified doctor.
 */
public class UserResult {
	private int uid;
	private String mobile;
	private String name;
	private String nickname;
	private String head;
	private int type;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead() {
		return head;
	}

	public int getType() {
		return type;
	}
}
