/*
 * Replacement written for this project of xUtils 2 HttpRequest, which no registry serves.
 * Only the nested HttpMethod enum, with the methods the app sends, is kept.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}

	private HttpRequest() {
	}
}
