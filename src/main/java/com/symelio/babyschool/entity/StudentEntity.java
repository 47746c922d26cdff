/*
 * Serializable holder for one child's entry. It keeps String fields for id, name and several type
 * codes, a list of strings and an abnormal-state flag.
 */
package com.symelio.babyschool.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentEntity implements Serializable{
	String id;// 孩子id
	String name;// 孩子name
	String qj_type;//请假类型
	String jc;//早中晚接送
	String jzqkid;//接种类型
	String jblxid;//疾病类型
	/**
	 * It starts as an empty list, so getZzlist returns null only if setZzlist was given null. The
	 * getter returns this same list, so callers can add items in place.
	 */
	List<String> zzlist=new ArrayList<String>();//症状集合
	/**
	 * This flag starts false and is only changed through setIs_yc.
	 */
	boolean is_yc=false;//是否异常
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getQj_type() {
		return qj_type;
	}
	public void setQj_type(String qj_type) {
		this.qj_type = qj_type;
	}
	public String getJc() {
		return jc;
	}
	public void setJc(String jc) {
		this.jc = jc;
	}
	public String getJzqkid() {
		return jzqkid;
	}
	public void setJzqkid(String jzqkid) {
		this.jzqkid = jzqkid;
	}
	public String getJblxid() {
		return jblxid;
	}
	public void setJblxid(String jblxid) {
		this.jblxid = jblxid;
	}
	public List<String> getZzlist() {
		return zzlist;
	}
	public void setZzlist(List<String> zzlist) {
		this.zzlist = zzlist;
	}
	public boolean isIs_yc() {
		return is_yc;
	}
	public void setIs_yc(boolean is_yc) {
		this.is_yc = is_yc;
	}
}
