package com.melsanor.yixin.model;

/**
 * What is left of a medicine: percent (a number as text) and a sentence to show.
 */
public class ResidualDose {
	private String percent;
	private String text;

	public String getPercent() {
		return percent;
	}

	public String getText() {
		return text;
	}
}
