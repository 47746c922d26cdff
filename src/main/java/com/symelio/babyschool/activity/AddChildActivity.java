/*
 * Collects a new child's name, sex, birthday, the parent's relationship to the child and the
 * num_et text, then submits them through XHDBizProxy.addChild. Sex and relationship are picked
 * from two ChoiceDialogs whose lists are filled in onCreate. The birthday comes from a three-wheel
 * date picker that is inflated once and shown with showDialog. One TextWatcher on four of the
 * fields enables the confirm button only when all of them are non-empty. OnClick checks the same
 * fields again before submitting. Leaving the screen by the back icon or the back key, or a
 * successful add, finishes with RESULT_OK.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.ChoiceDialog;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddChildActivity extends BaseActivity{

	@AbIocView(click="OnClick",id=R.id.back_iv)ImageView back_iv;
	@AbIocView(id=R.id.title_tv)TextView title;
	@AbIocView(id=R.id.name_et)EditText name_et;
	@AbIocView(click="OnClick",id=R.id.sex_tv)TextView sex_tv;
	@AbIocView(id=R.id.sex_tv2)TextView sex_tv2;
	@AbIocView(click="OnClick",id=R.id.time_tv)TextView time_tv;
	@AbIocView(click="OnClick",id=R.id.guanxi_tv)TextView guanxi_tv;
	@AbIocView(id=R.id.guanxi_tv2)TextView guanxi_tv2;
	@AbIocView(click="OnClick",id=R.id.right_iv1)TextView ok_iv;
	@AbIocView(id=R.id.num_et)EditText num_et;
	
	
	Context context;
	ChoiceDialog sexDialog;
	
	/**
	 * List order is significant: a dialog position indexes into these lists, and the guanxi_tv
	 * branch of OnClick maps labels back to the same indexes.
	 */
	List<String> sexlist=new ArrayList<String>();
	
	/**
	 * Positions 0 to 6 match codes 0 to 5 in getGx, except 家长, which is position 6 but code 99.
	 */
	List<String> gxlist=new ArrayList<String>();
	
	ChoiceDialog gxDialog;
	
	
	private View mTimeView1 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_child);
		context=AddChildActivity.this;
		back_iv.setVisibility(View.VISIBLE);
		
		ok_iv.setVisibility(View.VISIBLE);
		ok_iv.setBackgroundResource(R.drawable.rightu);
		ok_iv.setTextColor(getResources().getColor(R.color.white));
		ok_iv.setClickable(false);
		
		
		title.setText("添加孩子");
		
		sexlist.add("男");
		sexlist.add("女");
		
		gxlist.add("妈妈");
		gxlist.add("爸爸");
		gxlist.add("奶奶");
		gxlist.add("爷爷");
		gxlist.add("姥姥");
		gxlist.add("姥爷");
		gxlist.add("家长");
		
		// Both dialogs open on position 0. Picking an item writes its label into the paired
		// TextView, which fires the shared watcher.
		sexDialog= new ChoiceDialog(context, sexlist, 0);
		sexDialog.setOnDialogClickListener(new ChoiceDialog.OnDialogClickListener() {
			
			@Override
			public void onClick(int position) {
				sex_tv2.setText(sexlist.get(position));
			}
		});
		
		gxDialog= new ChoiceDialog(context, gxlist, 0);
		gxDialog.setOnDialogClickListener(new ChoiceDialog.OnDialogClickListener() {
			
			@Override
			public void onClick(int position) {
				guanxi_tv2.setText(gxlist.get(position));
			}
		});
		
		
		// num_et is not watched, so the form can be confirmed while it is empty.
		name_et.addTextChangedListener(watcher);
		sex_tv2.addTextChangedListener(watcher);
		guanxi_tv2.addTextChangedListener(watcher);
		time_tv.addTextChangedListener(watcher);
		
		
		// A stored relationship code, such as "99", is turned into its label, 家长, through getGx.
		// An empty value defaults to 妈妈. A code getGx does not know yields "", and non-numeric
		// text makes Integer.parseInt throw a NumberFormatException.
		String p2p=SpUtil.getP2S();
		
		if("".equals(p2p)){
			guanxi_tv2.setText("妈妈");
		}else{
			guanxi_tv2.setText(getGx(Integer.parseInt(p2p)));
		}
		
		sex_tv2.setText("男");
		
		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		
		initWheelDate(mTimeView1,time_tv);
		
		// The birthday is cleared after the picker is set up, so the form always opens with no
		// birthday and the confirm button disabled.
		time_tv.setText("");
	}
	
	
	
	/**
	 * Rereads all four fields on every change, so an edit to any one of them rechecks the whole
	 * form.
	 */
	TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
			String name=name_et.getText().toString();
			String time=time_tv.getText().toString();
			String sex=sex_tv2.getText().toString();
			String gx=guanxi_tv2.getText().toString();
			
			if(AbStrUtil.isEmpty(name)||AbStrUtil.isEmpty(time)||AbStrUtil.isEmpty(sex)||AbStrUtil.isEmpty(gx)){
				ok_iv.setBackgroundResource(R.drawable.rightu);
				ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
				ok_iv.setClickable(false);
			}else{
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setTextColor(getResources().getColor(R.color.right_c));
				ok_iv.setClickable(true);
			}
			
			
		}
	};
	
	/**
	 * 
	 * @param mDateView 视图
	 * @param mText 选择日期的TextView
	 */
	public  void initWheelDate(View mDateView,TextView mText){
		
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int month=calendar.get(Calendar.MONTH)+1;
		int day=calendar.get(Calendar.DATE);
		
		
		AbWheelView mWheelViewY = (AbWheelView)mDateView.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView)mDateView.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView)mDateView.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);
		
		
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.bg_d));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.bg_d));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.bg_d));
		
	
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		
		// The picker writes the chosen date into mText and is seeded with the current year minus
		// 3; for a current year Y, it opens on Y-3.
		AbWheelUtil.initWheelDatePicker(this, mText,
				mWheelViewY, mWheelViewM, mWheelViewD,
				okBtn,cancelBtn,
				year-3, 1, 1,1980,120,false);
	}

	
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:{

			// Returns RESULT_OK with an empty intent, the same result a successful add gives, so
			// the caller reloads in either case.
			Intent intent = new Intent();
			AddChildActivity.this.setResult(Activity.RESULT_OK, intent);
			AddChildActivity.this.finish();
		}
			break;
			
		case R.id.right_iv1:{

			// These checks repeat the watcher's rule because they run on every tap, and each stops
			// at the first empty field with a toast.
			if("".equals(name_et.getText().toString())){
				ToastUtil.showLong(context, "请输入孩子的姓名");
				return;
			}
			
			if("".equals(sex_tv2.getText().toString())){
				ToastUtil.showLong(context, "请选择孩子的性别");
				return;
			}
			
			if("".equals(time_tv.getText().toString())){
				ToastUtil.showLong(context, "请输入孩子的生日");
				return;
			}
			
			if("".equals(guanxi_tv2.getText().toString())){
				ToastUtil.showLong(context, "请选择和孩子的关系");
				return;
			}
			
			String gx=guanxi_tv2.getText().toString();
			String gxId="";
			
			if("妈妈".equals(gx)){
				gxId="0";
			}else if("爸爸".equals(gx)){
				gxId="1";
			}else if("奶奶".equals(gx)){
				gxId="2";
			}else if("爷爷".equals(gx)){
				gxId="3";
			}else if("姥姥".equals(gx)){
				gxId="4";
			}else if("姥爷".equals(gx)){
				gxId="5";
			}else if("家长".equals(gx)){
				gxId="99";
			}
			
			// Any text other than 男, such as 女, becomes 1.
			int sex=0;
			if("男".equals(sex_tv2.getText().toString())){
				sex=0;
			}else{
				sex=1;
			}
			
			//添加宝宝
			try {
				// Sends name, sex code, birthday text, an empty string and the num_et text. The
				// callback decides whether to close the form.
				XHDBizProxy.addChild(context,name_et.getText().toString(),sex,time_tv.getText().toString(),"" , num_et.getText().toString(), new AfterInvoker() {
				
				@Override
				protected void afterInvoker(int retVal, Object ret) {
					// Result codes 1, 0 and 5 to 9 (the child was added) close the form with
					// RESULT_OK; any other code keeps it open for another try.
					if(retVal==1||retVal==0||(retVal>=5&&retVal<=9)){
						Intent intent = new Intent();
						AddChildActivity.this.setResult(Activity.RESULT_OK, intent);
						AddChildActivity.this.finish();
					}
				}
				});
			} catch (Exception e) {
			
			}
			
		}
			break;
		case R.id.guanxi_tv:{
			// Opens the dialog on the current relationship's index. An empty or unknown label
			// opens at 0; for example, 家长 opens at 6.
			int pos=0;
			String gx=guanxi_tv2.getText().toString();
			if("".equals(gx)){
				pos=0;
			}else if("妈妈".equals(gx)){
				pos=0;
			}else if("爸爸".equals(gx)){
				pos=1;
			}else if("奶奶".equals(gx)){
				pos=2;
			}else if("爷爷".equals(gx)){
				pos=3;
			}else if("姥姥".equals(gx)){
				pos=4;
			}else if("姥爷".equals(gx)){
				pos=5;
			}else if("家长".equals(gx)){
				pos=6;
			}
			gxDialog.show(pos, "我是孩子的",gxlist);
		}
			break;
		case R.id.sex_tv:{
			// 男 or empty opens at 0, and 女 opens at 1.
			int pos=0;
			String sex=sex_tv2.getText().toString();
			if("".equals(sex)){
				pos=0;
			}else if("男".equals(sex)){
				pos=0;
			}else if("女".equals(sex)){
				pos=1;
			}
			sexDialog.show(pos, "性别",sexlist);
		}
			break;
		case R.id.time_tv:{
			// Shows the date picker view that onCreate inflated and wired to time_tv.
			showDialog(1,mTimeView1);
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Turns a stored relationship code into its label: 0 to 5 follow gxlist order and 99 is 家长.
	 * Any other code, such as 6, returns "".
	 */
	private String getGx(int id) {

		String gx = "";
		if (id == 0) {
			gx = "妈妈";
		} else if (id == 1) {
			gx = "爸爸";
		} else if (id == 2) {
			gx = "奶奶";
		} else if (id == 3) {
			gx = "爷爷";
		} else if (id == 4) {
			gx = "姥姥";
		} else if (id == 5) {
			gx = "姥爷";
		} else if (id == 99) {
			gx = "家长";
		}
		return gx;
	}
	
	private int getGxId(String gx) {
		int id = 0;
		if("妈妈".equals(gx)){
			id=0;
		}else if("爸爸".equals(gx)){
			id=1;
		}else if("奶奶".equals(gx)){
			id=2;
		}else if("爷爷".equals(gx)){
			id=3;
		}else if("姥姥".equals(gx)){
			id=4;
		}else if("姥爷".equals(gx)){
			id=5;
		}else if("家长".equals(gx)){
			id=99;
		}
		return id;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Handles only the first back-key event, ignoring repeats while the key is held. It
		// returns true so the default back handling does not also finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			Intent intent = new Intent();
			AddChildActivity.this.setResult(Activity.RESULT_OK, intent);
			AddChildActivity.this.finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
