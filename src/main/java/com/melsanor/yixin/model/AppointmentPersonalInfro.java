/*
 * Holds a status pair and one person's record, split into basic details, disease history and an
 * other group of four values. Every code is a String, so checks compare text such as "1" or "0"
 * rather than numbers. The nested classes are inner, so each needs an enclosing instance.
 */
package com.melsanor.yixin.model;

public class AppointmentPersonalInfro {

	
  public Status re_status;
  public Personal data;
  
  
  public class Status{
	  public String code;
	  public String detail;
  }
  
  /**
   * Groups the three parts; each stays null until assigned.
   */
  public class Personal{
	  public BasicPersonal basic;
	  public DiseasePersonal disease;
	  public OtherPersonal other;
  }
  
  public class BasicPersonal{
	  public String birthday;//生日
	  public String height;
	  public String name; //名字
	  public String sex;
	  public String telephone;//电话
	  public String weight;
	/**
	 * Prints all six basic fields.
	 */
	@Override
	public String toString() {
		return "BasicPersonal [birthday=" + birthday + ", height=" + height
				+ ", name=" + name + ", sex=" + sex + ", telephone="
				+ telephone + ", weight=" + weight + "]";
	}
	  
	  
  }
  public class DiseasePersonal{
	
			/**
			 * Most eye values come in L and R pairs; glaucoma also has a single combined field
			 * whose note allows 3 for both eyes.
			 */
			public String  cataractL; //1：左眼白内障
			public String  cataractR;//2：右眼白内障
			public String  cataract_surgeryL;//1：左眼白内障手术
			public String cataract_surgeryR; //2：右眼白内障手术
			public String dmdiagdate; //糖尿病确诊时间 
			public String dmhistory; //病史，2,光凝;3:冷凝;4:其它激光治疗方式;5:透热疗法;6:注射疗法;7:玻璃体切割;0:其它手术;
			public String dmtype;  //糖尿病类型  1:1型糖尿病;2:2型糖尿病;0其它类型
			public String glaucoma; //青光眼 0没有，1：左眼，2：右眼，3：双眼
			public String glaucomaL;
			public String glaucomaR;
			public String glaucoma_surgeryL; //青光眼手术，1：左眼，2：右眼，3：双眼，0：没有
			public String glaucoma_surgeryR;
			public String hydiagdate;//高血压确诊时间 
			public String hypertension; //高血压  0:没有;1:有;
			public String otherL;//0:没有;1:有; 其它眼病，左眼
			public String otherR;//0:没有;1:有; 其它眼病，右眼
			public String other_surgeryL;
			public String other_surgeryR;
			public String retinaL;//视网膜，1：左眼，2：右眼，3：双眼
			public String retinaR;
			public String retina_surgeryL;//视网膜手术，1：左眼，2：右眼，3：双眼， 0：没有
			public String retina_surgeryR;
			public String syndrome;//病症状态 0没有，1:有
			
	 /**
	  * Prints all twenty-three disease fields in declaration order.
	  */
	 @Override
	 public String toString() {
		return "DiseasePersonal [cataractL=" + cataractL + ", cataractR="
				+ cataractR + ", cataract_surgeryL=" + cataract_surgeryL
				+ ", cataract_surgeryR=" + cataract_surgeryR + ", dmdiagdate="
				+ dmdiagdate + ", dmhistory=" + dmhistory + ", dmtype="
				+ dmtype + ", glaucoma=" + glaucoma + ", glaucomaL="
				+ glaucomaL + ", glaucomaR=" + glaucomaR
				+ ", glaucoma_surgeryL=" + glaucoma_surgeryL
				+ ", glaucoma_surgeryR=" + glaucoma_surgeryR + ", hydiagdate="
				+ hydiagdate + ", hypertension=" + hypertension + ", otherL="
				+ otherL + ", otherR=" + otherR + ", other_surgeryL="
				+ other_surgeryL + ", other_surgeryR=" + other_surgeryR
				+ ", retinaL=" + retinaL + ", retinaR=" + retinaR
				+ ", retina_surgeryL=" + retina_surgeryL + ", retina_surgeryR="
				+ retina_surgeryR + ", syndrome=" + syndrome + "]";
	}
	 
			

	  
	  
  }
  
  /**
   * Has no toString of its own, so printing it gives only Object's class name and hash code.
   */
  public class OtherPersonal{
	   public String nacl; //左，非舌下含服，
	   public String nacr;//右，非舌下含服，
	   public String nanl;//左，舌下含服，
	   public String nanr;//右，舌下含服，
  }
  
}
