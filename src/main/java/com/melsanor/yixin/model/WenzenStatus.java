package com.melsanor.yixin.model;

/**
 * Read state of a consultation (askid): status 0 unread, 1 read.
 */
public class WenzenStatus {
	private String askid;
	private int status;

	public String getAskid() {
		return askid;
	}

	public void setAskid(String askid) {
		this.askid = askid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
