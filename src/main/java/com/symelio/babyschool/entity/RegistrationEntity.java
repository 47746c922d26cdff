/*
 * Plain holder for one record, and unlike most entities here it does not implement Serializable.
 * It keeps an int id and String fields for user, child, class, type, detail and time, each with
 * its own getter and setter.
 */
package com.symelio.babyschool.entity;

public class RegistrationEntity {
	//id
	int id;
	//用户id
	String userid;
	//孩子Id
	String childrenid;
	//所在班级id
	String classid;
	//请假类型id
	String qjtype;
	//详情
	String qjdetail;
	//登记时间
	String time;
	/**
	 * The id is a primitive int, so it reads 0 until setId is called, while every String field
	 * reads null until set.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getChildrenid() {
		return childrenid;
	}
	public void setChildrenid(String childrenid) {
		this.childrenid = childrenid;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getQjtype() {
		return qjtype;
	}
	public void setQjtype(String qjtype) {
		this.qjtype = qjtype;
	}
	public String getQjdetail() {
		return qjdetail;
	}
	public void setQjdetail(String qjdetail) {
		this.qjdetail = qjdetail;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
