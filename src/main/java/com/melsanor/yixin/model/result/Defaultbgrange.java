/*
 * Holds the same four float bounds as Bgrange, but as a separate type, so the two can't be
 * assigned to each other even though their fields match.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class Defaultbgrange implements Parcelable {
	/**
	 * Package-private and unchecked; an unset bound reads as 0.0.
	 */
	float beforelow;
	float afterlow;
	float afterhigh;
	float beforehigh;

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
