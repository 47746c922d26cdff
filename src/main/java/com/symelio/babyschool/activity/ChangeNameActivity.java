/*
 * Edits the user's display name. The field starts with the stored name from SpUtil, and the submit
 * view is enabled only while the field is non-empty. A changeUserName call through XHDBizProxy
 * closes the screen once it reports success.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.SmsObserver;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.SpUtil;

public class ChangeNameActivity extends BaseActivity{
	Context context;
	//顶部标题
	@AbIocView(id=R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;
	//返回
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id=R.id.name_et)
	EditText name_et;
	String name;
	SmsObserver smsObserver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changename);
		context = this;
		title_tv.setText("更改姓名");
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.VISIBLE);
		changeOkBg();
		name_et.setText(SpUtil.getUserName());
		name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				changeOkBg();
			}
		});
		// Places the cursor after the prefilled name.
		name_et.setSelection(SpUtil.getUserName().length());
		// Overrides the state changeOkBg just set, so submit stays unclickable until the first
		// edit calls changeOkBg again.
		ok_iv.setClickable(false);
	}
	int jishi = 0;
	
	/**
	 * Runs at start and after each edit. It refreshes name, which is the value that gets
	 * submitted, and switches the submit view between its enabled and disabled look and
	 * clickability.
	 */
	private void changeOkBg(){
		name = name_et.getText().toString();
		if(name.length()>0){
			ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
			ok_iv.setTextColor(getResources().getColor(R.color.right_c));
			ok_iv.setClickable(true);
		}else{
			ok_iv.setBackgroundResource(R.drawable.rightu);
			ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
			ok_iv.setClickable(false);
		}
	}
	
	public void OnClick(View v) throws Exception  {
		switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
			case R.id.right_iv1:
				// The screen stays open unless the callback reports retVal 1.
				XHDBizProxy.changeUserName(name,context, new AfterInvoker() {
					@Override
					protected void afterInvoker(int retVal, Object ret) {
						if(retVal == 1){
							finish();
						}
					}
				});
				break;
			default:
				break;			
		}
	}

}
