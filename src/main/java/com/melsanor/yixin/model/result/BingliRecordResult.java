package com.melsanor.yixin.model.result;

import com.melsanor.yixin.model.Imgs;

import java.util.List;

/**
 * A medical record of /api/mediacal/: type indexes the record classes, type2 the complication
 * screenings (-1 none), num counts the records of that class; ranking and total describe the
 * user's whole list.
 */
public class BingliRecordResult {
	private int rid;
	private String rtime;
	private int type;
	private int type2;
	private int num;
	private String medicaladvice;
	private List<Imgs> imgs;
	private int ranking;
	private int total;

	public int getRid() {
		return rid;
	}

	public String getRtime() {
		return rtime;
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

	public String getMedicaladvice() {
		return medicaladvice;
	}

	public List<Imgs> getImgs() {
		return imgs;
	}

	public int getRanking() {
		return ranking;
	}

	public int getTotal() {
		return total;
	}
}
