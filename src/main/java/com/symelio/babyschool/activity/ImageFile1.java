/*
 * Lists image folders so the user can pick one, then returns the chosen index as the "position"
 * extra with RESULT_OK and finishes. The folder list is borrowed from the static contentList of
 * whichever picker launched it, so that index is valid in the caller's list. The activity also
 * registers itself in PublicWay.activityList.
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

public class ImageFile1 extends Activity {
	//定义列表对象
	private FolderAdapter1 folderAdapter;
	public static List<ImageBucket> contentList;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_image_file1"));
		PublicWay.activityList.add(this);
		mContext = this;
		// The static field shares the list of the picker that opened it: the returned position
		// indexes that picker's own contentList.
		String caller = getCallingActivity() == null ? "" : getCallingActivity().getClassName();
		contentList = caller.equals(SYAlbumActivity.class.getName()) ? SYAlbumActivity.contentList
				: caller.equals(WebAlbumActivity.class.getName()) ? WebAlbumActivity.contentList
				: AlbumActivity.contentList;
		//获得表格对象实例
		ListView listView = (ListView) findViewById(Res.getWidgetID("fileListView"));
		TextView textView = (TextView) findViewById(Res.getWidgetID("headerTitle"));
		textView.setText(Res.getString("photo"));
		folderAdapter = new FolderAdapter1(this,contentList);
		// pos is the row index in contentList, and the caller reads it back as "position".
		folderAdapter.setOnChoiceClickListener(new FolderAdapter1.OnChoiceClickListener() {
			@Override
			public void onChoice(int pos) {
				Intent intent=new Intent();
				intent.putExtra("position", pos);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setAdapter(folderAdapter);

	}

	private class CancelListener implements View.OnClickListener {// 取消按钮的监听器
		@Override
		public void onClick(View v) {
			// 清空选择的图片
			Bimp.tempSelectBitmap.clear();
			finish();
		}
	}

	/**
	 * Back finishes without calling setResult, so the caller receives RESULT_CANCELED. Returning
	 * true consumes every key, not only back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是返回键
			finish();
		}
		return true;
	}
}
