package com.melsanor.yixin.model.result;

/**
 * The "userext" part of a user detail reply.
 */
public class UserextResult {
	private int sex;
	private String birthday;
	private String address;
	private String institution;

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}

	public String getInstitution() {
		return institution;
	}
}
