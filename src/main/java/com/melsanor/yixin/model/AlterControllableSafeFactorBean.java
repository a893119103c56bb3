/*
 * Holds a response about controllable safety factors: a list of SafeDetail rows, one SafeData
 * record of lab values, and a status. As in the risk bean, all leaf values are Strings, and the
 * nested classes are inner, so each instance needs an enclosing bean.
 */
package com.melsanor.yixin.model;

import java.util.List;

/**
 * Same layout as the risk factor bean, with the status under re_status. Its State is a type of
 * its own and cannot stand in for the risk bean's State.
 */
public class AlterControllableSafeFactorBean {

	

	
	 /**
	  * Null until assigned; no initializer creates the list.
	  */
	 public List<SafeDetail> data;
	 public SafeData  user_data ;
	 public State re_status;
	 
	 
	 
	 /**
	  * Unlike FactorData in the risk bean, this record does not implement Serializable, so Java
	  * serialization of it fails as declared.
	  */
	 public class SafeData  {
			
		 /**
		  * Each of the fourteen fields is public and also has a getter and setter over the same
		  * storage.
		  */
		 public String ast; //转氨酶，
		 public String created_time;
		 public String egfr;
		 public String gpt ;// 转氨酶，
		 public String hgb ;// 血红蛋白
		 public String id  ;
		 public String modifytime;
		 public String scr ;// 肾功能，
		 public String user;
		 public String bil;//尿常规
		 public String bha;
		 public String ket;
		 public String leu;
		 public String ery;

		 

		 
		 
		 
		/**
		 * Prints all fourteen fields in declaration order.
		 */
		@Override
		public String toString() {
			return "SafeData [ast=" + ast + ", created_time=" + created_time
					+ ", egfr=" + egfr + ", gpt=" + gpt + ", hgb=" + hgb
					+ ", id=" + id + ", modifytime=" + modifytime + ", scr="
					+ scr + ", user=" + user + ", bil=" + bil + ", bha=" + bha
					+ ", ket=" + ket + ", leu=" + leu + ", ery=" + ery + "]";
		}

		public String getCreated_time() {
			return created_time;
		}

		public void setCreated_time(String created_time) {
			this.created_time = created_time;
		}

		public String getAst() {
			return ast;
		}

		public void setAst(String ast) {
			this.ast = ast;
		}

		public String getEgfr() {
			return egfr;
		}

		public void setEgfr(String egfr) {
			this.egfr = egfr;
		}

		public String getGpt() {
			return gpt;
		}

		public void setGpt(String gpt) {
			this.gpt = gpt;
		}

		public String getHgb() {
			return hgb;
		}

		public void setHgb(String hgb) {
			this.hgb = hgb;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		

		public String getModifytime() {
			return modifytime;
		}

		public void setModifytime(String modifytime) {
			this.modifytime = modifytime;
		}

		public String getScr() {
			return scr;
		}

		public void setScr(String scr) {
			this.scr = scr;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		

		public String getBil() {
			return bil;
		}

		public void setBil(String bil) {
			this.bil = bil;
		}

		public String getBha() {
			return bha;
		}

		public void setBha(String bha) {
			this.bha = bha;
		}

		public String getKet() {
			return ket;
		}

		public void setKet(String ket) {
			this.ket = ket;
		}

		public String getLeu() {
			return leu;
		}

		public void setLeu(String leu) {
			this.leu = leu;
		}

		public String getEry() {
			return ery;
		}

		public void setEry(String ery) {
			this.ery = ery;
		}
		 
		 	 
	 	 
	 }
	 /**
	  * Has the same five fields as RiskDetail but is a separate type, so a list of one cannot be
	  * assigned to a list of the other.
	  */
	 public class SafeDetail {
		 
		 public String content;//值
		 public String name;//名字
		 public String range;
		 public String show_name ;//上面提示
		 public String unit;//单位
	 }
	 public class State{
		 public String code;
		 public String detail;
	 }
}
