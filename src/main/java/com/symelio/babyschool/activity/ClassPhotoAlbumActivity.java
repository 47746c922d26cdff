/*
 * Lets the user pick local pictures from a grid, first from all pictures combined and then from a
 * single folder chosen on a folder-list screen. onCreate empties the shared selection
 * Bimp.tempSelectBitmap. It then fills the static dataList, binds it to the grid adapter and wires
 * the tap handlers. Checking a cell adds or removes its item from that selection, and isShowOkBt
 * derives the button states and counts from it. Tapping a picture or Preview opens
 * ClassPhotoGalleryAC1, and while the grid scrolls, cached bitmaps outside the visible range are
 * recycled.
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

public class ClassPhotoAlbumActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * All folders from AlbumHelper, plus a combined bucket at index 0 when any folder exists; the
	 * index returned by the folder screen points into this list.
	 */
	public static List<ImageBucket> contentList;// 全部
	/**
	 * The grid adapter is built on this same list, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	public static List<ImageItem> dataList = new ArrayList<ImageItem>();// 本分类
	private AlbumGridViewAdapter gridImageAdapter;// 主要的GridView数据适配器
	private AlbumHelper helper;
	private GridView gridView;
	private Button okButton, back, cancel, preview;
	private Intent intent;
	public static int REQUESTCODE = 1;
	public static int GalleryACCODE = 2;
	public static Bitmap bitmap;
	/**
	 * Index into contentList of the folder on show; 0 is the combined bucket, the only view that
	 * gets the leading null slot.
	 */
	public static int pack_position = 0;// 点击文件夹位置
	private List<ImageItem> allList;// 全部本地图片列表
	TextView headerTitle;
	private TextView tv;
	private static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Res.getLayoutID("plugin_camera_album"));
		Constantss.is_add_ima = true;
		PublicWay.activityList.add(this);
		mContext = this;
		// Each opening of the album starts with an empty selection.
		Bimp.tempSelectBitmap.clear();
		// Order matters: initView wraps the dataList filled here, initListener needs the adapter
		// and okButton, and isShowOkBt needs okButton and preview.
		initData();
		initView();
		initListener();
		isShowOkBt();
	}
	
	public static Context getContext(){
		return mContext;
		
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		pack_position = 0;
		dataList.clear();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// 包含内部多个文件夹
		contentList = helper.getImagesBucketList(true);
		allList = helper.getAllList();
		dataList.addAll(allList);
		// Index 0 holds null in the combined view; onYuLanClick treats a tap on it specially, and
		// positions after it are shifted by one before they go to the gallery.
		dataList.add(0, null);
		// The combined bucket is put first only when at least one folder exists, so pack_position
		// 0 means it. Its count is of pictures only, without the null slot.
		if (contentList.size()>0)
		{
			ImageBucket imageBucket=new ImageBucket();
			imageBucket.count=allList.size();
			imageBucket.bucketName="全部图片";
		imageBucket.imageList = new ArrayList<ImageItem>();
		imageBucket.imageList.addAll(allList);
			contentList.add(0,imageBucket);
			
		}
	}
	/**
	 * 初始化view视图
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
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);

		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(Res.getWidgetID("myText"));
		gridView.setEmptyView(tv);

		okButton = (Button) findViewById(Res.getWidgetID("ok_button"));
		okButton.setText(Res.getString("finish") + "(" + Bimp.tempSelectBitmap.size()
				+ ")");
		gridView.setOnScrollListener(this);
	}

	private void initListener() {
		
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						if (isChecked)
						{
							chooseBt.setVisibility(View.VISIBLE);
							Bimp.tempSelectBitmap.add(dataList.get(position));
							// The label set here is overwritten at once by isShowOkBt below.
							okButton.setText(Res.getString("finish") + "("
									+ Bimp.tempSelectBitmap.size() + "/" + ")");
						}
						else
						{
							Bimp.tempSelectBitmap.remove(dataList.get(position));
							chooseBt.setVisibility(View.GONE);
							okButton.setText(Res.getString("finish") + "("
									+ Bimp.tempSelectBitmap.size() + "/" + ")");
						}
						isShowOkBt();
					}
					@Override
					public void onYuLanClick(int position) {
						// Tapping the null slot drops any selection and returns RESULT_OK with an
						// empty intent.
						if (dataList.get(position)==null){
							Bimp.tempSelectBitmap.clear();
							
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}else {
							int mposition = position;
							// Drops the null slot from the count so the gallery gets an index
							// among pictures only; grid position 3 in the combined view becomes 2.
							if (dataList.get(0) == null)
								mposition -= 1;
						gridviewBitmapCaches = null;
							gridviewBitmapCaches= new HashMap<String, Bitmap>();
						Intent intent = new Intent(mContext,
								ClassPhotoGalleryAC1.class);
							intent.putExtra("type", 2);
						intent.putExtra("position", mposition);
						startActivityForResult(intent, GalleryACCODE);
						}
					}
				});

		okButton.setOnClickListener(new AlbumSendListener());
	}

	private class CancelListener implements View.OnClickListener// 取消按钮的监听
	{
		@Override
		public void onClick(View v) {
			Bimp.tempSelectBitmap.clear();
			finish();
		}
	}

	private class BackListener implements View.OnClickListener// 返回按钮监听
	{
		@Override
		public void onClick(View v) {// 返回按钮
			// initData resets dataList to all pictures and pack_position to 0 before the folder
			// list opens; the launch intent is reused for the request.
			initData();
			intent.setClass(ClassPhotoAlbumActivity.this,
					ClassImageFile1.class);
			startActivityForResult(intent, REQUESTCODE);
		}
	}

	private class PreviewListener implements View.OnClickListener// 预览按钮监听
	{
		@Override
		public void onClick(View v) {// 根据选中图片集合全局变量来跳转到图片预览界面
			if (Bimp.tempSelectBitmap.size() > 0) {
				gridviewBitmapCaches = null;
				gridviewBitmapCaches= new HashMap<String, Bitmap>();
				// Preview sends the position as the string "0" with type 1, while a grid tap sends
				// an int position with type 2.
				intent.putExtra("position", "0");
				intent.setClass(ClassPhotoAlbumActivity.this,
						ClassPhotoGalleryAC1.class);
				intent.putExtra("type", 1);
			startActivityForResult(intent, GalleryACCODE);
			}
		}
	}

	private class AlbumSendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {// 发送按钮监听
			// Closes but leaves Bimp.tempSelectBitmap as it is, unlike Cancel and the back key,
			// which clear it.
			finish();
		}
	}

	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			okButton.setText(Res.getString("finish") + "("
					+ Bimp.tempSelectBitmap.size() + ")");
			return true;
		}
		return false;
	}

	/**
	 * 选中一张或者没选中执行的操作。
	 */
	public void isShowOkBt() {
		// With a selection, OK and Preview are clickable and highlighted; with none, both are
		// disabled and greyed. Three chosen gives "确定(3)" and "预览(3)", none gives "确定(0)" and a
		// plain "预览".
		if (Bimp.tempSelectBitmap.size() > 0) {
			okButton.setText("确定"
					+ "(" + Bimp.tempSelectBitmap.size() + ")");
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setBackgroundResource(R.drawable.ima_send_select);
			okButton.setTextColor(mContext.getResources().getColor(R.color.violet1));
			preview.setTextColor(Color.WHITE);
		} else {
			okButton.setText("确定"
					+ "(" + Bimp.tempSelectBitmap.size() + ")");
			preview.setClickable(false);
			okButton.setClickable(false);
			okButton.setBackgroundResource(R.drawable.rightu);
			okButton.setTextColor(mContext.getResources().getColor(R.color.white));
			preview.setTextColor(Color.GRAY);
		}
		if (Bimp.tempSelectBitmap.size() == 0)
		{		preview.setText("预览");}
		else {
			preview.setText("预览"+"(" + Bimp.tempSelectBitmap.size() + ")");
		}
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bimp.tempSelectBitmap.clear();
			finish();
		}
		// Every key is reported unhandled; back also clears the selection and finishes first.
		return false;
	}

	@Override
	protected void onResume() {
		// Refreshes check marks and counts from Bimp.tempSelectBitmap as it stands on return.
		gridImageAdapter.notifyDataSetChanged();
		isShowOkBt();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE) {
		if (data !=null){
			pack_position = data.getIntExtra("position", 0);
			headerTitle.setText(contentList.get(pack_position).bucketName);
		dataList.clear();
		dataList.addAll(contentList.get(pack_position).imageList);
		// Only the combined bucket gets the null slot back, which keeps the index shift in
		// onYuLanClick correct.
		if (pack_position==0)
			dataList.add(0, null);
		gridImageAdapter.setlist(dataList);
			
		}
			
		}else if (requestCode == GalleryACCODE) {

			if (data != null) {
			
				gridviewBitmapCaches = null;
		gridviewBitmapCaches= new HashMap<String, Bitmap>();
			int type = data.getIntExtra("type", 0);
			
				
				// A nonzero type from the gallery closes this screen too; 0 or a missing extra
				// keeps it open.
				if (type != 0) {
				finish();
			}
			}
			
			
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();
	/**
	 * Recycles and removes cached bitmaps, keyed by image path, for dataList positions from
	 * fromPositions up to but not including toPositions.
	 */
	private void recycleBitmapCaches(int fromPositions, int toPositions) {
		for (int del = fromPositions; del < toPositions; del++) {
			// Index 0 is the null slot; the loop index jumps to 1 so the first picture is read
			// instead.
			if (dataList.get(del)==null)
			{
				System.out.println("del :"+del);
				del=1;
			}
			if (gridviewBitmapCaches!=null && dataList.get(del)!=null&& dataList.get(del).getImagePath()!=null)
		{
			
		}else {
			System.out.println("nullnullnullnullnullnullnullnull");
		}
				Bitmap delBitmap = gridviewBitmapCaches.get(dataList.get(del)
						.getImagePath());
				System.out.println("imagePath :"+dataList.get(del)
						.imagePath);
				if (delBitmap != null) {
					Log.d("aaaaaaa", "release position:" + del);
					gridviewBitmapCaches.remove(dataList.get(del)
							.getImagePath());
					delBitmap.recycle();
				}
			

		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			System.out.println("onScrollonScrollonScrollonScrollonScroll"+firstVisibleItem);
			// Releases bitmaps above and below the visible window; with first 6, 12 visible and 40
			// in total it recycles positions 0–5 and 18–39.
			recycleBitmapCaches(0, firstVisibleItem);
			recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
