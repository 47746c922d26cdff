/*
 * Screen where the user enters a class join code for the family passed in the intent extra
 * "entity". The confirm button starts greyed out and unclickable. A text watcher turns it on only
 * while the code field has text. Tapping it sends the family id and the code through
 * XHDBizProxy.joinClass. A return value of 1 sets RESULT_OK and closes the screen so the caller
 * can react.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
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
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.FamilyEntity;
import com.symelio.babyschool.util.ToastUtil;

/**
 * 添加班級頁面
 * 
 * @ClassName: AddClassActivity
 * 
 */
public class AddClassActivity extends BaseActivity {
	Context context;
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(id = R.id.num_et)
	EditText num_et;

	/**
	 * Family given by the caller under the "entity" extra; its id goes with the join code and its
	 * name is shown in the title.
	 */
	FamilyEntity entity;

	// 确定按钮
	@AbIocView(id = R.id.right_iv1, click = "OnClick")
	TextView ok_iv;
	// 返回按钮
		@AbIocView(id = R.id.back_iv, click = "OnClick")
		ImageView back_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_class);
		context = this;
		// Starts in the disabled look and unclickable because the code field is empty when the
		// screen opens.
		ok_iv.setBackgroundResource(R.drawable.rightu);
		ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
		ok_iv.setClickable(false);
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.VISIBLE);
		entity = (FamilyEntity) getIntent().getSerializableExtra("entity");
		if(entity!=null){
			title_tv.setText("加入新班级    "+entity.getName());
		}
		
		// Keeps the button in step with the field: any non-empty text, even spaces, enables it,
		// and clearing the field brings back the disabled look.
		num_et.addTextChangedListener(new TextWatcher() {
			  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
  
            }  
          
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }  
            @Override  
            public void afterTextChanged(Editable s) {  
            	String num = num_et.getText().toString();
            	if(!"".equals(num)){
            		ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
            		ok_iv.setTextColor(getResources().getColor(R.color.right_c));
            		ok_iv.setClickable(true);
            	}else{
            		ok_iv.setBackgroundResource(R.drawable.rightu);
            		ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
            		ok_iv.setClickable(false);
            	}
            }  
        });  
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.right_iv1:
			// An empty code shows a prompt toast instead of calling joinClass.
			if(!"".equals(num_et.getText().toString())){
				try {
					XHDBizProxy.joinClass(context, entity.getId(), num_et.getText().toString(), new AfterInvoker(){
						@Override
						protected void afterInvoker(int retVal, Object ret) {
							// Only retVal 1 counts as joined; any other value leaves the screen
							// open with no message from here.
							if(retVal==1){
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}
						}});
				} catch (Exception e) {
					// Catches only exceptions thrown by the joinClass call itself; a non-1 result
					// in the callback does not reach this toast.
					ToastUtil.showLong(context, "加入班级失败");
				}
			}else{
				ToastUtil.showLong(context, "请输入班级加入码");
			}
			break;
		case R.id.back_iv:
			finish();
			break;

		}
	}
}
