/*
 * Shows a class's photo albums in a web view loaded from the server for the class in the "entity"
 * intent extra, with a button to create a new album. The loading overlay hides once the page
 * reports it has loaded. Creating an album opens AddClassPhotoActivity with request code 101, and
 * any RESULT_OK result reloads the list.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.entity.MyClassEntity;
import com.symelio.babyschool.viewcomponent.ProgressWebView;

public class ClassPhotoActivity extends BaseActivity {

	/**
	 * Views are bound by id through these annotations, and clicks on back_iv and ok_iv are routed
	 * to OnClick by name.
	 */
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id = R.id.webView)
	private ProgressWebView web;
	@AbIocView(id = R.id.load_layout)
	private RelativeLayout load_layout;
	@AbIocView(id = R.id.title_tv)
	private TextView title;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;

	Context context;

	MyClassEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classphoto);
		title.setText("班级相册");
		ok_iv.setText("  新建相册  ");
		ok_iv.setVisibility(View.VISIBLE);
		ok_iv.setTextColor(getResources().getColor(R.color.right_c));
		back_iv.setVisibility(View.VISIBLE);

		context = this;
		ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
		// The intent must carry a serialized MyClassEntity under "entity"; its id forms the clzid
		// query, e.g. id 7 gives /wxy/photos?clzid=7 after the server URL.
		entity = (MyClassEntity) getIntent().getSerializableExtra("entity");

		web.loadUrl(Macro.getXYServerUrl() + "/wxy/photos?clzid="
				+ entity.getId());
		web.setOnLoadedListener(new ProgressWebView.OnLoadedListener() {

			@Override
			public void Loaded() {
				// The flag is cleared before it is tested, so the loading overlay is hidden on the
				// first Loaded callback.
				first_load = false;
				if (!first_load) {
					load_layout.setVisibility(View.GONE);
				}

			}
		});

	}

	public void OnClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_iv:
			intent = new Intent();
			// Back always reports RESULT_OK to the caller before finishing.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.right_iv1:
			intent = new Intent(context, AddClassPhotoActivity.class);
			intent.putExtra("entity", entity);
			startActivityForResult(intent, 101);
			break;
		}
	}

	boolean first_load = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; on RESULT_OK the same album URL is loaded again to show
		// the current albums.
		if (resultCode == RESULT_OK) {
			web.loadUrl(Macro.getXYServerUrl() + "/wxy/photos?clzid="
					+ entity.getId());
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
