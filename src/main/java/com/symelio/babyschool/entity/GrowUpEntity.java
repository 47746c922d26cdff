/*
 * Serializable holder of one growth-record entry. Its accessors only read and write fields, with
 * no checks or conversions.
 */
package com.symelio.babyschool.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 成长记录的一条。flag: "1" text, "2" images, "3" voice, "4" video. images holds the picture paths
 * of a flag "2" entry, url the file of a voice or video entry. playFlag "2" means the video is
 * playing.
 */
public class GrowUpEntity implements Serializable {
	String id;
	String states;
	String flag;
	/**
	 * Meaningful only for a flag "2" entry; it stays null until set.
	 */
	List<String> images;
	/**
	 * Starts empty rather than null, so the text can be shown without a null check.
	 */
	String text = "";
	String url;
	String time;
	/**
	 * Also starts empty rather than null, like text.
	 */
	String detailTime = "";
	String by;
	boolean sending = false;
	/**
	 * Starts at "1", so a new entry is not marked as playing.
	 */
	String playFlag = "1";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDetailTime() {
		return detailTime;
	}

	public void setDetailTime(String detailTime) {
		this.detailTime = detailTime;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public boolean getSending() {
		return sending;
	}

	public String getPlayFlag() {
		return playFlag;
	}

	public void setPlayFlag(String playFlag) {
		this.playFlag = playFlag;
	}
}
