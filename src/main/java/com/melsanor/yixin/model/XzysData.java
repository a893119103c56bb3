/*
 * Holds a payment record per its field comments: pay type, service item, amount, related id,
 * doctor id and name, hospital, user id, balance after payment and pay time. It travels between
 * Android components as a Parcel. writeToParcel writes the ten fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order into a fresh instance. The two must
 * change together or values land in the wrong fields.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class XzysData implements Parcelable {
	/**
	 * Used by the Android runtime to rebuild instances from a parcel and to allocate XzysData
	 * arrays.
	 */
	public static final Parcelable.Creator<XzysData> CREATOR = new Creator() {

		@Override
		public XzysData[] newArray(int size) {
			return new XzysData[size];
		}

		@Override
		public XzysData createFromParcel(Parcel source) {
			// Sequence read is int, int, string, string, int, string, string, int, string, string,
			// exactly mirroring writeToParcel. Reading uid as a string, for instance, would
			// misalign every later field.
			XzysData mBook = new XzysData();
			mBook.setType(source.readInt());
			mBook.setService_type(source.readInt());
			mBook.setPay_number(source.readString());
			mBook.setAskid(source.readString());
			mBook.setDoctor_id(source.readInt());
			mBook.setHospital(source.readString());
			mBook.setDoctor_name(source.readString());
			mBook.setUid(source.readInt());
			mBook.setBalance(source.readString());
			mBook.setPay_time(source.readString());
			return mBook;
		}
	};

	int type;// 支付类型
	int service_type;// 问诊项目
	/**
	 * The amount is stored as text, so this class does no rounding or arithmetic on it; consumers
	 * must parse it.
	 */
	String pay_number;// 支付金额
	String askid;// 相关id
	int doctor_id;
	String hospital;
	String doctor_name;
	int uid;
	/**
	 * Also stored as text, like pay_number.
	 */
	String balance;// 支付后账户余额
	String pay_time;

	@Override
	public int describeContents() {
		// Zero because the parcel holds only ints and strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order defines the parcel layout that createFromParcel reads back.
		dest.writeInt(type);
		dest.writeInt(service_type);
		dest.writeString(pay_number);
		dest.writeString(askid);
		dest.writeInt(doctor_id);
		dest.writeString(hospital);
		dest.writeString(doctor_name);
		dest.writeInt(uid);
		dest.writeString(balance);
		dest.writeString(pay_time);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getService_type() {
		return service_type;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public String getPay_number() {
		return pay_number;
	}

	public void setPay_number(String pay_number) {
		this.pay_number = pay_number;
	}

	public String getAskid() {
		return askid;
	}

	public void setAskid(String askid) {
		this.askid = askid;
	}

	public int getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

}
