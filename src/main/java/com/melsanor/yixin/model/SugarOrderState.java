/*
 * Models a response made of a status, with code and detail, and one order whose twenty fields are
 * all strings, including fee, status and payment-gateway result codes. It has no methods; values
 * are written and read directly through public fields.
 */
package com.melsanor.yixin.model;

public class SugarOrderState {

	public Status ret_status;

	public SugarOrderDetail order;

	/**
	 * A non-static inner class, so creating it with new requires an enclosing SugarOrderState
	 * instance.
	 */
	public class SugarOrderDetail {
		public String comment;
		public String creation_time;
		public String modification_time;
		public String wx_result_code;
		public String wx_err_code;
		public String order_status;
		public String total_fee;
		public String transaction_id;
		public String appid;
		public String start_time;
		public String wx_return_code;
		public String wx_err_code_des;
		public String uid;
		public String prepay_id;
		public String original_source;
		public String mch_id;
		public String trade_no;
		public String wx_return_msg;
		public String product_id;
		public String order_status_desc;

	}

	public class Status {
		public String code;
		public String detail;
	}
}
