/*
 * Carries one chat message: both jids, type, text or media locations, status, direction and
 * display details such as name, time and head picture. All state is in package-private fields
 * reached through getters and setters. The eight-argument constructor fills the core fields and
 * leaves the others at default values.
 */
package com.melsanor.yixin.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class IMMessage implements Parcelable {

	String jid; //发送方 jid
	String fromJid; //接收方 jid
	int type;//消息类型：1文本，2语音
	String headPicUrlStr;
	String PicUrlStr; //发送给后台的图片／语音地址
	String PicPath; //本地显示（语音本地地址）的图片／语音地址
	String content; //文本 或语音
	int isXuetang;
	int msgStatus;
	int sfType;

	/** TYPE=5时 专用 问题ID*/
	int nquiryThemeId;

	String name;
	String time;
	String msgId;
	int role;
	String h5_url;
	String result_pic;
	String askid;
	/** 0.接收   1. 发出*/
	int direction;

	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}
	
	public IMMessage() {
		
	}
	
	/**
	 * Fields not passed here keep Java defaults: ints 0 and Strings null. So direction starts at
	 * 0, which its note marks as received, and msgStatus starts at 0, which getMsgStatus's note
	 * marks as sent successfully, until a setter changes them.
	 */
	public IMMessage(String jid, String fromJid, int type,
			String headPicUrlStr, String picUrlStr, String picPath,
			String content, String msgId) {
		super();
		this.jid = jid;
		this.fromJid = fromJid;
		this.type = type;
		this.headPicUrlStr = headPicUrlStr;
		// The lower-case picUrlStr and picPath parameters go into the capitalized PicUrlStr and
		// PicPath fields.
		this.PicUrlStr = picUrlStr;
		this.PicPath = picPath;
		this.content = content;
		this.msgId = msgId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHeadPicUrlStr() {
		return headPicUrlStr;
	}

	public void setHeadPicUrlStr(String headPicUrlStr) {
		this.headPicUrlStr = headPicUrlStr;
	}

	public String getPicUrlStr() {
		return PicUrlStr;
	}

	public void setPicUrlStr(String PicUrlStr) {
		this.PicUrlStr = PicUrlStr;
	}

	public String getPicPath() {
		return PicPath;
	}

	public void setPicPath(String picPath) {
		this.PicPath = picPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getNquiryThemeId() {
		return nquiryThemeId;
	}

	public void setNquiryThemeId(int nquiryThemeId) {
		this.nquiryThemeId = nquiryThemeId;
	}

	
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSfType() {
		return sfType;
	}

	public void setSfType(int sfType) {
		this.sfType = sfType;
	}

	/**
	 * 消息的状态：接收到的是1；发出去成功的为0；失败为2
	 * @return 消息状态
	 */
	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	/**
	 * Lists only seven fields. For example, jid "a", fromJid "b", type 1, msgId "m1" and content
	 * "hi", with nothing else set, gives
	 * "jid--a--fromJid--b--type--1--nquiryThemeId--0--PicUrlStr--null--msgId--m1--content--hi".
	 * name, time, role and the other fields never appear.
	 */
	@Override
	public String toString() {
		return "jid--" + jid + "--fromJid--" + fromJid + "--type--" + type + "--nquiryThemeId--" + nquiryThemeId +
				"--PicUrlStr--" + PicUrlStr +"--msgId--" + msgId + "--content--" + content;
	}

	public int getIsXuetang() {
		return isXuetang;
	}

	public void setIsXuetang(int isXuetang) {
		this.isXuetang = isXuetang;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getH5_url() {
		return h5_url;
	}

	public void setH5_url(String h5_url) {
		this.h5_url = h5_url;
	}

	public String getResult_pic() {
		return result_pic;
	}

	public void setResult_pic(String result_pic) {
		this.result_pic = result_pic;
	}

	public String getAskid() {
		return askid;
	}

	public void setAskid(String askid) {
		this.askid = askid;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
