/*
 * Serializable holder for one string, sid, which is null until setSid is called.
 */
package com.symelio.babyschool.entity;

import java.io.Serializable;

public class XiaoJiEntity implements Serializable {
	String sid;
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

}
