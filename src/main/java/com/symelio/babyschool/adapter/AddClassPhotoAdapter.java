package com.symelio.babyschool.adapter;

import android.content.Context;

import java.util.List;

/**
 * 新建相册的图片格子。An album, like a post, has no 9-image limit, so it uses TWAdapter's cells: the
 * images, then the add cell at position list.size().
 */
public class AddClassPhotoAdapter extends TWAdapter {

	public AddClassPhotoAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
