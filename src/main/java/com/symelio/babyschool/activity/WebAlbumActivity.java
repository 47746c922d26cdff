/*
 * Lets the user pick images from the device's albums, or take a new photo, then uploads them one
 * by one and hands the upload results back to the caller. initData fills dataList with every image
 * plus a null first slot that opens the camera. The grid adapter shares dataList and the static
 * Bimp.tempSelectBitmap selection, which the item listener keeps within PublicWay.num. Album
 * switching, preview and capture run as child screens whose results come back through
 * onActivityResult under request codes 1, 2, 104 and 105. Pressing 发送 or confirming a photo starts
 * uploadFile; once every selected image has a result, these go into the "paths" extra and the
 * screen finishes with RESULT_OK.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.util.AlbumHelper;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.ImageBucket;
import com.symelio.babyschool.util.PublicWay;
import com.symelio.babyschool.util.Res;
import com.symelio.babyschool.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the grid's scroll listener in initView, so that onScroll can drop cached bitmaps
 * for cells outside the visible window.
 */
public class WebAlbumActivity extends Activity implements AbsListView.OnScrollListener{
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
	// 启动该Activity的Intent对象
	private Intent intent;
	// 显示手机里的所有图片的列表的适配器
	private AlbumGridViewAdapter gridImageAdapter;
	// 当前上下文
	private static Context mContext;

	// 查看图片列表
	public static final int REQUESTCODE = 1;
	// 图片来源列表
	public static final int GalleryACCODE = 2;

	// 有序的显示手机里的图片的列表的数据
	public static List<ImageItem> dataList = new ArrayList<ImageItem>();
	public static Bitmap  bitmap; 

	//上传图片对话框
	NiftyDialogBuilder dialog;
	/**
	 * Message line inside the upload dialog; uploadFile rewrites it with the current index, e.g.
	 * 正在上传图片 2/3...
	 */
	TextView name;
	View view;
	/**
	 * Re-read from the selection on each uploadFile call; the upload chain ends once strings holds
	 * this many entries.
	 */
	int count=0; //照片的张数
	/**
	 * 1-based index of the image being uploaded. It is reset to 0 before a send and incremented
	 * before each upload, so tempSelectBitmap.get(pos-1) is the current file.
	 */
	int pos = 0;
	/**
	 * Values returned by each successful upload, in upload order; they become the "paths" extra.
	 */
	List<String> strings = new ArrayList<String>();

	/**
	 * Album buckets from AlbumHelper. initData puts a combined bucket at index 0 when any buckets
	 * exist, and the position returned by ImageFile1 indexes this list.
	 */
	public static List<ImageBucket> contentList;
	/**
	 * Index of the bucket shown in the grid; 0 is the combined bucket, the only one that gets the
	 * camera slot.
	 */
	public static int pack_position = 0;
	TextView headerTitle;
	private AlbumHelper helper;
	/**
	 * Every image from AlbumHelper, without the camera slot; initData copies it into dataList and
	 * into the combined bucket.
	 */
	private List<ImageItem> allList;

	/**
	 * Thumbnails keyed by image path. They are replaced with an empty map before the gallery
	 * screen opens, and onScroll removes and recycles entries for off-screen cells.
	 */
	public static Map<String,Bitmap> gridviewBitmapCaches=new HashMap<String,Bitmap>();

	/**
	 * One fixed file for camera output, or null when no SD path exists; each capture reuses it,
	 * then it is previewed and uploaded.
	 */
	String imageTemplePath = DeviceInfo.getSDPath()==null?null:DeviceInfo.getSDPath()+"/temp.jpg";
	/**
	 * The order matters: the selection is cleared before initView builds the adapter and the
	 * button label from it, initData fills dataList before the adapter wraps it, and isShowOkBt
	 * needs the buttons that initView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_album"));
		Constantss.is_add_ima = true;
		PublicWay.activityList.add(this);
		mContext = this;
		Bimp.tempSelectBitmap.clear();
		initData();
		initView();
		initListener();
		isShowOkBt();
	}
	/**
	 * Returns the context stored by the most recent onCreate, for callers that hold no reference
	 * to this screen.
	 */
	public static Context getContext(){
		return mContext;
	}
	// 预览按钮的监听
	private class PreviewListener implements View.OnClickListener {
		public void onClick(View v) {
			// Reuses the launching Intent with type 1 and position as the string "0". The grid
			// preview instead sends type 2 and an int position. The answer comes back under
			// GalleryACCODE.
			if (Bimp.tempSelectBitmap.size() > 0) {
				gridviewBitmapCaches=null;gridviewBitmapCaches=new HashMap<String, Bitmap>();
				intent.putExtra("position", "0");
				intent.setClass(WebAlbumActivity.this,WebChoiceImaGalleryActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent,GalleryACCODE);
			}
		}

	}

