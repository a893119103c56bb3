/*
 * Carries one body index between screens as a Parcelable. writeToParcel writes tag and then title,
 * and CREATOR reads them back in that same order, so the two must change together.
 */
package com.melsanor.yixin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A body index a question can ask about (/ask/getindicator/): its tag, sent in "tags", and title.
 */
public class Bodyzb implements Parcelable {
	private int tag;
	private String title;

	public int getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in createFromParcel must follow this write order, tag first.
		dest.writeInt(tag);
		dest.writeString(title);
	}

	/**
	 * CREATOR assigns the private fields directly because the class has no setters.
	 */
	public static final Parcelable.Creator<Bodyzb> CREATOR = new Parcelable.Creator<Bodyzb>() {
		@Override
		public Bodyzb createFromParcel(Parcel source) {
			Bodyzb bodyzb = new Bodyzb();
			bodyzb.tag = source.readInt();
			bodyzb.title = source.readString();
			return bodyzb;
		}

		@Override
		public Bodyzb[] newArray(int size) {
			return new Bodyzb[size];
		}
	};
}
