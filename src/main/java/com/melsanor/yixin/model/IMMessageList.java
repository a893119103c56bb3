package com.melsanor.yixin.model;

import java.util.List;

/**
 * The "data" of a chat history reply: its messages.
 */
public class IMMessageList {
	private List<IMMessage> msg;

	public List<IMMessage> getMsg() {
		return msg;
	}
}
