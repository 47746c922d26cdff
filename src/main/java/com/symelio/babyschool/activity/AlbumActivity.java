/*
 * Shows device images in a grid and lets the user pick up to PublicWay.num of them into the static
 * list Bimp.tempSelectBitmap. initData fills dataList with all images plus a null placeholder at
 * index 0, and puts an all-images bucket at the front of contentList. The back button opens
 * ImageFile1 to choose a bucket, and the preview paths open GalleryActivity; each result comes
 * back through onActivityResult by request code. While scrolling, cached bitmaps outside the
 * visible range are recycled.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.AlbumGridViewAdapter;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.util.AlbumHelper;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.ImageBucket;
import com.symelio.babyschool.util.PublicWay;
import com.symelio.babyschool.util.Res;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个是用于进行图片显示其所在文件夹方法的类
 */
public class AlbumActivity extends Activity implements AbsListView.OnScrollListener {

	public static List<ImageBucket> contentList;
	
	/**
	 * Grid contents; when the all-images bucket is shown, index 0 holds null as a placeholder
	 * cell, so grid positions run one ahead of image positions.
	 */
	public static List<ImageItem> dataList = new ArrayList<ImageItem>();
	private GridView gridView;
	private Button okButton, preview,back,cancel;
	private Intent intent;

	public static Bitmap bitmap;
	TextView headerTitle;

	private AlbumHelper helper;

	public static int REQUESTCODE = 1;
	public static int GalleryACCODE = 2;
	public static int pack_position = 0;
	/**
	 * Bitmaps keyed by image path; onScroll recycles entries outside the visible range, and the
	 * map is replaced before GalleryActivity is opened.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();

	private AlbumGridViewAdapter gridImageAdapter;
	private List<ImageItem> allList;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_album"));
		Constantss.is_add_ima=true;
		PublicWay.activityList.add(this);

		// Must be set before initView, which reads colours through mContext.
		mContext = this;

		initData();
		initView();
		initListener();
		isShowOkBt();
	}

	private static Context mContext;

	public static Context getContext() {
		return mContext;
	}

	/*
	 * 初始化数据
	 */
	public void initData() {
		// Starts over from the all-images bucket; clearing first keeps repeat calls from
		// BackListener from duplicating entries.
		pack_position = 0;
		dataList.clear();

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(true);
		allList = helper.getAllList();
		dataList.addAll(allList);
		// Placeholder cell ahead of the first image; tapping it through onYuLanClick clears the
		// selection and closes with RESULT_OK.
		dataList.add(0, null);
		// The combined bucket is added only when some bucket exists, so index 0 of contentList is
		// the all-images entry whenever the list is non-empty.
		if (contentList.size() > 0) {

			ImageBucket imageBucket = new ImageBucket();
			// The count is of pictures only, without the null placeholder.
			imageBucket.count = allList.size();
			imageBucket.bucketName = "全部图片";
			imageBucket.imageList = new ArrayList<ImageItem>();
			imageBucket.imageList.addAll(allList);
			contentList.add(0, imageBucket);
		}
	}

	/*
	 * 初始化view视图
	 */
	private void initView() {
		headerTitle = (TextView) this.findViewById(R.id.headerTitle);
		back = (Button) findViewById(Res.getWidgetID("back"));
		cancel = (Button) findViewById(Res.getWidgetID("cancel"));
		cancel.setOnClickListener(new CancelListener());
		back.setOnClickListener(new BackListener());
		preview = (Button) findViewById(Res.getWidgetID("preview"));
		preview.setOnClickListener(new PreviewListener());
		intent = getIntent();
		intent.getExtras();
		gridView = (GridView) findViewById(Res.getWidgetID("myGrid"));
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(Res.getWidgetID("myText"));
		gridView.setEmptyView(tv);
		okButton = (Button) findViewById(Res.getWidgetID("ok_button"));
		okButton.setText(Res.getString("finish") + "("
				+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
		
		okButton.setBackgroundResource(R.drawable.rightu);
		okButton.setTextColor(mContext.getResources().getColor(R.color.white));
		gridView.setOnScrollListener(this);
	}

	/*
	 * 设置图片选择与预览的监听
	 */
	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, Button imageBt) {

						// At the limit every tap is treated as a deselect: with num 9 and nine
						// picked, tapping a picked image removes it (count 8), while tapping an
						// unpicked one is refused with a toast.
						if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
							toggleButton.setChecked(false);
							imageBt.setVisibility(View.GONE);
							if (!removeOneData(dataList.get(position))) {
								Toast.makeText(AlbumActivity.this,
											Res.getString("only_choose_num"),
											200).show();
							}
							isShowOkBt();
							return;
						}

