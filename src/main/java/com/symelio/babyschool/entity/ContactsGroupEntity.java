/*
 * Pairs a group name with its ContactsEntity list. setList keeps the given list itself, and both
 * fields stay null until set.
 */
package com.symelio.babyschool.entity;

import java.util.List;

/**
 * A phone-book group and its entries.
 */
public class ContactsGroupEntity {
	String name;
	List<ContactsEntity> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ContactsEntity> getList() {
		return list;
	}

	public void setList(List<ContactsEntity> list) {
		this.list = list;
	}
}
