package com.melsanor.yixin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a medical record: its url (relative to the media host) and its picture type.
 */
public class Imgs implements Parcelable {
	private String url;
	private int type;

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<Imgs> CREATOR = new Parcelable.Creator<Imgs>() {
		@Override
		public Imgs createFromParcel(Parcel source) {
			Imgs imgs = new Imgs();
			imgs.url = source.readString();
			imgs.type = source.readInt();
			return imgs;
		}

		@Override
		public Imgs[] newArray(int size) {
			return new Imgs[size];
		}
	};
}
