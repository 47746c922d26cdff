/*
 * Shows a picture from the "path" extra, or temp.jpg on SD storage, and lets the user rotate and
 * upload it. onCreate loads a downscaled bitmap through Bimp and turns it by the degree Tools
 * reads from the file. Each rotate tap turns the bitmap 90 degrees and overwrites the file at
 * path, so the upload sends the rotated picture. Upload shows a dialog and, on success, finishes
 * with the server result as "ret".
 */
package com.symelio.babyschool.activity;

import android.content.Context;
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
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebShowImageActivity extends BaseActivity {
	@AbIocView(click = "OnClick", id = R.id.quxiao)
	TextView quxiao;
	@AbIocView(click = "OnClick", id = R.id.cancel)
	Button cancel;
	@AbIocView(click = "OnClick", id = R.id.xuanzhuan)
	TextView xuanzhuan;
	@AbIocView(click = "OnClick", id = R.id.ok_button)
	Button ok_button;
	String path;
	@AbIocView(click = "OnClick", id = R.id.photoView)
	ImageView imageView;
	Context context;
	@AbIocView(id = R.id.headview)
	RelativeLayout headview;
	@AbIocView(id = R.id.bottom_layout)
	RelativeLayout bottom_layout;
	NiftyDialogBuilder dialog;
	TextView name;
	View view;
	Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_showimage1);
		path = getIntent().getStringExtra("path");
		// path stays null when DeviceInfo reports no SD path.
		if (path == null) {
			path = DeviceInfo.getSDPath() == null ? null : DeviceInfo.getSDPath() + "/temp.jpg";
		}
		view = View.inflate(context, R.layout.dialog_cusuploadim, null);
		name = (TextView) view.findViewById(R.id.tv);
		dialog = NiftyDialogBuilder.getInstance(context);
		dialog.setTitle("上传图片");
		dialog.setCustomView(view, context);
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// On an IOException bm stays null and the image view is left empty.
		try {
			int degree = Tools.readPictureDegree(path);
			bm = Bimp.revitionImageSize(path);
			// Only a positive degree triggers a turn; 0 leaves the decoded bitmap as it is.
			if (degree > 0) {
				bm = AbImageUtil.rotateBitmap(bm, degree);
			}
			imageView.setImageBitmap(bm);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		// Tapping the picture shows or hides the header and bottom bars together.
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
			finish();
			break;
		case R.id.quxiao:
			finish();
			break;
		case R.id.ok_button:
			uploadFile();
			break;
		case R.id.xuanzhuan:
			// Turns are cumulative: each tap adds 90 degrees to the current bm, and the file is
			// saved before the view updates.
			bm = AbImageUtil.rotateBitmap(bm, 90);
			saveBitmap();
			imageView.setImageBitmap(bm);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes any existing file, then writes bm as PNG to the same path; Android's PNG encoder
	 * ignores the quality value of 90.
	 */
	public void saveBitmap() {

		Log.e("111111", "保存图片");
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("111111", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The dialog is shown before the request, so the user sees progress while XHDBizProxy uploads
	 * the file at path.
	 */
	void uploadFile() {
		try {
			name.setText("正在上传图片...");
			if (dialog.negativeButton != null)
				dialog.negativeButton.setVisibility(View.VISIBLE);
			dialog.show();
			XHDBizProxy.uploadFile(context, path, new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
					// On success the launching intent is returned with "ret" set to the server
					// result; any other retVal closes the dialog and shows a long toast.
					if (retVal == 1) {
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						intent.putExtra("ret", ret.toString());
						finish();
					} else {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						ToastUtil.showLong(context, "图片上传失败，请稍后重试！");
					}
				}
			}, true);
		} catch (Exception e) {
            // An exception thrown while starting the upload closes the dialog so it does not stay
            // on screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
			e.printStackTrace();
		}
	}
}
