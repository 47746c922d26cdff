/*
 * Shows the device's images in a grid, grouped into buckets by AlbumHelper, and returns one tapped
 * image path to the caller. onCreate runs initData, which fills the static dataList and puts an
 * aggregate bucket first in contentList. It then runs initView, which builds the adapter over
 * dataList and the shared Bimp.tempSelectBitmap selection, followed by initListener and
 * isShowOkBt. The back button opens ImageFile1 to pick a bucket, and onActivityResult reloads
 * dataList from the chosen contentList entry. Scrolling recycles cached bitmaps for rows outside
 * the visible window.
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
import android.widget.ToggleButton;

import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.SyAlbumGridViewAdapter;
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

public class SYAlbumActivity extends Activity implements AbsListView.OnScrollListener {
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 当手机里没有图片时，提示用户没有图片的控件
	private TextView tv;
	// 完成按钮
	private Button okButton;
	// 返回按钮
	private Button back;
	// 取消按钮
	private Button cancel;
	// 预览按钮
	private Button preview;
	// 标题
	TextView headerTitle;
	/**
	 * Assigned from getIntent() in initView and retargeted by BackListener and PreviewListener, so
	 * extras added for one launch (position, type) travel with later launches.
	 */
	private Intent intent;

	// 封装了图片列表信息
	private List<ImageItem> allList;
	/**
	 * Static bucket list; when non-empty, index 0 is the aggregate bucket built in initData, and
	 * pack_position indexes it.
	 */
	public static List<ImageBucket> contentList;
	/**
	 * Static and refilled in place: initData and onActivityResult clear it and add items rather
	 * than assigning a new list.
	 */
	public static List<ImageItem> dataList = new ArrayList<ImageItem>();
	// 自定义的适配器
	private SyAlbumGridViewAdapter gridImageAdapter;
	// 帮助
	private AlbumHelper helper;

	public static Bitmap bitmap;
	/**
	 * Request codes that let onActivityResult tell an ImageFile1 result (1) from a GalleryActivity
	 * result (2).
	 */
	public static int REQUESTCODE = 1;
	public static int GalleryACCODE = 2;
	public static int pack_position = 0;
	/**
	 * Keyed by image path; recycleBitmapCaches removes and recycles entries, and preview or a
	 * gallery return swaps in an empty map.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();

	/**
	 * Set in onCreate, so getContext returns the most recently created instance, or null before
	 * any onCreate.
	 */
	private static Context mContext;

	public static Context getContext() {
		return mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		Constantss.is_add_ima = true;
		PublicWay.activityList.add(this);
		mContext = this;
		// Order matters: dataList must be filled before initView builds the adapter, and okButton
		// and preview must exist before initListener and isShowOkBt touch them.
		initData();
		initView();
		initListener();
		isShowOkBt();

		// isShowOkBt has already styled okButton; hiding it afterwards leaves the label and
		// colours set but invisible.
		okButton.setVisibility(View.GONE);
	}

	public void initData() {
		// Resetting to bucket 0 and clearing dataList keeps repeated calls from BackListener from
		// duplicating items.
		pack_position = 0;
		dataList.clear();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		contentList = helper.getImagesBucketList(true);
		allList = helper.getAllList();
		dataList.addAll(allList);

		// The aggregate entry is added only when at least one bucket exists. For example, 5 images
		// from getAllList and two buckets give three entries, with a count-5 entry first.
		if (contentList.size() > 0) {
			ImageBucket bucket = new ImageBucket();
			// dataList was just cleared and filled from allList, so this count equals
			// allList.size().
			bucket.count = dataList.size();
			bucket.bucketName = "全部图片";
			bucket.imageList = new ArrayList<ImageItem>();
			bucket.imageList.addAll(allList);
			contentList.add(0, bucket);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		back = (Button) findViewById(Res.getWidgetID("back"));

		cancel = (Button) findViewById(Res.getWidgetID("cancel"));
		cancel.setOnClickListener(new CancelListener());
		back.setOnClickListener(new BackListener());
		preview = (Button) findViewById(Res.getWidgetID("preview"));
		preview.setOnClickListener(new PreviewListener());
		intent = getIntent();
		intent.getExtras();
		gridView = (GridView) findViewById(Res.getWidgetID("myGrid"));
		gridImageAdapter = new SyAlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(Res.getWidgetID("myText"));
		gridView.setEmptyView(tv);
		okButton = (Button) findViewById(Res.getWidgetID("ok_button"));

		// With 2 selected and PublicWay.num 9, the label reads the "finish" string followed by
		// "(2/9)".
		okButton.setText(Res.getString("finish") + "("
				+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
		okButton.setBackgroundResource(R.drawable.rightu);
		okButton.setTextColor(mContext.getResources().getColor(R.color.white));

		gridView.setOnScrollListener(this);

	}

	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new SyAlbumGridViewAdapter.OnItemClickListener() {

					// Empty, so toggling a cell changes no selection here; only onYuLanClick acts.
					@Override
					public void onItemClick(ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
					}

					@Override
					public void onYuLanClick(int item) {

						// This grid lists no null placeholder, so a tap returns its picture's path.
						// Both branches clear the selection first, so the caller receives at most
						// one path.
						if (dataList.get(item) == null) {
							Bimp.tempSelectBitmap.clear();// 清空

							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							Bimp.tempSelectBitmap.clear();// 清空

							Intent intent = new Intent();
							// The path is added after setResult on the same Intent object, which
							// is handed over when finish() delivers the result.
							setResult(Activity.RESULT_OK, intent);
							intent.putExtra("path",
									dataList.get(item).getImagePath());
							finish();
						}

					}
				});
		// 完成按钮的监听
		okButton.setOnClickListener(new AlbumSendListener());

	}

	/**
	 * Returns true and refreshes the count label only when the item was selected; otherwise it
	 * leaves the selection and label unchanged.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			okButton.setText(Res.getString("finish") + "("
					+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
			return true;
		}
		return false;
	}

	// 完成按钮的监听
	private class AlbumSendListener implements View.OnClickListener {
		/**
		 * No setResult here, so the caller gets whatever result was set earlier, or
		 * RESULT_CANCELED if none was.
		 */
		public void onClick(View v) {
			finish();

		}

	}

	// 返回按钮监听
	private class BackListener implements View.OnClickListener {// 返回按钮监听
		public void onClick(View v) {
			// Rebuilds contentList before launching ImageFile1, so the position it returns maps
			// onto a fresh list that has the aggregate bucket at 0.
			initData();
			if (contentList.size() > 0) {
				headerTitle.setText(contentList.get(0).bucketName);
			}
			intent.setClass(SYAlbumActivity.this, ImageFile1.class);
			startActivityForResult(intent, REQUESTCODE);
		}
	}

	// 取消按钮的监听
	private class CancelListener implements View.OnClickListener {// 取消按钮的监听
		public void onClick(View v) {
			Bimp.tempSelectBitmap.clear();

			finish();
		}
	}

	// 预览按钮的监听
	private class PreviewListener implements View.OnClickListener {
		public void onClick(View v) {
			// Does nothing with an empty selection; otherwise it opens GalleryActivity at position
			// "0" with type 1.
			if (Bimp.tempSelectBitmap.size() > 0) {
				gridviewBitmapCaches = null;
				gridviewBitmapCaches = new HashMap<String, Bitmap>();
				intent.putExtra("position", "0");
				intent.setClass(SYAlbumActivity.this, GalleryActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, GalleryACCODE);
			}
		}
	}

	/**
	 * Example: 3 selected with num 9 shows "发送(3/9)" and "预览(3)", with both buttons clickable; 0
	 * selected shows "发送(0/9)" and "预览", with both unclickable and preview grey.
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
			preview.setText("预览(" + Bimp.tempSelectBitmap.size() + ")");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared selection and finishes; every key returns false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bimp.tempSelectBitmap.clear();// 清空

			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Runs on each return to this screen, so the grid and button states reflect the shared
		// selection as it now stands.
		gridImageAdapter.notifyDataSetChanged();
		isShowOkBt();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUESTCODE) {
			if (data != null) {
				// Indexes contentList, which defaults to 0 (all images). As in initData, no camera
				// placeholder: a watermark must be a picture.
				pack_position = data.getIntExtra("position", 0);
				headerTitle.setText(contentList.get(pack_position).bucketName);

				// Copies the picked bucket's images into dataList and passes it to the adapter
				// through setlist.
				dataList.clear();
				dataList.addAll(contentList.get(pack_position).imageList);
				gridImageAdapter.setlist(dataList);
			}
		} else if (requestCode == GalleryACCODE && data != null) {
			gridviewBitmapCaches = null;
			gridviewBitmapCaches = new HashMap<String, Bitmap>();
			int type = data.getIntExtra("type", 0);

			// A non-zero type from the gallery closes the picker as well; 0, or a missing extra,
			// keeps it open.
			if (type != 0) {
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 回收指定范围内缓存的bitmap，出错时停止 */
	private void recycleBitmapCaches(int start, int end) {

		try {
			for (int del = start; del < end; del++) {

				if (dataList.get(del) == null) {
					System.out.println("del :" + del);
					del = 1;
				}

				if (gridviewBitmapCaches == null || dataList.get(del) == null
						|| dataList.get(del).getImagePath() == null) {
					System.out
							.println("nullnullnullnullnullnullnullnull");
				}
				Bitmap delBitmap = gridviewBitmapCaches.get(dataList.get(del)
						.getImagePath());

				System.out.println("imagePath :" + dataList.get(del).imagePath);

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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		System.out
				.println("onScrollonScrollonScrollonScrollonScroll"
						+ firstVisibleItem);

		// Keeps only the visible window cached: first 12, visible 9 and total 40 recycle indexes
		// 0–11 and 21–39.
		recycleBitmapCaches(0, firstVisibleItem);
		recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);

	}
}
