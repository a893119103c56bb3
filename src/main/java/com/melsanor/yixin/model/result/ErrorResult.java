package com.melsanor.yixin.model.result;

/**
 * A reply status (ret_status / re_status) or an error reply: code and detail.
 */
public class ErrorResult {
	private int code;
	private String detail;

	public int getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}
}
