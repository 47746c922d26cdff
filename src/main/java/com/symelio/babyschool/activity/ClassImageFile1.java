/*
 * Lists photo folders for picking one album. It shows the buckets already held in
 * `ClassPhotoAlbumActivity.contentList`, and choosing a row returns that row's index as the
 * "position" extra with `RESULT_OK`. The layout and view ids are looked up by name through `Res`.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symelio.babyschool.adapter.FolderAdapter1;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.ImageBucket;
import com.symelio.babyschool.util.PublicWay;
import com.symelio.babyschool.util.Res;

import java.util.List;

public class ClassImageFile1 extends Activity {
	private FolderAdapter1 folderAdapter;
	public static List<ImageBucket> contentList;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_image_file1"));
		PublicWay.activityList.add(this);
		mContext = this;
		
		// This is the same list object as the album activity's, so it is only filled if that
		// activity has loaded it first.
		contentList=ClassPhotoAlbumActivity.contentList;
		
		ListView listView = (ListView)findViewById(Res.getWidgetID("fileListView"));
		TextView headerTitle = (TextView)findViewById(Res.getWidgetID("headerTitle"));
		headerTitle.setText(Res.getString("photo"));
		folderAdapter = new FolderAdapter1(this, contentList);
		folderAdapter.setOnChoiceClickListener(new FolderAdapter1.OnChoiceClickListener() {
			@Override
			public void onChoice(int position) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
		listView.setAdapter(folderAdapter);
	}

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Every key is reported as handled. Back finishes without setting a result, so the caller
		// receives the default cancelled result.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;  
	}
	
	/**
	 * Empties the shared `Bimp.tempSelectBitmap` selection before closing, so the picked images
	 * are discarded.
	 */
	private class CancelListener implements View.OnClickListener{ //取消按钮的监听
		@Override
		public void onClick(View v) {
			//清空选择的图片
			Bimp.tempSelectBitmap.clear();
			ClassImageFile1.this.finish();
		}
	}
}
