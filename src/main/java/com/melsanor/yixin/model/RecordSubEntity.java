package com.melsanor.yixin.model;

/**
 * The content of a record-card message (fastjson, through the setters); picUrl is the JSON text
 * of the picture URLs.
 */
public class RecordSubEntity {
	private String picUrl;
	private String rtime;
	private String medicaladvice;
	private String fenlei_text;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getRtime() {
		return rtime;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public String getMedicaladvice() {
		return medicaladvice;
	}

	public void setMedicaladvice(String medicaladvice) {
		this.medicaladvice = medicaladvice;
	}

	public String getFenlei_text() {
		return fenlei_text;
	}

	public void setFenlei_text(String fenlei_text) {
		this.fenlei_text = fenlei_text;
	}
}
