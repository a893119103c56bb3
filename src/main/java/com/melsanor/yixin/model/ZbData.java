/*
 * Holds two strings, result_pic and re_url, with plain getters and setters. Both are null until
 * set. writeToParcel adds nothing to the destination parcel.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class ZbData implements Parcelable {
	String result_pic;
	String re_url;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public String getResult_pic() {
		return result_pic;
	}

	public void setResult_pic(String result_pic) {
		this.result_pic = result_pic;
	}

	public String getRe_url() {
		return re_url;
	}

	public void setRe_url(String re_url) {
		this.re_url = re_url;
	}

}
