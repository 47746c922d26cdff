/*
 * Serializable data holder for one group. It keeps the user id, group id, name, temp marker and
 * sort key, each as a String, and it also holds the group's friend list and a selection flag.
 */
package com.symelio.babyschool.entity;

import java.io.Serializable;
import java.util.List;

public class FriendGroupEntity implements Serializable{
	String UserId;
	String GroupId;
	String GroupName;
	String is_temp;
	String sortid;
	/**
	 * The list is null until setFriendList is called. The getter returns this same list object, so
	 * changes made through it show up here.
	 */
	List<FriendEntity> friendList;
	
	/**
	 * This flag starts false and only changes through setIs_choice.
	 */
	boolean is_choice=false;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public List<FriendEntity> getFriendList() {
		return friendList;
	}

	public void setFriendList(List<FriendEntity> friendList) {
		this.friendList = friendList;
	}

	public boolean isIs_choice() {
		return is_choice;
	}

	public void setIs_choice(boolean is_choice) {
		this.is_choice = is_choice;
	}

	public String getIs_temp() {
		return is_temp;
	}

	public void setIs_temp(String is_temp) {
		this.is_temp = is_temp;
	}

	public String getSortid() {
		return sortid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}
}
