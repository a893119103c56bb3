package com.melsanor.yixin.model;

/**
 * A post kept in "my collection": uid of the owner, sid of the post and content, the JSON of its
 * TangYouQuanResult.
 */
public class Collect {
	private int uid;
	private int sid;
	private String content;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
