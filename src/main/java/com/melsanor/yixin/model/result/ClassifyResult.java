/*
 * Pairs a name with a list of SubDrugName entries and prints both in toString.
 */
package com.melsanor.yixin.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassifyResult implements Parcelable {
	/**
	 * setSubtype keeps the caller's list, not a copy, so later changes to that list show through
	 * getSubtype.
	 */
	private List<SubDrugName> subtype;

	private String name;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SubDrugName> getSubtype() {
		return subtype;
	}

	public void setSubtype(List<SubDrugName> subtype) {
		this.subtype = subtype;
	}

	/**
	 * A null list or name is printed as the text null.
	 */
	@Override
	public String toString() {
		return "ClassifyResult [subtype=" + subtype + ", name=" + name + "]";
	}

}
