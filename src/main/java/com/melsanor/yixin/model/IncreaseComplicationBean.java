/*
 * Holds a status pair and a list of complication entries, each an item_id and a content string.
 */
package com.melsanor.yixin.model;

import java.util.List;

public class IncreaseComplicationBean {

	public Status re_status;
	
	

 public List<ComplicationDetail> data;
	
	public class	Status{
		public String code;
		public String detail;
		
	}
	public class ComplicationDetail{
		public String item_id;
		public String content;
		
		
	}	
}
