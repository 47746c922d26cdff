/*
 * Shows a photo taken from the path extra, or from temp.jpg on the SD card when no path is given,
 * scaled by Bimp and turned by the degree Tools reads from the file. Tapping the photo toggles the
 * header and bottom bars. Rotate turns the bitmap by 90 degrees and writes it back to the same
 * path through saveBitmap. The buttons finish with a type extra of 1 for confirm or 0 for cancel.
 */
package com.symelio.babyschool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowImageActivity1 extends BaseActivity {

	@AbIocView(id = R.id.photoView, click = "OnClick")
	ImageView imageView;
	/**
	 * Bitmap on screen; each rotation replaces it, and it is put back when saving fails.
	 */
	Bitmap bm;
	@AbIocView(id = R.id.xuanzhuan, click = "OnClick")
	TextView xuanzhuan;

	@AbIocView(id = R.id.quxiao, click = "OnClick")
	TextView quxiao;
	@AbIocView(id = R.id.ok_button, click = "OnClick")
	Button ok_button;
	@AbIocView(id = R.id.cancel, click = "OnClick")
	Button cancel;

	String path;
	@AbIocView(id = R.id.headview)
	RelativeLayout headview;
	@AbIocView(id = R.id.bottom_layout)
	RelativeLayout bottom_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimage1);
		path = getIntent().getStringExtra("path");
		if (path == null) {

			path = DeviceInfo.getSDPath() == null ? null : DeviceInfo
					.getSDPath() + "/temp.jpg";
		}
		try {
			// The rotation degree is read from the file before decoding, and a positive value
			// rotates the scaled bitmap so it displays upright.
			int rt = Tools.readPictureDegree(path);
			bm = Bimp.revitionImageSize(path);
			if (rt > 0) {
				bm = AbImageUtil.rotateBitmap(bm, rt);
			}
			imageView.setImageBitmap(bm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.photoView:
			if (headview.getVisibility() == View.VISIBLE) {
				headview.setVisibility(View.GONE);
				bottom_layout.setVisibility(View.GONE);
			} else {
				headview.setVisibility(View.VISIBLE);
				bottom_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.cancel:
			back(0);
			break;
		case R.id.quxiao:
			back(0);
			break;
		case R.id.ok_button:
			back(1);
			break;
		case R.id.xuanzhuan:
			if (bm == null) {
				break;
			}
			// Keeps the old bitmap so that a failed save leaves both the screen and the file at
			// the previous orientation.
			Bitmap previous = bm;
			bm = AbImageUtil.rotateBitmap(bm, 90);
			if (!saveBitmap()) {
				bm = previous;
				break;
			}
			imageView.setImageBitmap(bm);
			break;
		default:
			break;
		}
	}

	/** Writes bm over path through a temporary file; false when it could not be written. */
	public boolean saveBitmap() {
		Log.e("111111", "保存图片");
		File f = new File(path);
		File tmp = new File(path + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			// PNG is written whatever the file extension is; the quality value 90 has no effect
			// for PNG.
			boolean written = bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			if (!written) {
				throw new IOException("compress returned false");
			}
			if (f.exists()) {
				// The old file is removed first because File.renameTo is not guaranteed to replace
				// an existing target.
				f.delete();
			}
			if (!tmp.renameTo(f)) {
				throw new IOException("rename failed");
			}
			Log.i("111111", "已经保存");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so the partial temp file is removed and false is
		// returned.
		tmp.delete();
		return false;
	}

	/**
	 * Cancel and confirm both report RESULT_OK, so the caller tells them apart by the type extra,
	 * 0 or 1. The extra is added to the same Intent passed to setResult, before finish.
	 */
	public void back(int type) {
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		intent.putExtra("type", type);
		this.finish();
	}
}
