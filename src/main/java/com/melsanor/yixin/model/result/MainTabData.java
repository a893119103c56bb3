/*
 * Wraps a response as an ErrorResult status plus a Data payload; both are null until set, and
 * nothing ties one to the other.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class MainTabData implements Parcelable {
	ErrorResult ret_status;

	Data data;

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

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

}
