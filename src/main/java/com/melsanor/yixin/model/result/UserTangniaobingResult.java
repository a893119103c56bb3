/*
 * Carries the user's diabetes record as read-only fields: bmi is the only double; dbp, sbp, ghb
 * and the coded dmtype, controlmode and illstyle are ints; diagdate is text. The reader must split
 * the ';'-joined strings to get single entries.
 */
package com.melsanor.yixin.model.result;

/**
 * Reply of /api/userdm/: the diabetes record. syndrome and familyhistory are ";"-joined.
 */
public class UserTangniaobingResult {
	private double bmi;
	private int dbp;
	private int sbp;
	private int ghb;
	private String syndrome;
	private String familyhistory;
	private int dmtype;
	private int controlmode;
	private int illstyle;
	private String diagdate;

	public double getBmi() {
		return bmi;
	}

	public int getDbp() {
		return dbp;
	}

	public int getSbp() {
		return sbp;
	}

	public int getGhb() {
		return ghb;
	}

	public String getSyndrome() {
		return syndrome;
	}

	public String getFamilyhistory() {
		return familyhistory;
	}

	public int getDmtype() {
		return dmtype;
	}

	public int getControlmode() {
		return controlmode;
	}

	public int getIllstyle() {
		return illstyle;
	}

	public String getDiagdate() {
		return diagdate;
	}
}
