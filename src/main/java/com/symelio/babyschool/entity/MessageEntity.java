/*
 * Serializable holder for one message row. It keeps ids, text, times, sender name, URL, status
 * strings and a list of attached NewsEntity items. Each field is read and written through its own
 * getter and setter, and nothing here checks or converts values.
 */
package com.symelio.babyschool.entity;

import java.io.Serializable;
import java.util.List;

public class MessageEntity implements Serializable{
	
	String contactsname;
	String userid;
	String personid;
	String content;
	String time;
	String sendtime;
	String messageid;
	String is_send;
	/**
	 * The id is a primitive long, so it reads 0 until setId is called, while the String ids here
	 * read null.
	 */
	long id;
	String huihuaId;
	String msgflag;
	String unreads;
	
	/**
	 * The field is a boxed Boolean, so it is null until set. If a caller unboxes getIs_my() into a
	 * boolean before it is set, a NullPointerException is thrown.
	 */
	Boolean is_my;
	
	/**
	 * This flag starts false and is only changed through setInSending.
	 */
	boolean inSending=false;
	
	/**
	 * It starts as an empty string rather than null, so callers can read it without a null check.
	 */
	String fromName="";
	
	/**
	 * Like fromName, this starts empty rather than null.
	 */
	String url="";
	
	/**
	 * The default is the string "0", not a number, so comparisons must use string equality.
	 */
	String faild="0";
	
	/**
	 * The list is null until setNewsEntities is called, and the getter returns the stored list
	 * itself.
	 */
	List<NewsEntity> newsEntities;
	
	
	
	public String getFaild() {
		return faild;
	}

	public void setFaild(String faild) {
		this.faild = faild;
	}

	public List<NewsEntity> getNewsEntities() {
		return newsEntities;
	}

	public void setNewsEntities(List<NewsEntity> newsEntities) {
		this.newsEntities = newsEntities;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isInSending() {
		return inSending;
	}

	public void setInSending(boolean inSending) {
		this.inSending = inSending;
	}

	public String getMsgflag() {
		return msgflag;
	}

	public void setMsgflag(String msgflag) {
		this.msgflag = msgflag;
	}

	public String getUnreads() {
		return unreads;
	}

	public void setUnreads(String unreads) {
		this.unreads = unreads;
	}

	public String getContactsname() {
		return contactsname;
	}

	public void setContactsname(String contactsname) {
		this.contactsname = contactsname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Boolean getIs_my() {
		return is_my;
	}

	public void setIs_my(Boolean is_my) {
		this.is_my = is_my;
	}

	public String getIs_send() {
		return is_send;
	}

	public void setIs_send(String is_send) {
		this.is_send = is_send;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHuihuaId() {
		return huihuaId;
	}

	public void setHuihuaId(String huihuaId) {
		this.huihuaId = huihuaId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
}