	/**
	 * Finishes without calling setResult.
	 */
	private class CancelListener implements View.OnClickListener {//取消按钮的监听
		public void onClick(View v) {
			Bimp.tempSelectBitmap.clear();
			finish();
		}

	}

	private class BackListener implements View.OnClickListener {// 返回按钮监听
		public void onClick(View v) {
			// Reloads the buckets so that index 0 of contentList is the combined bucket again
			// before ImageFile1 returns a position into it. The selection is kept.
			initData();
			if (contentList.size() > 0) {
				headerTitle.setText(contentList.get(0).bucketName);
			}
			// ImageFile1's answer arrives under REQUESTCODE carrying the chosen bucket index.
			intent.setClass(WebAlbumActivity.this, ImageFile1.class);
			startActivityForResult(intent, REQUESTCODE);
		}

	}

	/**
	 * Rebuilds dataList and contentList from AlbumHelper. Example: 30 images in 3 folders give
	 * dataList 31 entries (null, then 30 items) and contentList 4 buckets, the first named 全部图片
	 * with count 30.
	 */
	public void initData() {
		pack_position =0;
		// Cleared in place rather than replaced, because the adapter holds this same list object.
		dataList.clear();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(true);
		allList=helper.getAllList();
		dataList.addAll(allList);
		// 第一项留空，作为拍照入口
		dataList.add(0,null);
		if(contentList.size()>0){
			ImageBucket all=new ImageBucket();
			// The count is taken from allList, so the null camera slot is not counted.
			all.count=allList.size();
			all.bucketName="全部图片";
			all.imageList=new ArrayList<ImageItem>();
			all.imageList.addAll(allList);
			contentList.add(0, all);
		}
		pos=0;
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

		// The launching Intent is kept and reused for the preview and album screens and for the
		// final result, so its extras travel along.
		intent = getIntent();
		intent.getExtras();

		gridView = (GridView) findViewById(Res.getWidgetID("myGrid"));
		// The adapter gets the same dataList and selection lists, so changes made here show after
		// notifyDataSetChanged or setlist.
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(Res.getWidgetID("myText"));
		gridView.setEmptyView(tv);
		okButton = (Button) findViewById(Res.getWidgetID("ok_button"));
		// With 2 selected and a limit of 9, this reads 完成(2/9); isShowOkBt later overwrites it
		// with a 发送 label.
		okButton.setText(Res.getString("finish")+"(" + Bimp.tempSelectBitmap.size()
						+ "/"+PublicWay.num+")");

		okButton.setBackgroundResource(R.drawable.rightu);
		okButton.setTextColor(mContext.getResources().getColor(R.color.white));
		gridView.setOnScrollListener(this);

		// The upload dialog is built once here and reused by uploadFile. Its cancel button
		// dismisses it and makes the send button clickable again.
		view = View.inflate(mContext, R.layout.dialog_cusuploadim,
				null);
		name = (TextView) view.findViewById(R.id.tv);
		dialog = NiftyDialogBuilder.getInstance(mContext);
		dialog.setTitle("上传图片");
		dialog.setCustomView(view, mContext);
		dialog.setNegativeButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						okButton.setTextColor(getResources().getColor(R.color.right_c));
						okButton.setBackgroundResource(R.drawable.ima_ok_select);
						okButton.setClickable(true);

					}
				});
	}

	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked,Button chooseBt) {
						// At the limit, every tap unchecks the cell. If the item was already
						// selected it is removed, dropping the count by one; otherwise the
						// only_choose_num toast appears. Example: with a limit of 9 and 9 chosen,
						// tapping a tenth image shows the toast.
						if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							if (!removeOneData(dataList.get(position))) {
								Toast.makeText(WebAlbumActivity.this,Res.getString("only_choose_num"), 200)
										.show();
							}
							return;
						}

						// position indexes dataList, camera slot included.
						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							Bimp.tempSelectBitmap.add(dataList.get(position));
							okButton.setText(Res.getString("finish") + "(" + Bimp.tempSelectBitmap.size()
											+ "/"+PublicWay.num+")");

						} else {
							Bimp.tempSelectBitmap.remove(dataList.get(position));
							chooseBt.setVisibility(View.GONE);
							okButton.setText(Res.getString("finish") + "(" + Bimp.tempSelectBitmap.size()
											+ "/"+PublicWay.num+")");
						}
						isShowOkBt();
					}

					@Override
					public void onYuLanClick(int position) {
						// A null entry is the camera slot, so tapping it opens the camera instead
						// of the preview.
						if(dataList.get(position)==null){
							callCaptrueMethod();
						}else{
							// When the camera slot is present, the position shifts down by one to
							// skip it; e.g. grid position 5 becomes 4.
							if(dataList.get(0)==null){
								position=position-1;
							}
							gridviewBitmapCaches=null;gridviewBitmapCaches=new HashMap<String, Bitmap>();
							Intent intent=new Intent(mContext,WebChoiceImaGalleryActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("position", position);
							startActivityForResult(intent,GalleryACCODE);
						}
					}

				});
		okButton.setOnClickListener(new AlbumSendListener());
	}

	// 完成按钮的监听
	private class AlbumSendListener implements View.OnClickListener {
		/**
		 * Resets per-send state so the send starts from the first selected image.
		 */
		public void onClick(View v) {
			strings.clear();
			pos=0;
		//上传图片
			uploadFile();

		}

	}



	/**
	 * Returns false when the item was not selected; the click listener then shows the limit toast.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			okButton.setText(Res.getString("finish") + "(" + Bimp.tempSelectBitmap.size()
							+ "/"+PublicWay.num+")");
			return true;
		}
		return false;
	}

   /**
    * Matches both buttons to the selection size: disabled with grey preview text when nothing is
    * chosen, enabled otherwise. Example: 3 chosen of 9 gives 发送(3/9) and 预览(3).
    */
   public void isShowOkBt(){
	   if(Bimp.tempSelectBitmap.size()>0){
			okButton.setText("发送" + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setBackgroundResource(R.drawable.ima_send_select);
			okButton.setTextColor(mContext.getResources().getColor(R.color.violet1));
			preview.setTextColor(Color.WHITE);
		}else{
			okButton.setText("发送" + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")" );
			preview.setClickable(false);
			okButton.setClickable(false);
			okButton.setBackgroundResource(R.drawable.rightu);
			okButton.setTextColor(mContext.getResources().getColor(R.color.white));
			preview.setTextColor(Color.GRAY);
		}
		if(Bimp.tempSelectBitmap.size()==0){
			preview.setText("预览");
		}else{
			preview.setText("预览"+"(" + Bimp.tempSelectBitmap.size() + ")" );
		}
   }
	/**
	 * Back discards the selection and finishes; the method returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Bimp.tempSelectBitmap.clear();
			finish();
		}
		return false;
	}
	@Override
	protected void onResume() {
		gridImageAdapter.notifyDataSetChanged();
		isShowOkBt();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and only those reach the super call.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			// The grid is refilled from the returned bucket, and only bucket 0 gets the camera
			// slot back. Example: position 2 shows the third bucket's images with no camera cell.
			case REQUESTCODE:
				if(data!=null){
					pack_position = data.getIntExtra("position", 0);
					headerTitle.setText(contentList.get(pack_position).bucketName);
					dataList.clear();
					dataList.addAll(contentList.get(pack_position).imageList);
					if(pack_position==0){
						dataList.add(0,null);
					}
					gridImageAdapter.setlist(dataList);
				}
				break;
			case GalleryACCODE:
				if(data!=null){
					gridviewBitmapCaches=null;gridviewBitmapCaches=new HashMap<String, Bitmap>();
					int type=0;
					type=data.getIntExtra("type",0);
					// A non-zero type (发送) from the gallery screen sends the selection, as 发送 here does.
					if(type!=0){
						okButton.performClick();
					}
				}
				break;
			//上传图片
			case 104://拍照返回
				System.out.println("相机确定");
				if (data == null) {
					data = new Intent();
				}
				data.setClass(mContext,
						ShowImageActivity1.class);
				data.putExtra("path", imageTemplePath);
				startActivityForResult(data,
						105);
				break;
			case 105:
				System.out.println("相机预览");
				// ShowImageActivity1 answers OK also on cancel; "type" 0 means cancelled.
				if (data.getIntExtra("type", 1) == 0)
					break;
				// Confirming a photo replaces any album selection with that single photo and
				// uploads it.
				strings.clear();
				pos=0;
				Bimp.tempSelectBitmap.clear();
				ImageItem in =new ImageItem();
				in.setImagePath(imageTemplePath);
				Bimp.tempSelectBitmap.add(in);
				uploadFile();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	/**
	 * Walks dataList from fromPosition up to toPosition, exclusive. Each item whose path has a
	 * cached bitmap loses its cache entry and has that bitmap recycled; any exception ends the
	 * walk.
	 */
	private void recycleBitmapCaches(int fromPosition,int toPosition){
		for(int del=fromPosition;del<toPosition;del++){
			try {
				if(dataList.get(del)==null){
					System.out.println("del :" +del); 
					del=1;
				}
				if(gridviewBitmapCaches==null||dataList.get(del)==null||dataList.get(del).getImagePath()==null){
					System.out.println("nullnullnullnullnullnullnullnull"); 
				}
				Bitmap delBitmap=gridviewBitmapCaches.get(dataList.get(del).getImagePath());
				System.out.println("imagePath :" +dataList.get(del).imagePath); 
				if (delBitmap != null) {
					Log.d("aaaaaaa", "release position:" + del);
					gridviewBitmapCaches.remove(dataList.get(del).getImagePath());
					delBitmap.recycle();
				}
			}catch (Exception e) {
				break;
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Trims the cache on both sides of the visible window. Example: 10 cells visible from 10 out
	 * of 60 trims 0..9 and 20..59.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		System.out.println("onScrollonScrollonScrollonScrollonScroll"+firstVisibleItem); 
		recycleBitmapCaches(0,firstVisibleItem);
		recycleBitmapCaches(firstVisibleItem+visibleItemCount,totalItemCount);

	}
	//上传图片
	void uploadFile() {
		// Uploads one image per call and calls itself again from the success callback, so images
		// go up in sequence. Example: with 3 selected, pos runs 1, 2, 3, uploading items 0, 1, 2;
		// after the third success the screen finishes with 3 paths.
		try {
			count = Bimp.tempSelectBitmap.size();
			if(count>0){
			pos++;
			name.setText("正在上传图片" + pos + "/" + Bimp.tempSelectBitmap.size() + "...");
			// The dialog is shown on the first image only; later calls just update its text.
			if (dialog.isShowing()) {
				name.setText("正在上传图片" + pos + "/" + Bimp.tempSelectBitmap.size() + "...");
			} else {
				if (dialog.negativeButton != null) {
					dialog.negativeButton.setVisibility(View.VISIBLE);
				}
				dialog.show();
			}
			XHDBizProxy.uploadFile(mContext,
					Bimp.tempSelectBitmap.get(pos-1).getImagePath(),
					new AfterInvoker() {
						@Override
						protected void afterInvoker(int retVal, Object ret) {
							// Any result other than 1 counts as a failure: the dialog closes, the
							// send button becomes clickable and a toast appears. Collected results
							// stay in strings until the next send clears them.
							if (retVal != 1) {
								if (dialog.isShowing()) {
									dialog.dismiss();
									okButton.setTextColor(getResources().getColor(R.color.right_c));
									okButton.setBackgroundResource(R.drawable.ima_ok_select);
									okButton.setClickable(true);
								}
								ToastUtil.showLong(mContext, "图片上传失败，请稍后重试！");
							} else {
								strings.add(ret.toString());
								if(strings.size()==count){
									String[] st=new String[strings.size()];
									st=strings.toArray(st);
									// The result goes back on the launching Intent, so its
									// existing extras return alongside "paths".
									Intent intent=WebAlbumActivity.this.getIntent();
									intent.putExtra("paths", st);
									setResult(RESULT_OK, intent);
									finish();
								}else{
									// 逐张上传，直到全部完成
									uploadFile();
								}
							}

						}
					},true);
			}
		} catch (Exception e) {
			// An exception while starting an upload closes the dialog and makes the send button
			// clickable again, without a toast.
			if (dialog.isShowing()) {
				dialog.dismiss();
				okButton.setTextColor(getResources().getColor(R.color.right_c_u));
				okButton.setBackgroundResource(R.drawable.ima_ok_select);
				okButton.setClickable(true);
			}
			e.printStackTrace();
		}
	}
	/**
	 * Starts the camera only when DeviceInfo.getSDStatus returns true. The photo is written to
	 * imageTemplePath and handled under request 104; otherwise the tap does nothing.
	 */
	public void callCaptrueMethod() {
		if(DeviceInfo.getSDStatus(this)){
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//拍照
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + imageTemplePath));
			startActivityForResult(mIntent,
					104);
		}
	}
}
