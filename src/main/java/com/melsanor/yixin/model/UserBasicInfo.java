/*
 * Collects the user's basic details from several registration screens in one mutable bean before
 * they are sent. Unset int fields stay 0, and unset text fields stay null. symptom, level,
 * institution and department have getters but no setters, so nothing here can change them from
 * those defaults.
 */
package com.melsanor.yixin.model;

/**
 * What the registration screens gather about the user before it is sent (kept in XXApp).
 * sex 0 male, 1 female, 2 not chosen; dmtype 4 not chosen; birthday_year 0 not chosen; bingshi
 * years of illness.
 */
public class UserBasicInfo {
	private String name;
	private String nickname;
	/**
	 * 0 is both the default and the code for male, so a fresh object reads as male until 1 or 2 is
	 * set.
	 */
	private int sex;
	private String birthday;
	/**
	 * Kept apart from the birthday text; 0 means no year was chosen, which is also the default.
	 */
	private int birthday_year;
	/**
	 * height and weight are text, not numbers, and are neither checked nor converted here.
	 */
	private String height;
	private String weight;
	private String address;
	/**
	 * 4 means not chosen, but a new object starts at 0, so 4 must be set to mark the type as
	 * unchosen.
	 */
	private int dmtype;
	/**
	 * bingshi counts whole years of illness as an int.
	 */
	private int bingshi;
	/**
	 * diagdate is text, separate from the bingshi count.
	 */
	private String diagdate;
	private String syndrome;
	private int controlmode;
	private int illstyle;
	private String symptom;
	private String familyhistory;
	/**
	 * level has only a getter, so it reads 0 unless it is filled in without the bean's methods.
	 */
	private int level;
	private String institution;
	private String department;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getBirthday_year() {
		return birthday_year;
	}

	public void setBirthday_year(int birthday_year) {
		this.birthday_year = birthday_year;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDmtype() {
		return dmtype;
	}

	public void setDmtype(int dmtype) {
		this.dmtype = dmtype;
	}

	public int getBingshi() {
		return bingshi;
	}

	public void setBingshi(int bingshi) {
		this.bingshi = bingshi;
	}

	public String getDiagdate() {
		return diagdate;
	}

	public void setDiagdate(String diagdate) {
		this.diagdate = diagdate;
	}

	public String getSyndrome() {
		return syndrome;
	}

	public void setSyndrome(String syndrome) {
		this.syndrome = syndrome;
	}

	public int getControlmode() {
		return controlmode;
	}

	public void setControlmode(int controlmode) {
		this.controlmode = controlmode;
	}

	public int getIllstyle() {
		return illstyle;
	}

	public void setIllstyle(int illstyle) {
		this.illstyle = illstyle;
	}

	public String getSymptom() {
		return symptom;
	}

	public String getFamilyhistory() {
		return familyhistory;
	}

	public void setFamilyhistory(String familyhistory) {
		this.familyhistory = familyhistory;
	}

	public int getLevel() {
		return level;
	}

	public String getInstitution() {
		return institution;
	}

	public String getDepartment() {
		return department;
	}
}
