package com.melsanor.yixin.model;

/**
 * Reply of a picture upload: the relative url of the stored file.
 */
public class JsonMsg {
	private String url;

	public String getUrl() {
		return url;
	}
}
