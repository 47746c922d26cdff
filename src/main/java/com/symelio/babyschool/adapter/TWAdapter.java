package com.symelio.babyschool.adapter;

import android.content.Context;

import java.util.List;

/**
 * 图文发布的图片格子。The same cells as AddImaGridViewAdapter, but a post has no 9-image limit, so
 * the add cell at position list.size() is always there.
 */
public class TWAdapter extends AddImaGridViewAdapter {
	private List<String> list;

	public TWAdapter(Context context, List<String> list) {
		super(context, list);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size() + 1;
	}

	@Override
	public void setList(List<String> list_) {
		this.list = list_;
		super.setList(list_);
	}
}
