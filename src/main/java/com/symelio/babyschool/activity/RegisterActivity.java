/*
 * Registers a user with a phone number, a name and an SMS verification code. Three input listeners
 * keep the register button enabled only for input of valid length. The get-code button starts a
 * request whose callback begins a one-second countdown in jishi, driven by handler and runnable,
 * and starts an SmsObserver whose messages fill the code field. A delayed runnable stops the
 * observer after ten minutes, and onPause and onDestroy stop it as well. Registering sends the
 * stored tel, name and code to the biz proxy and opens MainActivity on success.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.SmsObserver;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.CommentEditText;

public class RegisterActivity extends BaseActivity {

	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back;
	@AbIocView(click = "OnClick", id = R.id.get_code_tv)
	TextView get_code_tv;
	@AbIocView(click = "OnClick", id = R.id.register_button)
	Button register_button;
	@AbIocView(id = R.id.tel_et)
	CommentEditText tel_et;
	@AbIocView(id = R.id.name_et)
	CommentEditText name_et;
	@AbIocView(id = R.id.code_et)
	CommentEditText code_et;
	@AbIocView(click = "OnClick", id = R.id.xieyi_tv)
	TextView xieyi_tv;

	Context context;
	SmsObserver smsObserver;
	String tel = "";
	String code = "";
	String name = "";
	/**
	 * Seconds left before another code can be requested; 0 means the request button is active.
	 */
	int jishi = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		back.setVisibility(View.VISIBLE);
		title_tv.setText("注册");
		tel_et.sethint("请输入您的手机号码");
		name_et.sethint("请输入您的姓名");
		code_et.sethint("请输入收到的短信验证码");
		// When a phone number is passed in, it and the code extra are filled in, and any countdown
		// is reset.
		if (getIntent().getStringExtra("tel") != null) {
			tel_et.setText(getIntent().getStringExtra("tel"));

			code_et.setText(getIntent().getStringExtra("code"));
			handler.removeCallbacks(runnable);
			jishi = 0;
			get_code_tv.setText("获取验证码");
			get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
			tel = tel_et.getText().toString();

		} else {
			// Otherwise the device's own number is used, with a +86 prefix removed.
			String telString = XhdUtil.getPhoneNum(context);
			telString = telString.replace("+86", "");
			tel_et.setText(telString);
			if (!"".equals(telString)) {
				handler.removeCallbacks(runnable);
				jishi = 0;
				get_code_tv.setText("获取验证码");
				get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
			}
		}
		register_button.setClickable(false);
		// Registration is enabled only for an 11-character phone number, a 6-character code and a
		// non-empty name. Otherwise the button is greyed and made unclickable.
		CommentEditText.onChangeListener changeListener = new CommentEditText.onChangeListener() {
			@Override
			public void onChange(String text) {
				name = name_et.getText();
				code = code_et.getText();
				String telStr = tel_et.getText().toString();
				if ("".equals(telStr) || telStr.length() != 11 || "".equals(code) || "".equals(name) || code.length() != 6) {
					register_button.setBackgroundResource(R.drawable.button);
					register_button.setClickable(false);
				} else {
					register_button.setBackgroundResource(R.drawable.login_select);
					register_button.setClickable(true);
				}
				// With an empty code and a full-length number, the countdown stops and the request
				// button is shown as ready again.
				if ("".equals(RegisterActivity.this.code) && telStr.length() == 11) {
					RegisterActivity.this.handler.removeCallbacks(RegisterActivity.this.runnable);
					RegisterActivity.this.jishi = 0;
					RegisterActivity.this.get_code_tv.setText("获取验证码");
					RegisterActivity.this.get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
				}
			}
		};
		// Any change to the phone number while a countdown runs cancels it, so a code can be
		// requested for the new number. The request label is highlighted only when the number has
		// 11 characters.
		tel_et.setonChangeListener(new CommentEditText.onChangeListener() {
			@Override
			public void onChange(String text) {
				tel = text;
				if (jishi > 0) {
					handler.removeCallbacks(runnable);
					jishi = 0;
					get_code_tv.setText("获取验证码");
					get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
				}
				if (RegisterActivity.this.tel.length() == 11) {
					get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
				} else {
					get_code_tv.setTextColor(getResources().getColor(R.color.hint));
				}
				name = name_et.getText();
				code = code_et.getText();
				String telStr = tel_et.getText().toString();
				if ("".equals(telStr) || telStr.length() != 11 || "".equals(code) || "".equals(name) || code.length() != 6) {
					register_button.setBackgroundResource(R.drawable.button);
					register_button.setClickable(false);
				} else {
					register_button.setBackgroundResource(R.drawable.login_select);
					register_button.setClickable(true);
				}
			}
		});
		name_et.setonChangeListener(changeListener);
		code_et.setonChangeListener(changeListener);
		tel_et.setType(CommentEditText.TYPE_NO);
		code_et.setType(CommentEditText.TYPE_NO);
		// This local handler, not the countdown field of the same name, receives the SMS
		// observer's messages. It writes the message object into the code field and stops
		// observing.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				code_et.setText(msg.obj.toString());
				smsObserver.stopOb();
			};
		};
		smsObserver = new SmsObserver(context, handler);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onPause() {
		// Leaving the screen cancels the delayed observer stop and stops the SMS observer.
		smsObserverhandler.removeCallbacks(smsObserverrunnable);
		smsObserver.stopOb();
		super.onPause();
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.get_code_tv:
			// jishi is set to the configured value before the request, so repeated taps are
			// ignored until the callback either starts the countdown or resets it to 0.
			if (jishi == 0) {
				tel = tel_et.getText().toString();
				if (!"".equals(tel)) {
					if (Tools.isMobile(tel)) {
						code_et.requestFocus();
						jishi = Constantss.jishi;
						get_code_tv.setTextColor(getResources().getColor(R.color.hint));
						SendYzm(tel);
					} else {
						ToastUtil.showShort(context, "请输入正确的手机号码");
					}
				}
			}
			break;
		case R.id.register_button:
			smsObserver.stopOb();
			// Empty fields do nothing here; with valid input the phone number is checked again
			// before registering.
			if ("".equals(tel) || "".equals(code) || "".equals(name)) {

			} else {
				if (Tools.isMobile(tel)) {
					testReg();
				} else {
					ToastUtil.showShort(context, "请输入正确的手机号码");
				}
			}
			break;
		case R.id.xieyi_tv:
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("url", Macro.getXYServerUrl() + "/statics/profile.html");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	protected void SendYzm(String tel) throws Exception {
		if (!Tools.isMobile(tel)) {
			ToastUtil.showShort(context, "请输入正确的手机号码");
			return;
		}
		// The code field is cleared first; if the proxy returns a non-empty string right away,
		// that string is placed in the field.
		code_et.setText("");
		String yzm = XHDBizProxy.getYzm4UnRegedPhone(context, tel,
				new AfterInvoker() {
					@Override
					public void afterInvoker(int retVal, Object ret) {
						// On success the SMS observer starts and is scheduled to stop after 600000
						// ms, which is 10 minutes, and a 60-second countdown begins. On failure
						// jishi returns to 0 and the button is shown as active.
						if (retVal ==1) {
							smsObserver.startOb();
							smsObserverhandler.postDelayed(smsObserverrunnable,
									10*60*1000);
							jishi = 60;
							get_code_tv.setText(new StringBuilder(String
									.valueOf(jishi)).append("秒").toString());
							handler.postDelayed(runnable, 0);
						} else {
							jishi = 0;
							get_code_tv.setTextColor(getResources().getColor(
									R.color.style_c));
						}
					}
				});
		if (!"".equals(yzm))
			code_et.setText(yzm);
	}

	protected void testReg() throws Exception {
		String phone = tel;
		String userName = name;
		String yzm = code;
		
		XHDBizProxy.reg(this, phone, userName, yzm, new AfterInvoker() {
			@Override
			public void afterInvoker(int retVal, Object ret) {
				// Result 1 means the user is registered and 99 means an invalid code; any other
				// value is reported as a failure.
				if (retVal == 1) {
					smsObserver.stopOb();
					ToastUtil.showShort(context, "注册成功");
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("isres", "yes");
					startActivity(intent);
				} else if (retVal == 99) {
					ToastUtil.showShort(context, "无效验证码");
				} else {
					ToastUtil.showShort(context, "注册失败");
				}
			}
		});
	}

	private Handler handler = new Handler();
	/**
	 * Counts jishi down by one per run, first right away and then once a second. From 60 the label
	 * shows 59秒 and so on; on reaching 0 the label reverts and no further run is posted.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			jishi--;
			if (jishi == 0) {
				get_code_tv.setText("获取验证码");
				get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
				handler.removeCallbacks(runnable);
			} else {
				handler.postDelayed(this, 1000);
				get_code_tv.setText(new StringBuilder(String.valueOf(jishi)).append("秒").toString());
			}
		}
	};

	private Handler smsObserverhandler = new Handler();
	/**
	 * Stops the SMS observer once when it runs.
	 */
	private Runnable smsObserverrunnable = new Runnable() {
		public void run() {
			smsObserver.stopOb();
			smsObserverhandler.removeCallbacks(smsObserverrunnable);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown loop and the SMS observer before the activity is destroyed.
		handler.removeCallbacks(runnable);
		smsObserver.stopOb();
		super.onDestroy();
	}
}
