/*
 * Holds a person's basic profile as described by its field comments: age, diabetes type, sex,
 * diagnosis time, smoking, drinking, family history and labour intensity. Setters store values as
 * given and do no range checks. Int fields default to zero and the reference fields to null until
 * set. writeToParcel adds nothing to the parcel.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressLint("ParcelCreator")
public class NewBasicInfo implements Parcelable {

	// 年龄
	String age;
	// 糖尿病类型
	int dm_type;
	// 性别
	int sex;
	// 诊断时间
	int diagdate;
	// 吸烟
	int smoking;
	// 喝酒
	int drinking;
	// 家族病史
	List<Integer> familyhistory;
	// 劳动强度
	int labourintensity;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getDm_type() {
		return dm_type;
	}

	public void setDm_type(int dm_type) {
		this.dm_type = dm_type;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getDiagdate() {
		return diagdate;
	}

	public void setDiagdate(int diagdate) {
		this.diagdate = diagdate;
	}

	public int getSmoking() {
		return smoking;
	}

	public void setSmoking(int smoking) {
		this.smoking = smoking;
	}

	public int getDrinking() {
		return drinking;
	}

	public void setDrinking(int drinking) {
		this.drinking = drinking;
	}

	public List<Integer> getFamilyhistory() {
		return familyhistory;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through
	 * getFamilyhistory.
	 */
	public void setFamilyhistory(List<Integer> familyhistory) {
		this.familyhistory = familyhistory;
	}

	public int getLabourintensity() {
		return labourintensity;
	}

	public void setLabourintensity(int labourintensity) {
		this.labourintensity = labourintensity;
	}

}
