/*
 * Billing stand-in written for this project for the WeChat WXAPIFactory of the old SDK packages,
 * which no registry serves. The API it makes pays nothing: sendReq only keeps the request, there
 * is no WeChat client to hand it to, and nothing reports a payment. Whether an order is paid is
 * for the app's server to say. Tests read the kept request with lastPayReqForTests().
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static PayReq lastPayReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				lastPayReq = req;
				return false;
			}
		};
	}

	/** For tests only: the last pay request sent through any API made here, or null. */
	public static PayReq lastPayReqForTests() {
		return lastPayReq;
	}
}
