/*
 * Pairs an ErrorResult status with a BodyData payload as a Parcelable. Both fields are
 * package-private, reached through plain getters and setters, and null until set.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.melsanor.yixin.model.result.ErrorResult;

@SuppressLint("ParcelCreator")
public class BodyDataAll implements Parcelable {
	ErrorResult re_status;
	BodyData data;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {

	}

	public ErrorResult getRe_status() {
		return re_status;
	}

	public void setRe_status(ErrorResult re_status) {
		this.re_status = re_status;
	}

	public BodyData getData() {
		return data;
	}

	public void setData(BodyData data) {
		this.data = data;
	}

}
