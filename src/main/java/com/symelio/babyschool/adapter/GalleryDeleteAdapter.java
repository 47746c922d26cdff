/*
 * Backs a Gallery with image file paths, inflating item_gallerydelete and stretching each item to
 * the Gallery's full width and height. Every bind decodes the picture with XhdUtil.readImageBitmap
 * right inside getView and shows no_pic when nothing comes back; this adapter keeps no cache.
 * setList replaces the paths and refreshes the Gallery.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.util.XhdUtil;

import java.util.List;

/**
 * One full-screen picture per Gallery item.
 */
public class GalleryDeleteAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GalleryDeleteAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_gallerydelete, null);
			// Set once, at inflation: a Gallery needs Gallery.LayoutParams on its children, and
			// the inflated root has none because no parent was passed to inflate.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.image_iv);
		// The file is read again on each bind, including when the user swipes back to a picture
		// already seen.
		Bitmap bitmap = XhdUtil.readImageBitmap(list.get(position), false);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			// Also clears a bitmap left on a recycled item from the previous path.
			iv.setImageResource(R.drawable.no_pic);
		}
		return convertView;
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
