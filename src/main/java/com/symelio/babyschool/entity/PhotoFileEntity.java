/*
 * Holds one class album's id and title; PhotoFileNameAdapter shows the title.
 */
package com.symelio.babyschool.entity;

/**
 * 班级相册（id 和名称）
 */
public class PhotoFileEntity {
	String id;
	String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
