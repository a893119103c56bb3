/*
 * Wraps a list of Bodyzb entries as a Parcelable. The getter returns the stored list itself, so
 * changes made through it reach this object.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class BodyData implements Parcelable{

	 ArrayList<Bodyzb> dataBodyzbs;
	
	/**
	 * Returning 0 declares no special contents, such as file descriptors, in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}

	public ArrayList<Bodyzb> getDataBodyzbs() {
		return dataBodyzbs;
	}

	public void setDataBodyzbs(ArrayList<Bodyzb> dataBodyzbs) {
		this.dataBodyzbs = dataBodyzbs;
	}

}
