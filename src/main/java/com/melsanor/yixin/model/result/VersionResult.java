/*
 * Holds a version record: an OS type string, an int number, name, URL and feature strings, and two
 * force-update flags. Only the patient side carries number, name, URL and feature; the doctor side
 * has only its flag.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionResult implements Parcelable {
	String ostype;
	/**
	 * As an int it compares numerically, so 12 ranks above 9, whereas the strings "12" and "9"
	 * would order the other way.
	 */
	int patient_ver_no;
	String patient_ver_name;
	/**
	 * Stored as given; nothing here checks that it is a well-formed URL.
	 */
	String patient_ver_url;
	String patient_ver_feature;
	/**
	 * Both flags default to false, so a record whose flags were never set reports no forced
	 * update.
	 */
	boolean doctor_force_update;
	boolean patient_force_update;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public String getOstype() {
		return ostype;
	}

	public void setOstype(String ostype) {
		this.ostype = ostype;
	}

	public int getPatient_ver_no() {
		return patient_ver_no;
	}

	public void setPatient_ver_no(int patient_ver_no) {
		this.patient_ver_no = patient_ver_no;
	}

	public String getPatient_ver_name() {
		return patient_ver_name;
	}

	public void setPatient_ver_name(String patient_ver_name) {
		this.patient_ver_name = patient_ver_name;
	}

	public String getPatient_ver_url() {
		return patient_ver_url;
	}

	public void setPatient_ver_url(String patient_ver_url) {
		this.patient_ver_url = patient_ver_url;
	}

	public String getPatient_ver_feature() {
		return patient_ver_feature;
	}

	public void setPatient_ver_feature(String patient_ver_feature) {
		this.patient_ver_feature = patient_ver_feature;
	}

	public boolean isDoctor_force_update() {
		return doctor_force_update;
	}

	public void setDoctor_force_update(boolean doctor_force_update) {
		this.doctor_force_update = doctor_force_update;
	}

	public boolean isPatient_force_update() {
		return patient_force_update;
	}

	public void setPatient_force_update(boolean patient_force_update) {
		this.patient_force_update = patient_force_update;
	}

}