						if (isChecked) {
							imageBt.setVisibility(View.VISIBLE);
							Bimp.tempSelectBitmap.add(dataList.get(position));
							okButton.setText(Res.getString("finish") + "("
									+ Bimp.tempSelectBitmap.size() + "/"
									+ PublicWay.num + ")");
						} else {
							Bimp.tempSelectBitmap.remove(dataList.get(position));
							imageBt.setVisibility(View.GONE);

							okButton.setText(Res.getString("finish") + "("
									+ Bimp.tempSelectBitmap.size() + "/"
									+ PublicWay.num + ")");
						}
						// Replaces the label with the send text and updates the enabled state and
						// the preview count.
						isShowOkBt();
					}

					@Override
					public void onYuLanClick(final int position) {
						if (dataList.get(position) == null) {
							Bimp.tempSelectBitmap.clear();
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else {
							int i = position;
							// Shifts past the placeholder so the index counts only real images,
							// e.g. grid position 3 becomes 2.
							if (dataList.get(0) == null) {
								i = position - 1;
							}
							// Drops the cached bitmaps by swapping in an empty map, without
							// recycling them.
							gridviewBitmapCaches = null;
							gridviewBitmapCaches = new HashMap<String, Bitmap>();
							Intent intent = new Intent(mContext,
									GalleryActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("position", i);
							startActivityForResult(intent, GalleryACCODE);
						}

					}
				});

		okButton.setOnClickListener(new AlbumSendListener());
	}

	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			okButton.setText(Res.getString("finish") + "("
					+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
			return true;
		}
		return false;
	}

	/**
	 * Enables send and preview only while at least one image is selected; the label shows the
	 * count over the limit, e.g. 3/9.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			okButton.setText("发送(" + Bimp.tempSelectBitmap.size() + "/"
					+ PublicWay.num + ")");
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setBackgroundResource(R.drawable.ima_send_select);
			okButton.setTextColor(mContext.getResources().getColor(
					R.color.violet1));
			preview.setTextColor(Color.WHITE);
		} else {
			okButton.setText("发送(" + Bimp.tempSelectBitmap.size() + "/"
					+ PublicWay.num + ")");
			preview.setClickable(false);
			okButton.setClickable(false);
			okButton.setBackgroundResource(R.drawable.rightu);
			okButton.setTextColor(mContext.getResources().getColor(
					R.color.white));
			preview.setTextColor(Color.GRAY);
		}
		if (Bimp.tempSelectBitmap.size() == 0) {
			preview.setText("预览");
		} else {
			preview.setText("预览" + "(" + Bimp.tempSelectBitmap.size() + ")");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back discards the selection before closing, as the cancel button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bimp.tempSelectBitmap.clear();
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Refreshes grid checks and buttons from the shared selection each time the screen comes
		// back to the front.
		gridImageAdapter.notifyDataSetChanged();
		isShowOkBt();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUESTCODE) {
			if (data != null) {
				// Index into contentList chosen in ImageFile1; 0 is the all-images bucket, the
				// only one that gets the placeholder cell.
				pack_position = data.getIntExtra("position", 0);
				headerTitle.setText(contentList.get(pack_position).bucketName);
				dataList.clear();
				dataList.addAll(contentList.get(pack_position).imageList);// 全部图片重新赋值
				if (pack_position == 0) {
					dataList.add(0, null);
				}
				gridImageAdapter.setlist(dataList);
			}
		} else if (requestCode == GalleryACCODE && data != null) {
			gridviewBitmapCaches = null;
			gridviewBitmapCaches = new HashMap<String, Bitmap>();
			int type = data.getIntExtra("type", 0);
			// A nonzero type from GalleryActivity closes this screen as well.
			if (type != 0) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class PreviewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (Bimp.tempSelectBitmap.size() > 0) {
				
				gridviewBitmapCaches = null;
				gridviewBitmapCaches = new HashMap<String, Bitmap>();
				// Reuses the intent that started this activity, so extras added here and by
				// earlier clicks travel with it.
				intent.putExtra("position", "0");
				intent.setClass(AlbumActivity.this, GalleryActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, GalleryACCODE);
			}
		}

	}
	
	private class CancelListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bimp.tempSelectBitmap.clear();
			finish();
		}
	}

	private class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resets dataList and contentList to the full image set before a bucket is picked.
			initData();
			if (contentList.size() > 0) {
				headerTitle.setText(contentList.get(0).bucketName);
			}
			intent.setClass(AlbumActivity.this, ImageFile1.class);

			startActivityForResult(intent, REQUESTCODE);
		}
	}

	/**
	 * 完成按钮的监听
	 */
	private class AlbumSendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		System.out.println("onScrollonScrollonScrollonScrollonScroll"
				+ firstVisibleItem);
		// Recycles cached bitmaps before and after the visible window: with first 10, visible 12
		// and total 50 it clears positions 0–9 and 22–49.
		recycleBitmapCaches(0, firstVisibleItem);
		recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);

	}

	private void recycleBitmapCaches(int fromPosition, int toPosition) {
		int del = fromPosition;
		// Any exception ends the sweep silently, leaving the remaining positions uncleared.
		try {
			for (del = fromPosition; del < toPosition; del++) {
				// The null placeholder at index 0 has no path, so the loop jumps to index 1.
				if (dataList.get(del) == null) {
					System.out.println("del :" + del);
					del = 1;
				}
				if (gridviewBitmapCaches == null
						|| dataList.get(del) == null
						|| dataList.get(del).getImagePath() == null) {
					System.out
							.println("nullnullnullnullnullnullnullnull");
				}
				Bitmap delBitmap = gridviewBitmapCaches.get(dataList.get(del)
						.getImagePath());

				System.out.println("imagePath :"
						+ dataList.get(del).imagePath);
			
				// Removes the entry before recycling so a later lookup by path misses instead of
				// returning a recycled bitmap.
				if (delBitmap != null) {
					Log.d("aaaaaaa", "release position:" + del);
					gridviewBitmapCaches.remove(dataList.get(del)
							.getImagePath());
					delBitmap.recycle();
				}
			}
		} catch (Exception e) {

		}

	}
}
