/*
 * Pairs an ErrorResult status with a SettargetData payload, the same shape MainTabData uses with
 * Data; either reference may be null until its setter runs.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SettargetResult implements Parcelable {
	ErrorResult ret_status;

	SettargetData data;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public ErrorResult getRet_status() {
		return ret_status;
	}

	public void setRet_status(ErrorResult ret_status) {
		this.ret_status = ret_status;
	}

	public SettargetData getData() {
		return data;
	}

	public void setData(SettargetData data) {
		this.data = data;
	}

}
