/*
 * Binds ImageBucket folders to plugin_camera_select_folder1 rows, caching the three views in a
 * ViewHolder kept as the row's tag so a recycled row skips findViewById. Each thumbnail starts as
 * the placeholder and is then handed to the adapter's BitmapCache with the path of the bucket's
 * first image; the shared callback puts in the bitmap, or the placeholder again when none is
 * delivered. A tap passes the row position to the listener from setOnChoiceClickListener.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.util.ImageBucket;

import java.util.List;

/**
 * The folder list of the pickers: each row shows the folder's first picture, its name and how
 * many pictures it holds. Tapping a row reports its position.
 */
public class FolderAdapter1 extends BaseAdapter {
	private Context mContext;
	private List<ImageBucket> list;
	/**
	 * One cache per adapter, shared by every row.
	 */
	private BitmapCache cache = new BitmapCache();
	private OnChoiceClickListener onChoiceClickListener;

	public FolderAdapter1(Context c, List<ImageBucket> list) {
		mContext = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		// No null guard here: the list passed to the constructor must be non-null, or the first
		// count fails.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A single callback serves every row; displayBmp passes it the target ImageView, so it needs
	 * no per-row state.
	 */
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.plugin_camera_select_folder1, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.file_image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.filenum = (TextView) convertView.findViewById(R.id.filenum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = list.get(position);
		holder.name.setText(bucket.bucketName);
		// A fixed suffix follows the bucket's count field, so a count of 12 shows as 12张; the
		// number comes from count as stored, not from the size of imageList.
		holder.filenum.setText(bucket.count + "张");
		// Resetting to the placeholder first keeps a recycled row from showing the previous
		// folder's picture while the new one loads.
		holder.imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
		// A null or empty imageList yields first == null instead of failing on get(0).
		String first = bucket.imageList != null && bucket.imageList.size() > 0
				? bucket.imageList.get(0).getImagePath() : null;
		cache.displayBmp(holder.imageView, null, first, callback);
		// Rebound each time so a recycled row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onChoiceClickListener != null) {
					onChoiceClickListener.onChoice(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView filenum;
	}

	public void setOnChoiceClickListener(OnChoiceClickListener onChoiceClickListener) {
		this.onChoiceClickListener = onChoiceClickListener;
	}

	public interface OnChoiceClickListener {
		void onChoice(int pos);
	}
}
