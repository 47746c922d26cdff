package com.symelio.babyschool.entity;

import java.io.Serializable;

/**
 * A class: id (CLZID), name (TITLE), num (JOINCODE in the head teacher's list, SCHID in a child's
 * list), join mode and student count.
 */
public class MyClassEntity implements Serializable{
	String id;
	String name;
	String num;
	String JOINMODE;
	String STUS;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getJOINMODE() {
		return JOINMODE;
	}

	public void setJOINMODE(String JOINMODE) {
		this.JOINMODE = JOINMODE;
	}

	public String getSTUS() {
		return STUS;
	}

	public void setSTUS(String STUS) {
		this.STUS = STUS;
	}
}
