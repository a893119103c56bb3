/*
 * Holds a response about controllable risk factors: a list of detail rows, one record of the
 * user's measurements, and a status made of code and detail. All leaf values are Strings, so
 * numeric readings arrive as text and must be parsed before use. The nested classes are inner
 * rather than static, so code outside this class needs an enclosing bean instance to create one.
 */
package com.melsanor.yixin.model;

import java.io.Serializable;
import java.util.List;

public class AlterControllableRiskFactorBean {

	
	
	
 /**
  * Null until assigned, since no initializer creates the list.
  */
 public List<RiskDetail> data;
 /**
  * Single measurement record; null until assigned.
  */
 public FactorData  user_data ;
 public State re_status;
 
 //血压血糖信息
 public class FactorData  implements Serializable{
		
	 /**
	  * Every field is public and also has a getter and setter over the same storage, so either
	  * route reads the same value. This class implements Serializable; the outer bean does not.
	  */
	 public String chol;
	 public String created_time;
	 public String dbp;//血压低压
	 public String ga; //2.生化检查，糖化血红蛋白
	 public String gap;//1.生化检查，餐后血糖
	 public String glu;//0.血糖
	 public String hdl;
	 public String heart_rate;//心率
	 public String height;//身高
	 
	 public String id;
	 public String ldl;//5.生化检查 低密度脂蛋白
	 public String  mau;//8.糖尿病肾病风险评估,尿微量白蛋白
	 public String modifytime;
	 public String  pro;//7.尿常规，尿蛋白
	 public String  sbp;//高压
	 
	 public String tg;
	 public String  user;
	 public String weight;

	/**
	 * Prints all eighteen fields, ordered differently from their declarations, starting with
	 * "FactorData [created_time=", which makes it usable for logging every measurement at once.
	 */
	@Override
	public String toString() {
		return "FactorData [created_time=" + created_time + ", dbp=" + dbp
				+ ", heart_rate=" + heart_rate + ", height=" + height + ", id="
				+ id + ", modifytime=" + modifytime + ", sbp=" + sbp
				+ ", user=" + user + ", weight=" + weight + ", glu=" + glu
				+ ", gap=" + gap + ", ga=" + ga + ", chol=" + chol + ", tg="
				+ tg + ", ldl=" + ldl + ", hdl=" + hdl + ", mau=" + mau
				+ ", pro=" + pro + "]";
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getDbp() {
		return dbp;
	}

	public void setDbp(String dbp) {
		this.dbp = dbp;
	}

	public String getHeart_rate() {
		return heart_rate;
	}

	public void setHeart_rate(String heart_rate) {
		this.heart_rate = heart_rate;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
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

	public String getSbp() {
		return sbp;
	}

	public void setSbp(String sbp) {
		this.sbp = sbp;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getGlu() {
		return glu;
	}

	public void setGlu(String glu) {
		this.glu = glu;
	}

	public String getGap() {
		return gap;
	}

	public void setGap(String gap) {
		this.gap = gap;
	}

	public String getGa() {
		return ga;
	}

	public void setGa(String ga) {
		this.ga = ga;
	}

	public String getChol() {
		return chol;
	}

	public void setChol(String chol) {
		this.chol = chol;
	}

	public String getTg() {
		return tg;
	}

	public void setTg(String tg) {
		this.tg = tg;
	}

	public String getLdl() {
		return ldl;
	}

	public void setLdl(String ldl) {
		this.ldl = ldl;
	}

	public String getHdl() {
		return hdl;
	}

	public void setHdl(String hdl) {
		this.hdl = hdl;
	}

	public String getMau() {
		return mau;
	}

	public void setMau(String mau) {
		this.mau = mau;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}
	 	 
 	 
 }
 /**
  * One display row of five text fields; range and unit are free text, so any bounds check has to
  * parse them.
  */
 public class RiskDetail{
	 
	 public String content;//值
	 public String name;//名字
	 public String range;
	 public String show_name ;//上面提示
	 public String unit;//单位
 }
 /**
  * Status pair; code is a String, so checks compare it as text.
  */
 public class State{
	 public String code;
	 public String detail;
 }
}
