package com.symelio.babyschool.biz;

/**
 * One item of a news message: "t" title, "i" image id, "u" url.
 */
public class NewObj {
	private String title = "";
	private String imageId = "";
	private String url = "";

	public NewObj() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
