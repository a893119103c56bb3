/*
 * Plain stand-in written for this project for the WeChat IWXAPI of the old SDK packages, which
 * no registry serves. The members PayActivity calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
