/*
 * Holds the doctor fields of a push, read only through getters; uid is a number while questionid
 * is kept as text.
 */
package com.melsanor.yixin.model;

/**
 * The doctor of a push (PushModel.doctorinfo).
 */
public class Doctorinfo {
	private String name;
	private String hospital;
	private String head;
	private int uid;
	private String questionid;

	public String getName() {
		return name;
	}

	public String getHospital() {
		return hospital;
	}

	public String getHead() {
		return head;
	}

	public int getUid() {
		return uid;
	}

	public String getQuestionid() {
		return questionid;
	}
}
