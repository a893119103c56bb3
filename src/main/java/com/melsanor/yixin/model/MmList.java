/*
 * Groups an Mm value, a ResidualDose value and two text fields, precautions and effect, behind
 * plain getters and setters. toString prints all four. The class declares Parcelable, but its
 * writeToParcel adds nothing to the destination parcel.
 */
package com.melsanor.yixin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MmList implements Parcelable {

	private Mm mm;
	private String precautions;
	private String effect;
	private ResidualDose residual_dose;

	public MmList() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public Mm getMm() {
		return mm;
	}

	public void setMm(Mm mm) {
		this.mm = mm;
	}

	public String getPrecautions() {
		return precautions;
	}

	public void setPrecautions(String precautions) {
		this.precautions = precautions;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public ResidualDose getResidual_dose() {
		return residual_dose;
	}

	public void setResidual_dose(ResidualDose residual_dose) {
		this.residual_dose = residual_dose;
	}

	@Override
	public String toString() {
		// Nested objects are printed through their own toString. Fields that were never set print
		// as "null".
		return "MmList [mm=" + mm + ", precautions=" + precautions
				+ ", effect=" + effect + ", residual_dose=" + residual_dose
				+ "]";
	}

}
