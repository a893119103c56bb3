/*
 * Carries one push message: an int type, message and question id strings, a Doctorinfo and a
 * Questioninfo object, and a tips text. Getters and setters store and return values without
 * validation. writeToParcel adds nothing to the destination parcel.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class PushModel implements Parcelable {

	/**
	 * Defaults to 0 until set. Nothing in this class reads or branches on the value.
	 */
	int pushtype;
	String messageid;
	String questionid;
	/**
	 * Both nested objects are stored by reference, so changes made through a getter's result
	 * affect this instance.
	 */
	Doctorinfo doctorinfo;
	Questioninfo questioninfo;
	String tips;

	public PushModel() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public int getPushtype() {
		return pushtype;
	}

	public void setPushtype(int pushtype) {
		this.pushtype = pushtype;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getQuestionid() {
		return questionid;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}

	public Doctorinfo getDoctorinfo() {
		return doctorinfo;
	}

	public void setDoctorinfo(Doctorinfo doctorinfo) {
		this.doctorinfo = doctorinfo;
	}

	public Questioninfo getQuestioninfo() {
		return questioninfo;
	}

	public void setQuestioninfo(Questioninfo questioninfo) {
		this.questioninfo = questioninfo;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

}
