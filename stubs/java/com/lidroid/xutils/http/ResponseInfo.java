/*
 * Replacement written for this project of xUtils 2 ResponseInfo, which no registry serves.
 * Carries the body of a successful answer in result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
