package com.melsanor.yixin.model.result;

import java.util.List;

/**
 * One day of the glucose table: rtime and the eight slot values (0 = none).
 */
public class XueTangResult {
	private String rtime;
	private List<Double> bgvalues;

	public String getRtime() {
		return rtime;
	}

	public List<Double> getBgvalues() {
		return bgvalues;
	}
}
