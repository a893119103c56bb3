/*
 * Holds seven fields, two ints and five strings, that can be passed between Android components as
 * a Parcel. writeToParcel fixes the byte layout, and CREATOR.createFromParcel reads it back field
 * by field in the same order. Changing either side without the other shifts values into the wrong
 * fields. Apart from that pair, the class only stores and returns values.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class WenzenModel implements Parcelable {

	/**
	 * Typed creator used by the Android runtime to rebuild instances from a parcel and to allocate
	 * WenzenModel arrays.
	 */
	public static final Parcelable.Creator<WenzenModel> CREATOR = new Creator<WenzenModel>() {

		@Override
		public WenzenModel[] newArray(int size) {
			return new WenzenModel[size];
		}

		@Override
		public WenzenModel createFromParcel(Parcel source) {
			// Reads one int, five strings and one int, matching writeToParcel. Swapping, for
			// example, result_pic and re_url here would silently exchange their values after a
			// round trip.
			WenzenModel mBook = new WenzenModel();
			mBook.setAdd_status(source.readInt());
			mBook.setContent(source.readString());
			mBook.setResult_pic(source.readString());
			mBook.setRe_url(source.readString());
			mBook.setAskid(source.readString());
			mBook.setDoctor_head(source.readString());
			mBook.setPrice(source.readInt());
			return mBook;
		}
	};

	/**
	 * Defaults to 0 until set. This class does not interpret it.
	 */
	int add_status;
	String content;
	String result_pic;
	String re_url;
	String askid;
	String doctor_head;
	int price;

	@Override
	public int describeContents() {
		// Zero because only ints and strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the contract createFromParcel depends on. A new field must
		// be added at the same position in both.
		dest.writeInt(add_status);
		dest.writeString(content);
		dest.writeString(result_pic);
		dest.writeString(re_url);
		dest.writeString(askid);
		dest.writeString(doctor_head);
		dest.writeInt(price);
	}

	public int getAdd_status() {
		return add_status;
	}

	public void setAdd_status(int add_status) {
		this.add_status = add_status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getAskid() {
		return askid;
	}

	public void setAskid(String askid) {
		this.askid = askid;
	}

	public String getDoctor_head() {
		return doctor_head;
	}

	public void setDoctor_head(String doctor_head) {
		this.doctor_head = doctor_head;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

}
