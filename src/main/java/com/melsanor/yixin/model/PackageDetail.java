/*
 * Describes one package entry: an int id plus nine string fields for description, packaging,
 * quantities, insulin specification values, units and a display text. Every quantity is kept as a
 * string, so no arithmetic or unit conversion happens in this class. Getters and setters only
 * store and return values. toString prints every field. writeToParcel adds nothing to the
 * destination parcel.
 */
package com.melsanor.yixin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PackageDetail implements Parcelable {

	/**
	 * The only numeric field; it reads as 0 until set.
	 */
	private int dpid;
	private String dsc;
	private String pckg;
	private String package_quantities;
	/**
	 * Both insulin specification values are stored raw. Nothing here converts between them or
	 * checks them against the units.
	 */
	private String insulin_min_spec_cnv;
	private String insulin_packag_min_spec;
	/**
	 * Held separately from package_quantities. Nothing here keeps the two consistent.
	 */
	private String package_quantitiess_count;// 规格包装数量
	private String dose_unit;
	private String package_unit;
	/**
	 * Set directly by callers and never built from the other fields in this class.
	 */
	private String list_item_text;

	public PackageDetail() {
		super();
	}

	public String getList_item_text() {
		return list_item_text;
	}

	public void setList_item_text(String list_item_text) {
		this.list_item_text = list_item_text;
	}

	public int getDpid() {
		return dpid;
	}

	public void setDpid(int dpid) {
		this.dpid = dpid;
	}

	public String getDsc() {
		return dsc;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	public String getPckg() {
		return pckg;
	}

	public void setPckg(String pckg) {
		this.pckg = pckg;
	}

	public String getPackage_quantities() {
		return package_quantities;
	}

	public void setPackage_quantities(String package_quantities) {
		this.package_quantities = package_quantities;
	}

	public String getInsulin_min_spec_cnv() {
		return insulin_min_spec_cnv;
	}

	public void setInsulin_min_spec_cnv(String insulin_min_spec_cnv) {
		this.insulin_min_spec_cnv = insulin_min_spec_cnv;
	}

	public String getInsulin_packag_min_spec() {
		return insulin_packag_min_spec;
	}

	public void setInsulin_packag_min_spec(String insulin_packag_min_spec) {
		this.insulin_packag_min_spec = insulin_packag_min_spec;
	}

	public String getPackage_quantitiess_count() {
		return package_quantitiess_count;
	}

	public void setPackage_quantitiess_count(String package_quantitiess_count) {
		this.package_quantitiess_count = package_quantitiess_count;
	}

	public String getDose_unit() {
		return dose_unit;
	}

	public void setDose_unit(String dose_unit) {
		this.dose_unit = dose_unit;
	}

	public String getPackage_unit() {
		return package_unit;
	}

	public void setPackage_unit(String package_unit) {
		this.package_unit = package_unit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	@Override
	public String toString() {
		// Lists all ten fields in declaration order, with unset strings shown as "null" and an
		// unset dpid as 0.
		return "PackageDetail [dpid=" + dpid + ", dsc=" + dsc + ", pckg="
				+ pckg + ", package_quantities=" + package_quantities
				+ ", insulin_min_spec_cnv=" + insulin_min_spec_cnv
				+ ", insulin_packag_min_spec=" + insulin_packag_min_spec
				+ ", package_quantitiess_count=" + package_quantitiess_count
				+ ", dose_unit=" + dose_unit + ", package_unit=" + package_unit
				+ ", list_item_text=" + list_item_text + "]";
	}

}
