/*
 * Replacement written for this project of xUtils 2 RequestCallBack, which no registry serves.
 * HttpUtils calls these on the main thread: onStart before the request goes out, then
 * onSuccess or onFailure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
