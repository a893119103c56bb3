package com.melsanor.yixin.model;

/**
 * Read state of a one-to-one chat between jid (own) and toJid (peer): status 0 unread, 1 read.
 */
public class SiliaoStatus {
	private String jid;
	private String toJid;
	private int status;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
