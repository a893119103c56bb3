/*
 * Holds a status pair and a list of free appointment activities. Every field is a String,
 * including activity_status and chaoxian, so checks compare text such as "1".
 */
package com.melsanor.yixin.model;

import java.util.List;

public class AppointmentFree {

	public Status re_status;
	public List<DetailData> data;
	
	
	public class	Status{
		public String code;
		public String detail;	
	}
	public class DetailData{
		 public String activity_status;//活动状态 0：未开始，1：进行中，2结束了》已经过了开始时间
		 public String aid;//活动ID
		 public String chaoxian;//超限次数
		 public String date;//时间
		 public String desc;//描述，状态
		 public String invite_code;//邀请码
		 public String unit;//视网膜中心
	}
}
