/*
 * Holds four float bounds that callers set and read back through plain accessors. Nothing checks
 * them against each other, so a low bound above its high bound is kept as given.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class Bgrange implements Parcelable {
	/**
	 * These fields are package-private, so classes in this package can bypass the accessors; an
	 * unset bound reads as 0.0.
	 */
	float beforelow;
	float afterlow;
	float afterhigh;
	float beforehigh;

	/**
	 * Returning 0 declares that the flattened contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public float getBeforelow() {
		return beforelow;
	}

	public void setBeforelow(float beforelow) {
		this.beforelow = beforelow;
	}

	public float getAfterlow() {
		return afterlow;
	}

	public void setAfterlow(float afterlow) {
		this.afterlow = afterlow;
	}

	public float getAfterhigh() {
		return afterhigh;
	}

	public void setAfterhigh(float afterhigh) {
		this.afterhigh = afterhigh;
	}

	public float getBeforehigh() {
		return beforehigh;
	}

	public void setBeforehigh(float beforehigh) {
		this.beforehigh = beforehigh;
	}

}
