package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;

/**
 * First step of a user who chose "我是家长": explains how a parent gets a child and its class into
 * the app, and leads to AddChildActivity.
 */
public class ParentInActivity extends BaseActivity {

	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id = R.id.tishi_tv)
	TextView tishi_tv;
	@AbIocView(click = "OnClick", id = R.id.ok)
	Button ok;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentin);
		context = this;
		title_tv.setText("我是家长");
		back_iv.setVisibility(View.VISIBLE);
		tishi_tv.setText("请添加您的孩子，填写老师提供的班级加入码即可加入孩子的班级。\n"
				+ "如果家人已经添加了孩子，请让户主在“我的家庭成员”中添加您的手机号。");
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.ok:
			startActivity(new Intent(context, AddChildActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
