/*
 * Holds one list entry: display name, generic name, English and trade names, producer, an int mind
 * and a package list, with plain accessors and a field-by-field toString. SortAdapter displays
 * name, producer and desc_package, and both SortAdapter and PinyinComparator order and group
 * entries by generic_name.
 */
package com.example.sortlistview;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsanor.yixin.model.PackageDetail;

import java.util.List;

public class SortModel implements Parcelable {
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
	}
	private String name;
	/**
	 * Must be non-null for PinyinComparator's equals calls and non-empty for SortAdapter's
	 * charAt(0) lookups.
	 */
	private String generic_name;
	/**
	 * 英文名称
	 */
	private String en_name;
	/**
	 * 商品名称
	 */
	private String trade_name;
	private String producer;
	private int mind;
	/**
	 * 包装对象数组
	 */
	private List<PackageDetail> desc_package;
	
	public SortModel() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PackageDetail> getDesc_package() {
		return desc_package;
	}

	public void setDesc_package(List<PackageDetail> desc_package) {
		this.desc_package = desc_package;
	}

	public String getGeneric_name() {
		return generic_name;
	}
	public void setGeneric_name(String generic_name) {
		this.generic_name = generic_name;
	}
	
	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getTrade_name() {
		return trade_name;
	}

	public void setTrade_name(String trade_name) {
		this.trade_name = trade_name;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public int getMind() {
		return mind;
	}

	public void setMind(int mind) {
		this.mind = mind;
	}

	/**
	 * Stores each argument as given; the list is not copied, so later changes made by the caller
	 * show through this model.
	 */
	public SortModel(String name, String generic_name, String en_name,
			String trade_name, String producer, int mind,
			List<PackageDetail> desc_package) {
		super();
		this.name = name;
		this.generic_name = generic_name;
		this.en_name = en_name;
		this.trade_name = trade_name;
		this.producer = producer;
		this.mind = mind;
		this.desc_package = desc_package;
	}

	@Override
	public String toString() {
		return "SortModel [name=" + name + ", generic_name=" + generic_name
				+ ", en_name=" + en_name + ", trade_name=" + trade_name
				+ ", producer=" + producer + ", mind=" + mind
				+ ", desc_package=" + desc_package + "]";
	}

}
