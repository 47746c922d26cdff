package com.symelio.babyschool.entity;

import java.io.Serializable;

/**
 * One item of a news ("n") message: its text, the page it opens and the local path of its
 * picture. A message's item text serves as both title and description.
 */
public class NewsEntity implements Serializable {
	String title;
	String description;
	String url;
	String picurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
