package com.symelio.babyschool.entity;

/**
 * A sick-leave choice (symptom, treatment or illness type); is is "1" when chosen.
 */
public class BjmxEntity {
	String id;
	String name;
	String is;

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

	public String getIs() {
		return is;
	}

	public void setIs(String is) {
		this.is = is;
	}
}
