package com.melsanor.yixin.model.result;

/**
 * The "doctor.userext" part of /api/dmfriend/.
 */
public class DoctorUserextResult {
	private String institution;

	public String getInstitution() {
		return institution;
	}
}
