/*
 * Holds four int counters with accessors and a toString that lists all four by field name. Ints
 * default to 0, so an unset counter can't be told from a real zero.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class PatientForPotientsResult implements Parcelable {
	// 得分
	private int points;
	/**
	 * Setters take any int, including negatives, without checks.
	 */
	private int service_times;
	private int bg_record_num;
	private int medical_record_num;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getService_times() {
		return service_times;
	}

	public void setService_times(int service_times) {
		this.service_times = service_times;
	}

	public int getBg_record_num() {
		return bg_record_num;
	}

	public void setBg_record_num(int bg_record_num) {
		this.bg_record_num = bg_record_num;
	}

	public int getMedical_record_num() {
		return medical_record_num;
	}

	public void setMedical_record_num(int medical_record_num) {
		this.medical_record_num = medical_record_num;
	}

	/**
	 * Built from the current values, e.g. points 3, service_times 1, bg_record_num 0 and
	 * medical_record_num 2 give PatientForPotientsResult [points=3, service_times=1,
	 * bg_record_num=0, medical_record_num=2].
	 */
	@Override
	public String toString() {
		return "PatientForPotientsResult [points=" + points
				+ ", service_times=" + service_times + ", bg_record_num="
				+ bg_record_num + ", medical_record_num=" + medical_record_num
				+ "]";
	}

}
