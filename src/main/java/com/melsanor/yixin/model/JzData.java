/*
 * Holds one record of five int and seven string fields that can be passed between Android
 * components as a Parcel and cloned through Java serialization. writeToParcel and
 * CREATOR.createFromParcel work as a pair. The creator rebuilds an instance by reading values back
 * in exactly the order they were written, so the two must always change together. deepCopy sends
 * the whole object through an in-memory byte stream to get an independent instance.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@SuppressLint("ParcelCreator")
public class JzData implements Parcelable, Serializable {

	/**
	 * Explicit id used by Java serialization, including the round trip in deepCopy. Without it,
	 * the id would be computed from the class shape.
	 */
	private static final long serialVersionUID = 7991552226614088458L;
	/**
	 * Used by the Android runtime to rebuild instances from a parcel and to allocate typed arrays
	 * of them.
	 */
	public static final Parcelable.Creator<JzData> CREATOR = new Creator() {

		@Override
		public JzData[] newArray(int size) {
			return new JzData[size];
		}

		@Override
		public JzData createFromParcel(Parcel source) {
			// Reads follow the same sequence as writeToParcel: one int, five strings, three ints,
			// two strings, one int. Reordering either side would put values into the wrong fields
			// or read string data as an int.
			JzData mBook = new JzData();
			mBook.setStatus(source.readInt());
			mBook.setDoctor(source.readString());
			mBook.setAskid(source.readString());
			mBook.setHospital(source.readString());
			mBook.setContent(source.readString());
			mBook.setModify_time(source.readString());
			mBook.setPrice(source.readInt());
			mBook.setDruid(source.readInt());
			mBook.setAge(source.readInt());
			mBook.setRe_url(source.readString());
			mBook.setDoctor_head(source.readString());
			mBook.setLevel(source.readInt());
			return mBook;
		}
	};

	int status;
	String doctor;
	String askid;
	String hospital;
	String content;
	String modify_time;
	int price;
	int druid;
	int age;
	String re_url;
	String doctor_head;
	int level;

	/**
	 * Serializes this object into a byte array, then deserializes it into a new object. Every
	 * field is a primitive or an immutable String, so the copy shares no mutable state with the
	 * original. The result is typed as Object, so callers cast it to JzData. Any stream failure is
	 * thrown to the caller.
	 */
	public Object deepCopy() throws Exception {
		// 将对象写到流里
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(this);
		// 从流里读出来
		ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
		ObjectInputStream oi = new ObjectInputStream(bi);
		return (oi.readObject());
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors. Only ints and strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here defines the parcel layout that createFromParcel reads back. A field added
		// here must be added at the same position there.
		dest.writeInt(status);
		dest.writeString(doctor);
		dest.writeString(askid);
		dest.writeString(hospital);
		dest.writeString(content);
		dest.writeString(modify_time);
		dest.writeInt(price);
		dest.writeInt(druid);
		dest.writeInt(age);
		dest.writeString(re_url);
		dest.writeString(doctor_head);
		dest.writeInt(level);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getAskid() {
		return askid;
	}

	public void setAskid(String askid) {
		this.askid = askid;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getModify_time() {
		return modify_time;
	}

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getDruid() {
		return druid;
	}

	public void setDruid(int druid) {
		this.druid = druid;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getRe_url() {
		return re_url;
	}

	public void setRe_url(String re_url) {
		this.re_url = re_url;
	}

	public String getDoctor_head() {
		return doctor_head;
	}

	public void setDoctor_head(String doctor_head) {
		this.doctor_head = doctor_head;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
