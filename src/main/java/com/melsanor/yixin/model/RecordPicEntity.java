package com.melsanor.yixin.model;

/**
 * A picture of a record (RecordEntity.imgs); fastjson sets it through the setter.
 */
public class RecordPicEntity {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
