/*
 * Serializable holder for a name, a flag named is_xz and a position, with the name starting as an
 * empty string and the position as -1.
 */
package com.symelio.babyschool.entity;

import java.io.Serializable;

public class DCEntity implements Serializable {
	
	String name = "";
	
	boolean is_xz = false;

	int pos=-1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean Is_xz() {
		return is_xz;
	}

	public void setIs_xz(boolean is_xz) {
		this.is_xz = is_xz;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}
