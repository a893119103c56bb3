/*
 * Plain stand-in written for this project for the WeChat pay PayReq of the old SDK packages,
 * which no registry serves. The fields of one pay request, as PayActivity fills them.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
