package com.melsanor.yixin.model;

/**
 * A stored friend request: the owner uid, the request msgId and content, the JSON of a MyFriend.
 */
public class Myfriend2 {
	private int uid;
	private String msgId;
	private String content;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
