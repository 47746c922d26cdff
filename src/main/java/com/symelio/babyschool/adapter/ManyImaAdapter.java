/*
 * Binds image paths into item_published_grida cells, forcing each ImageView to a square of the
 * static GrowUpAdapter.item_w as it holds at bind time. Each bind shows the tpjzz placeholder,
 * then asks the adapter's own BitmapCache for the path and lets a callback put in the bitmap or
 * no_pic.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symelio.babyschool.R;
import com.symelio.babyschool.util.BitmapCache;

import java.util.List;

/**
 * Thumbnails of one grow-up record with several images. Each cell is a square of
 * GrowUpAdapter.item_w.
 */
public class ManyImaAdapter extends BaseAdapter {
	private Context context;
	private List<String> images;
	private String recId;
	/**
	 * Owned by this adapter, so loaded bitmaps are kept only for this record's grid.
	 */
	private BitmapCache cache = new BitmapCache();

	public ManyImaAdapter(Context context, List<String> images, String recId) {
		super();
		this.context = context;
		this.images = images;
		this.recId = recId;
	}

	@Override
	public int getCount() {
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_published_grida, null);
		}
		iv = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// The cast requires the image's parent in item_published_grida to be a RelativeLayout;
		// width and height are rewritten on every bind, so recycled cells also pick up the current
		// item_w.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		lp.width = GrowUpAdapter.item_w;
		lp.height = GrowUpAdapter.item_w;
		iv.setLayoutParams(lp);
		// CENTER_CROP fills the square by cropping the long side: a 400x300 picture in a 100-pixel
		// cell is scaled to about 133x100 and the extra 33 pixels of width are cut.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder goes in before loading so a recycled cell does not keep the previous
		// picture until the callback fires.
		iv.setImageResource(R.drawable.tpjzz);
		cache.displayBmp(iv, "", images.get(position), new BitmapCache.ImageCallback() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.no_pic);
				}
			}
		});
		return convertView;
	}
}
