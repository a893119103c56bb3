/*
 * Carries one record: a time string, an int and a float value, three int fields named red, green
 * and blue, and two four-bound range objects. One of those range objects is a Bgrange and the
 * other a Defaultbgrange.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

public class Data implements Parcelable {
	/**
	 * Kept as the raw string; nothing here parses it or checks its format.
	 */
	String rtime;
	int bgtiming;
	float bgvalue;
	/**
	 * Ints default to 0, so an unset red, green or blue can't be told from a real 0.
	 */
	int red;
	int green;
	int blue;
	/**
	 * Both range references stay null until their setters run, so callers must check them before
	 * reading bounds.
	 */
	Bgrange bgrange;
	Defaultbgrange defaultbgrange;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public String getRtime() {
		return rtime;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public int getBgtiming() {
		return bgtiming;
	}

	public void setBgtiming(int bgtiming) {
		this.bgtiming = bgtiming;
	}

	public float getBgvalue() {
		return bgvalue;
	}

	public void setBgvalue(float bgvalue) {
		this.bgvalue = bgvalue;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public Bgrange getBgrange() {
		return bgrange;
	}

	public void setBgrange(Bgrange bgrange) {
		this.bgrange = bgrange;
	}

	public Defaultbgrange getDefaultbgrange() {
		return defaultbgrange;
	}

	public void setDefaultbgrange(Defaultbgrange defaultbgrange) {
		this.defaultbgrange = defaultbgrange;
	}

}
