/*
 * Changes the account's phone number in two steps: the user asks for a verification code sent to
 * the new number, then submits the number and code through XHDBizProxy.changePhone. Requesting a
 * code starts a per-second countdown on code_tv, driven by handler and runnable, with jishi as the
 * shared remaining count. It also starts an SmsObserver whose handler fills the code field from an
 * incoming message. The observer is stopped by that message, by a ten-minute timer or when the
 * screen pauses, and a successful change returns RESULT_OK.
 */
package com.symelio.babyschool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.SmsObserver;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;

public class ChangePhoneNumActivity extends BaseActivity{
	Context context;
	//顶部标题
	@AbIocView(id=R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;
	//获取验证码
	@AbIocView(id = R.id.code_tv, click = "OnClick")
	TextView code_tv;
	//返回
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id=R.id.code_et)
	EditText code_et;
	@AbIocView(id=R.id.tel_et)
	EditText tel_et;
	String code;
	String tel;
	SmsObserver smsObserver;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephonenum);
		context = this;
		title_tv.setText("换号");
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.VISIBLE);
		changeOkBg();
		// Receives the code read from an incoming SMS, puts it in the field and stops listening.
		Handler handler1 = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        code_et.setText(msg.obj.toString());
				smsObserver.stopOb();
		    }
		};
		smsObserver = new SmsObserver(context, handler1);
		tel_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Editing the number cancels a running countdown and zeroes jishi, so a code can
				// be requested again for the new number; code_tv takes the active color only at 11
				// characters.
				tel = tel_et.getText().toString();
				if(jishi>0){
					handler.removeCallbacks(runnable);
		            jishi = 0;
					code_tv.setText("获取短信验证码");
					code_tv.setTextColor(getResources().getColor(R.color.style_c));
				}
				if(tel.length() == 11){
					code_tv.setTextColor(getResources().getColor(R.color.style_c));
				}else{
					code_tv.setTextColor(getResources().getColor(R.color.hint));
				}
				
				changeOkBg();
			}
		});
		code_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				code = code_et.getText().toString();
				changeOkBg();
			}
		});
	}
	int jishi = 0;
	private Handler smsObserverhandler = new Handler();
	/**
	 * Scheduled 600000 ms (ten minutes) after a successful code request, to stop the observer if
	 * no SMS has arrived by then.
	 */
	private Runnable smsObserverrunnable = new Runnable() {  
	    public void run() {  
	    	smsObserver.stopOb();
	        smsObserverhandler.removeCallbacks(smsObserverrunnable);
	    }  
	};
	private Handler handler = new Handler();  
    /**
     * Ticks once per second: it lowers jishi, never below 0, and either shows the remaining
     * seconds or, at 0, restores the request label and stops. With a start value of 3, the label
     * shows 3秒 at the request, 2秒 right away, 1秒 a second later, and the request label a second
     * after that.
     */
    private Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
            // handler自带方法实现定时器  
            jishi = Math.max(jishi - 1, 0);
            if(jishi == 0){
            	code_tv.setText("获取验证码");
            	code_tv.setTextColor(getResources().getColor(R.color.style_c));
				handler.removeCallbacks(runnable);
            }else{
				handler.postDelayed(this, 1*1000); 
				code_tv.setText(jishi + "秒");
            }
        }  
    };  
	
	
	/**
	 * Submit is enabled only when the code has exactly 6 characters and the number exactly 11; the
	 * click still checks the number with Tools.isMobile.
	 */
	private void changeOkBg(){
		tel = tel_et.getText().toString();
		code = code_et.getText().toString();
		if(code.length()==6 && tel.length()==11){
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
				if(tel==null || !Tools.isMobile(tel)){
					ToastUtil.showShort(context, "请输入正确的手机号码");
					return;
				}
				XHDBizProxy.changePhone(context, tel, code, new AfterInvoker() {
					@Override
					protected void afterInvoker(int retVal, Object ret) {
						if(retVal == 1){
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
				break;
			case R.id.code_tv:
				// Taps are ignored while a countdown runs or while the number is empty; jishi is
				// set before the request, so repeated taps do nothing while it is pending.
				String tel = tel_et.getText().toString();
				if(jishi == 0){
					if(!"".equals(tel)){
						if(!Tools.isMobile(tel)){
							ToastUtil.showShort(context, "请输入正确的手机号码");
						}else{
							code_et.requestFocus();
							jishi = Constantss.jishi;
				            code_tv.setTextColor(getResources().getColor(R.color.hint));
							SendYzm(tel);
						}
					}
				}
				break;
			default:
				break;			
		}
	}

	/**
	 * Clears the old code, then asks XHDBizProxy for a code. On retVal 1 it starts the observer,
	 * its timeout and the countdown; otherwise it zeroes jishi so the user can retry. A non-empty
	 * string returned directly by the call is put into the code field.
	 */
	protected void SendYzm(String tel) throws Exception  {
		if(!Tools.isMobile(tel)){
			ToastUtil.showShort(context, "请输入正确的手机号码");
			return;
		}
		code_et.setText("");
		String yzm = XHDBizProxy.getYzm4UnRegedPhone(context,tel, new AfterInvoker() {
			@Override
			public void afterInvoker(int retVal, Object ret) {
				if(retVal == 1){
					smsObserver.startOb();
					smsObserverhandler.postDelayed(smsObserverrunnable, 600000L);
					code_tv.setText(jishi + "秒");
		            handler.postDelayed(runnable, 0*1000);  
				}else{
					jishi = 0;
					code_tv.setTextColor(getResources().getColor(R.color.style_c));
				}
			}
		});	
		if(!"".equals(yzm)){
			code_et.setText(yzm);
		}
	}
	@Override
	protected void onPause() {
		// Stops reading SMS and drops a pending observer stop while the screen is not in front.
		smsObserver.stopOb();
		smsObserverhandler.removeCallbacks(smsObserverrunnable);
		super.onPause();
	}
}
