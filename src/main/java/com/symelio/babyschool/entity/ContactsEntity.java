/*
 * Holds a contact's display name and phone number as plain strings; both stay null until set.
 */
package com.symelio.babyschool.entity;

/**
 * A phone-book entry.
 */
public class ContactsEntity {
	String name;
	String tel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
