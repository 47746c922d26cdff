package com.symelio.babyschool.entity;

import java.io.Serializable;

/**
 * 收件人（联系人或整组）。A whole group is put into the selection as one entry whose personId is
 * the group id and whose is_group is true. Equality is identity, which is what the remove and
 * removeAll calls on the selection lists rely on.
 */
public class FriendEntity implements Serializable {
	String personId;
	String personName;
	String group_id;
	String sortid;
	boolean is_choice = false;
	boolean is_group = false;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getSortid() {
		return sortid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}

	public boolean isIs_choice() {
		return is_choice;
	}

	public void setIs_choice(boolean is_choice) {
		this.is_choice = is_choice;
	}

	public void setIs_group(boolean is_group) {
		this.is_group = is_group;
	}
}
