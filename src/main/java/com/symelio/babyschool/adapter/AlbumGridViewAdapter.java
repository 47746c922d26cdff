/*
 * Binds the album picker's grid of ImageItem entries, a null entry becoming the camera cell, and
 * forwards taps to one OnItemClickListener. Cells are recycled through ViewHolder and rebound in
 * full on each getView, so their listeners and check marks follow the current position. The check
 * mark reflects membership in selectedDataList. The adapter reads that list but never changes it;
 * changing it is left to the listener.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.util.BitmapCache;

import java.util.List;

/**
 * Grid of the album pickers. A null item is drawn as the camera cell. Tapping a picture reports
 * onYuLanClick; its check box reports onItemClick. The check state comes from the selected list.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageItem> dataList;
	/**
	 * Shared with the caller: contains() on it decides each tick, so ImageItem equality decides
	 * which cells show as chosen.
	 */
	private List<ImageItem> selectedDataList;
	private BitmapCache cache = new BitmapCache();
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context c, List<ImageItem> dataList,
			List<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A failed or missing bitmap shows no_pic instead of leaving whatever the recycled cell held.
	 */
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.no_pic);
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.plugin_camera_select_imageview, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.choosedbt = (Button) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		if (item == null) {
			// 拍照入口
			viewHolder.imageView.setImageResource(R.drawable.select_camera);
			viewHolder.toggleButton.setVisibility(View.GONE);
			viewHolder.choosedbt.setVisibility(View.GONE);
			cache.displayBmp(viewHolder.imageView, null, null, callback);
		} else {
			// no_pic is set before loading so a recycled cell never shows the previous picture
			// while this one loads.
			viewHolder.imageView.setImageResource(R.drawable.no_pic);
			cache.displayBmp(viewHolder.imageView, null, item.getImagePath(), callback);
			boolean checked = selectedDataList.contains(item);
			viewHolder.toggleButton.setVisibility(View.VISIBLE);
			viewHolder.toggleButton.setChecked(checked);
			viewHolder.choosedbt.setVisibility(checked ? View.VISIBLE : View.GONE);
		}
		// The camera cell gets this listener too, so onYuLanClick must expect a position whose
		// item is null.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onYuLanClick(position);
				}
			}
		});
		viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// A ToggleButton flips its state before its click listener runs, so
					// isChecked() here is the new state the user asked for.
					mOnItemClickListener.onItemClick(viewHolder.toggleButton,
							position, viewHolder.toggleButton.isChecked(),
							viewHolder.choosedbt);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosedbt;
	}

	/**
	 * Only the data list is replaced; selectedDataList stays the list given to the constructor.
	 */
	public void setlist(List<ImageItem> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton view, int position, boolean isChecked,
				Button chooseBt);

		void onYuLanClick(int position);
	}
}
