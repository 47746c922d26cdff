package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.ImageItem;

import java.util.List;

/**
 * The album grid for picking a single picture (the watermark): the same cells without check
 * boxes, a tap on a picture picks it.
 */
public class SyAlbumGridViewAdapter extends AlbumGridViewAdapter {

	public SyAlbumGridViewAdapter(Context c, List<ImageItem> dataList,
			List<ImageItem> selectedDataList) {
		super(c, dataList, selectedDataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.toggle_button).setVisibility(View.GONE);
		view.findViewById(R.id.choosedbt).setVisibility(View.GONE);
		return view;
	}
}
