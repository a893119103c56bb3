/*
 * Holds a status pair and a list of appointments. Compared with the free entries, each entry adds
 * address and a status text and lacks invite_code, chaoxian and desc.
 */
package com.melsanor.yixin.model;

import java.util.List;

public class AppointmentFreeUncomplete {

	public Status re_status;
	public List<UnDetailData> data;
	
	
	public class	Status{
		public String code;
		public String detail;	
	}
	public class UnDetailData{
		 public String activity_status;//活动状态 0：未开始，1：进行中，2结束了》已经过了开始时间
		 public String aid;//活动ID
		 public String date;//时间
		 public String address;//地址
		 public String status;//描述未完成，已完成，已取消
		 public String unit;//视网膜中心
		
	}
}
