package com.melsanor.yixin.model;

import java.util.List;

/**
 * The "data" text of /ask/privatechatlist/.
 */
public class SiliaoModelList {
	private List<SiliaoModel> list;

	public List<SiliaoModel> getList() {
		return list;
	}
}
