package com.melsanor.yixin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medical record offered to a question (/api/medical/list/): type indexes the record classes,
 * type2 the complication screenings (-1 none), num counts the records of that class.
 */
public class BingliData implements Parcelable {
	private int rid;
	private int type;
	private int type2;
	private int num;
	private String rtime;

	public int getRid() {
		return rid;
	}

	public int getType() {
		return type;
	}

	public int getType2() {
		return type2;
	}

	public int getNum() {
		return num;
	}

	public String getRtime() {
		return rtime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rid);
		dest.writeInt(type);
		dest.writeInt(type2);
		dest.writeInt(num);
		dest.writeString(rtime);
	}

	public static final Parcelable.Creator<BingliData> CREATOR = new Parcelable.Creator<BingliData>() {
		@Override
		public BingliData createFromParcel(Parcel source) {
			BingliData data = new BingliData();
			data.rid = source.readInt();
			data.type = source.readInt();
			data.type2 = source.readInt();
			data.num = source.readInt();
			data.rtime = source.readString();
			return data;
		}

		@Override
		public BingliData[] newArray(int size) {
			return new BingliData[size];
		}
	};
}
