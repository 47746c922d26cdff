/*
 * Shows the user's name and phone from SpUtil and opens the screens that change them. onRestart
 * re-reads both values so edits made there appear on return, and the caller receives RESULT_OK.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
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
import com.symelio.babyschool.entity.FamilyEntity;
import com.symelio.babyschool.entity.MyClassEntity;
import com.symelio.babyschool.util.SpUtil;

public class MyInfoActivity extends BaseActivity{
	@AbIocView(id=R.id.title_tv)
	TextView title_tv;
	@AbIocView(id=R.id.name_tv)
	TextView name_tv;
	@AbIocView(id=R.id.tel_tv)
	TextView tel_tv;
	@AbIocView(click="OnClick",id=R.id.back_iv)
	ImageView back_iv;
	@AbIocView(click="OnClick",id=R.id.right_iv1)
	TextView ok_iv;
	@AbIocView(click="OnClick",id=R.id.name_layout)
	RelativeLayout name_layout;
	@AbIocView(click="OnClick",id=R.id.tel_layout)
	RelativeLayout tel_layout;
	MyClassEntity myClassEntity;
	FamilyEntity familyEntity;
	Context context;
	String card;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		back_iv.setVisibility(View.VISIBLE);
		title_tv.setText("个人信息");
		name_tv.setText(SpUtil.getUserName());
		tel_tv.setText(SpUtil.getPhone());
		context=this;
		// The system back key returns RESULT_OK too, so Mine re-reads the name and phone either way.
		setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected void onRestart() {
		// Runs when this activity comes back to the foreground, for example after
		// ChangeNameActivity or ChangePhoneNumActivity, which are started without a request code.
		name_tv.setText(SpUtil.getUserName());
		tel_tv.setText(SpUtil.getPhone());
		super.onRestart();
	}
	
	public void OnClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.back_iv:
			// The back icon sets RESULT_OK with an empty Intent before finishing, so the caller
			// sees the same result as with the back key.
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.name_layout:
			intent.setClass(context, ChangeNameActivity.class);
			startActivity(intent);
			break;
		case R.id.tel_layout:
			intent.setClass(context, ChangePhoneNumActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
