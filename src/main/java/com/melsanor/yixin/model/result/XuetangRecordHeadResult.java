/*
 * Holds the ranking header of the glucose record with float target limits, which XXApp's float
 * setters turn into the decimal doubles they were written as.
 */
package com.melsanor.yixin.model.result;

/**
 * Glucose ranking (ranking percent, level 0-3) and target range.
 */
public class XuetangRecordHeadResult {
	private int ranking;
	private int level;
	private float low_value;
	private float high_value;

	public int getRanking() {
		return ranking;
	}

	public int getLevel() {
		return level;
	}

	public float getLow_value() {
		return low_value;
	}

	public float getHigh_value() {
		return high_value;
	}
}
