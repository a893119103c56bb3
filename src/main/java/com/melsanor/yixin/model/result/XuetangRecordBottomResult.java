/*
 * Holds three int counts and two double values with plain accessors.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class XuetangRecordBottomResult implements Parcelable {
	/**
	 * No total is stored, so a caller sums the counts, e.g. 2 high, 1 low and 5 normal give 8.
	 */
	int high_count;
	int low_count;
	int normal_count;
	/**
	 * Nothing relates these values to the counts or checks that low_value is at most high_value.
	 */
	double high_value;
	double low_value;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public int getHigh_count() {
		return high_count;
	}

	public void setHigh_count(int high_count) {
		this.high_count = high_count;
	}

	public int getLow_count() {
		return low_count;
	}

	public void setLow_count(int low_count) {
		this.low_count = low_count;
	}

	public int getNormal_count() {
		return normal_count;
	}

	public void setNormal_count(int normal_count) {
		this.normal_count = normal_count;
	}

	public double getHigh_value() {
		return high_value;
	}

	public void setHigh_value(double high_value) {
		this.high_value = high_value;
	}

	public double getLow_value() {
		return low_value;
	}

	public void setLow_value(double low_value) {
		this.low_value = low_value;
	}

}
