/*
 * Replacement written for this project of xUtils 2 RequestParams, which no registry serves.
 * Holds the headers, content type and body entity of one request for HttpUtils.send.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private String contentType;
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** Name and value pairs, in the order added. */
	public List<String[]> getHeaders() {
		return headers;
	}

	public String getContentType() {
		return contentType;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
