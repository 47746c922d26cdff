package com.symelio.babyschool.entity;

import java.io.Serializable;

/**
 * A child (id, name) or another parent (id = phone, name = label such as "妈妈-户主").
 */
public class FamilyEntity implements Serializable{
	String id;
	String name;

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
}
