package com.melsanor.yixin.model;

import java.util.List;

/**
 * The "data" text of /ask/askhistory/.
 */
public class JzDataList {
	private List<JzData> list;

	public List<JzData> getList() {
		return list;
	}
}
