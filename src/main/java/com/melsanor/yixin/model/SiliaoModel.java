package com.melsanor.yixin.model;

/**
 * One row of /ask/privatechatlist/: the peer (doctor_id 99 is the official account, user_type 0
 * a patient), the last message and its time.
 */
public class SiliaoModel {
	private int user_type;
	private int doctor_id;
	private String doctor_name;
	private String message;
	private String lasttime;
	private String head;
	private boolean is_expried;

	public int getUser_type() {
		return user_type;
	}

	public int getDoctor_id() {
		return doctor_id;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getMessage() {
		return message;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getHead() {
		return head;
	}

	public boolean isIs_expried() {
		return is_expried;
	}
}
