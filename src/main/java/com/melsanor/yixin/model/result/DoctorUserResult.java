package com.melsanor.yixin.model.result;

/**
 * The "doctor.user" part of /api/dmfriend/.
 */
public class DoctorUserResult {
	private String name;
	private String head;

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}
}
