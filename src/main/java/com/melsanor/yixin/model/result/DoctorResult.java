/*
 * Joins the two parts of a doctor reply into one object. Each part is set on its own, so each
 * getter returns null until its setter has been called.
 */
package com.melsanor.yixin.model.result;

/**
 * The doctor of /api/dmfriend/, put together from its user and userext parts.
 */
public class DoctorResult {
	private DoctorUserResult doctorUserResult;
	private DoctorUserextResult doctorUserextResult;

	public DoctorUserResult getDoctorUserResult() {
		return doctorUserResult;
	}

	public void setDoctorUserResult(DoctorUserResult doctorUserResult) {
		this.doctorUserResult = doctorUserResult;
	}

	public DoctorUserextResult getDoctorUserextResult() {
		return doctorUserextResult;
	}

	public void setDoctorUserextResult(DoctorUserextResult doctorUserextResult) {
		this.doctorUserextResult = doctorUserextResult;
	}
}
