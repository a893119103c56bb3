/*
 * Models a response with a status and a list of products, each holding type, id, points and money
 * as strings, all exposed as public fields.
 */
package com.melsanor.yixin.model;

import java.util.List;

public class SugarProductBean {

	public Status ret_status;

	public List<ProductDetail> data;

	public class ProductDetail {
		public String type;
		public String product_id;
		public String points;
		public String money;
	}

	public class Status {
		public String code;
		public String detail;
	}

}
