/*
 * Holds a status pair and a list of paid appointment entries, which add accountpoints and price to
 * the fields of the free entry.
 */
package com.melsanor.yixin.model;

import java.util.List;

public class AppointmentPay {

	public Status re_status;
	public List<DetailDataPay> data;
	
	
	public class	Status{
		public String code;
		public String detail;	
	}
	public class DetailDataPay{
		 public String activity_status;//活动状态 0：未开始，1：进行中，2结束了
		 public String aid;//活动ID
		 public String chaoxian;//超限次数
		 public String date;//时间
		 public String desc;//描述，状态
		 public String invite_code;//邀请码
		 public String unit;//视网膜中心
		 public String  accountpoints;//本人余额积分
		 public String price;//原价
		 
		/**
		 * Prints all nine fields. Because accountpoints and price are text, they must be parsed
		 * before any arithmetic, such as comparing balance with price.
		 */
		@Override
		public String toString() {
			return "DetailDataPay [activity_status=" + activity_status
					+ ", aid=" + aid + ", date=" + date + ", unit=" + unit
					+ ", accountpoints=" + accountpoints + ", price=" + price
					+ ", chaoxian=" + chaoxian + ", invite_code=" + invite_code
					+ ", desc=" + desc + "]";
		}
		
		 
		 
	}
}
