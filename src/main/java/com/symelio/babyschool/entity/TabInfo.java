package com.symelio.babyschool.entity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * One tab of PagerScrollerActivity: its id, its icon in the tab bar and its page.
 */
public class TabInfo {

	private int id;
	private Drawable icon;
	private Fragment fragment;

	public TabInfo(int id, Drawable icon, Fragment fragment) {
		this.id = id;
		this.icon = icon;
		this.fragment = fragment;
	}

	public int getId() {
		return id;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
