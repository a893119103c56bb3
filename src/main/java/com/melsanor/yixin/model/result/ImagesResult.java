package com.melsanor.yixin.model.result;

/**
 * A picture of a community post.
 */
public class ImagesResult {
	private String iurl;

	public String getIurl() {
		return iurl;
	}
}
