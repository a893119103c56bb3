/*
 * Holds the verification reply: the message id and the code, both kept as text.
 */
package com.melsanor.yixin.model;

/**
 * Reply of /api/sms/verifycode/.
 */
public class TestSms {
	private String msgid;
	private String verifycode;

	public String getMsgid() {
		return msgid;
	}

	public String getVerifycode() {
		return verifycode;
	}
}
