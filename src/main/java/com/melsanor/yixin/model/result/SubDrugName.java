package com.melsanor.yixin.model.result;

/**
 * A drug class of a category (ClassifyResult.subtype).
 */
public class SubDrugName {
	private String name;
	private int type_id;

	public String getName() {
		return name;
	}

	public int getType_id() {
		return type_id;
	}
}
