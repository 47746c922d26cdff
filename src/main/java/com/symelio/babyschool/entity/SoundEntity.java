package com.symelio.babyschool.entity;

/**
 * A ring choice: id ("silent", "default") and label.
 */
public class SoundEntity {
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
