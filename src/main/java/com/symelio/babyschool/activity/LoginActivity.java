/*
 * Logs a user in with a phone number and an SMS code. Tapping get_code_tv validates the number,
 * starts a countdown in jishi and asks XHDBizProxy for a code. On success, an SmsObserver fills
 * code_et automatically, a ten-minute timeout stops it, and a one-second runnable counts the label
 * down. The login button becomes clickable only at six code characters; a successful login opens
 * MainActivity, while an unregistered number gets a dialog leading to RegisterActivity. jishi is
 * shared by the click handler, countdown, phone-field listener and dialog, with 0 meaning no
 * countdown, and back must be pressed twice within two seconds to exit.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.ActivityTack;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.MsgContent;
import com.symelio.babyschool.biz.SmsObserver;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.LoadingWaitUtil;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.engine.BjEntity;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.CommentEditText;

public class LoginActivity extends BaseActivity {
	@AbIocView(id = R.id.code_et)
	CommentEditText code_et;
	@AbIocView(id = R.id.tel_et)
	CommentEditText tel_et;
	Activity context;
	String tel = "";
	String code = "";
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	
	@AbIocView(id = R.id.login_button,click="OnClick")
	Button login_button;
	@AbIocView(id = R.id.register_button,click="OnClick")
	Button register_button;
	@AbIocView(id = R.id.get_code_tv,click="OnClick")
	TextView get_code_tv;
	/**
	 * Seconds left on the resend countdown; while it is positive, taps on get_code_tv are ignored.
	 */
	int jishi = 0;

	SmsObserver smsObserver;

	/**
	 * Set by the first back press and cleared by mHandler two seconds later.
	 */
	boolean isExit = false;

	LoadingWaitUtil lw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		context = this;
		lw = new LoadingWaitUtil(context);

		title_tv.setText(getResources().getString(R.string.app_name));
		tel_et.setonChangeListener(new CommentEditText.onChangeListener() {

			@Override
			public void onChange(String text) {
				tel = text;
				// Editing the number cancels a running countdown, so a code can be requested at
				// once for the new number.
				if (jishi > 0) {
					handler.removeCallbacks(runnable);
					jishi = 0;
					get_code_tv.setText("获取验证码");
					get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
				}
				// The label is highlighted only at exactly 11 characters; the click handler still
				// checks Tools.isMobile before sending.
				if (tel.length() == 11) {
					get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
				} else {
					get_code_tv.setTextColor(getResources().getColor(R.color.hint));
				}
			}
		});

		// Starts disabled; only the code listener below enables it.
		login_button.setClickable(false);
		code_et.setonChangeListener(new CommentEditText.onChangeListener() {

			@Override
			public void onChange(String text) {
				code = text;
				if (code.length() == 6) {
					login_button.setBackgroundResource(R.drawable.login_select);
					login_button.setClickable(true);
				} else {
					login_button.setBackgroundResource(R.drawable.button);
					login_button.setClickable(false);
				}
			}
		});

		tel_et.sethint("请输入您的手机号码");
		code_et.sethint("请输入收到的短信验证码");

		tel_et.setType(CommentEditText.TYPE_NO);
		code_et.setType(CommentEditText.TYPE_NO);
		// Receives codes found by smsObserver and stops observation after filling code_et once.
		Handler handler1 = new Handler() {
			public void handleMessage(Message msg) {
				// 处理短信内容
				code_et.setText(msg.obj.toString());
				smsObserver.stopOb();
			}
		};

		smsObserver = new SmsObserver(context, handler1);

		// Prefills the device's number with the "+86" prefix removed.
		tel_et.setText(XhdUtil.getPhoneNum(context).replace("+86", ""));
		System.out.println("XhdUtil.getPhoneNum(context):"+ XhdUtil.getPhoneNum(context));
	}
	
	public void OnClick(View view) throws Exception{
		switch(view.getId()){
		case R.id.get_code_tv:
			String tel = tel_et.getText().toString();
			// jishi is set before the request is sent, so further taps are ignored both while the
			// request is pending and during the countdown.
			if (jishi == 0 && !"".equals(tel)) {
				if (!Tools.isMobile(tel)) {
					ToastUtil.showShort(context, "请输入正确的手机号码");
				} else {
					code_et.requestFocus();
					jishi = Constantss.jishi;
					get_code_tv.setTextColor(getResources().getColor(R.color.hint));
					SendYzm(tel);
				}
			}
			break;
		case R.id.login_button:
			// Observation is stopped before logging in, whatever the outcome of the login.
			smsObserver.stopOb();
			Login(tel_et.getText(), code_et.getText());
			break;
		case R.id.register_button:
			Intent intent = new Intent(context, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Holds the timeout posted in SendYzm, which stops the observer after 600000 ms, that is ten
	 * minutes.
	 */
	private Handler smsObserverhandler = new Handler();
	/**
	 * Stops observing and drops any further posts of itself.
	 */
	private Runnable smsObserverrunnable = new Runnable() {
		public void run() {
			smsObserver.stopOb();
			smsObserverhandler.removeCallbacks(smsObserverrunnable);
		}
	};

	private Handler handler = new Handler();
	/**
	 * Counts jishi down once a second: with jishi 60, SendYzm shows "60秒", the first run shows
	 * "59秒", and the run after "1秒" resets the label to "获取验证码".
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			jishi--;
			if (jishi <= 0) {
				jishi = 0;
				get_code_tv.setText("获取验证码");
				get_code_tv.setTextColor(getResources().getColor(R.color.style_c));
				handler.removeCallbacks(runnable);
			} else {
				handler.postDelayed(this, 1000);
				get_code_tv.setText(jishi + "秒");
			}
		}

	};

	@Override
	protected void onPause() {
		// The observer and its timeout are released on every pause, and nothing restarts them on
		// resume.
		smsObserver.stopOb();
		smsObserverhandler.removeCallbacks(smsObserverrunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes a pending countdown tick so it cannot update get_code_tv after destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	protected void SendYzm(String tel) throws Exception {
		if (!Tools.isMobile(tel)) {
			ToastUtil.showShort(context, "请输入正确的手机号码");
		} else {
			code_et.setText("");

			String yzm = XHDBizProxy.getYzm4RegedPhone(context, tel,
					new AfterInvoker() {

						@Override
						public void afterInvoker(int retVal, Object ret) {
							// retVal 1 starts SMS observation, its timeout and the countdown.
							// retVal 3 restores the label colour but leaves jishi set, so
							// get_code_tv stays blocked until the dialog's "否" button or a phone
							// edit resets it. Any other value resets jishi so the user can retry.
							if (retVal == 1) {
								smsObserver.startOb();
								smsObserverhandler.postDelayed(
										smsObserverrunnable, 600000L);
								get_code_tv.setText(jishi + "秒");
								handler.postDelayed(
										runnable, 0);
							} else if (retVal == 3) {
								get_code_tv.setTextColor(getResources()
										.getColor(R.color.style_c));
								showZCDialog();
							} else {
								jishi = 0;
								get_code_tv.setTextColor(getResources()
										.getColor(R.color.style_c));
							}
						}
					});

			// A non-empty return value is written straight into code_et without waiting for the
			// SMS.
			if (!"".equals(yzm)) {
				code_et.setText(yzm);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts, so holding the key does not exit.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first press shows a toast and sets isExit; a second press within 2000 ms, before
	 * mHandler clears it, closes all activities through ActivityTack.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			ActivityTack.getInstanse().exit();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	public void showZCDialog() {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1.getInstance(context);
		// The labels read opposite to the button roles: the positive button shows "否" and only
		// resets jishi, while the negative shows "是" and opens RegisterActivity with the entered
		// number and code.
		dialogBuilder.setTitle("号码还未注册")
				.setMessage("该号码还未注册，无法登陆！是否现在就注册?")
				.setPositiveButtonText("否").setNegativeButtonText("是")
				.setPositiveButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jishi = 0;
						dialogBuilder.dismiss();
					}
				}).setNegativeButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						Intent intent = new Intent(context, RegisterActivity.class);
						intent.putExtra("tel", tel_et.getText().toString());
						intent.putExtra("code", code_et.getText().toString());
						startActivity(intent);
					}
				}).show();
	}

	protected void testCheckPhoneReged() throws Exception {
		XHDBizProxy.checkPhoneReged(context, "13800000000", new AfterInvoker() {

			@Override
			public void afterInvoker(int retVal, Object ret) {

			}
		});

		return;
	}

	protected void testReg() throws Exception {

		String phone = "13800000000";
		String userName = "测试用户一";
		String yzm = "12345";
		XHDBizProxy.reg(context, phone, userName, yzm, new AfterInvoker() {

			@Override
			public void afterInvoker(int retVal, Object ret) {
				ToastUtil.showLong(context, retVal + "");
			}
		});
		return;
	}

	protected void Login(String phone, String pwd) throws Exception {
		// Nothing happens when either field is empty, and an invalid number only shows a toast.
		if (!"".equals(phone) && !"".equals(pwd)) {
			if(!Tools.isMobile(phone)){
				ToastUtil.showShort(context, "请输入正确的手机号码");
			}else{
				XHDBizProxy.login(context, phone, pwd, new AfterInvoker() {
	
					@Override
					public void afterInvoker(int retVal, Object ret) {
						// retVal 1 starts initUser without waiting for its callback and moves to
						// MainActivity at once; retVal 2 offers registration; other values do
						// nothing here.
						if (retVal == 1) {
							try {
								XHDBizProxy.initUser(context, new AfterInvoker() {
									
									@Override
									protected void afterInvoker(int retVal, Object ret) {
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(context, MainActivity.class);
							startActivity(intent);
							finish();
						} else if (retVal == 2) {
							if (retVal == 2) {
								showZCDialog();
							}
							System.out.println(retVal + "ppppp" + ret);
						}
					}
				});
			}
		}
		return;
	}

	protected void testGetUserLogin() throws Exception {
		XHDBizProxy.getUserLogin(context);
		return;

	}

	protected void testListNewMsgs() throws Exception {
		XHDBizProxy.listNewMsgs(context, new AfterInvoker() {

			@Override
			public void afterInvoker(int retVal, Object ret) {

			}
		});
	}

	protected void testSendMsg() throws Exception {
		MsgContent mc = new MsgContent();
		mc.setText("测试信息,123456");

		// Recipients are passed as two arrays of equal length, one of ids and one of names, with
		// the message serialized to JSON text.
		XHDBizProxy.sendMsg(context, new String[] { "3", "5" }, new String[] {
				"测试用户一", "测试用户二" }, mc.toJSONObject().toJSONString(),
				new AfterInvoker() {

					@Override
					public void afterInvoker(int retVal, Object ret) {
						if (retVal == 1) {
							ToastUtil.showLong(context, "发送成功");
						} else {
							ToastUtil.showLong(context, "发送失败");
						}
					}
				});
	}

	protected void testSendRecord() throws Exception {
		MsgContent mc = new MsgContent();
		mc.setText("测试信息,123456");
		mc.setWriter("5");
		mc.setWriter("测试老师");

		XHDBizProxy.sendRecord(context, mc.toJSONObject().toJSONString(),
				new AfterInvoker() {

					@Override
					public void afterInvoker(int retVal, Object ret) {
						if (retVal == 1) {
							ToastUtil.showLong(context, "发送成功");
						} else {
							ToastUtil.showLong(context, "发送失败");
						}
					}
				});
	}

	/**
	 * Loads classes and the attendance for class id "14", then submits one sample record using the
	 * same keys as KaoqinActivity.confirmKQ, with bjinfo built from a BjEntity.
	 */
	protected void testListMyClasses() throws Exception {
		XHDBizProxy.listMyClasses();
		XHDBizProxy.prepareClassKQ("14");

		VOList kqs = new VOList();
		CommonVO kq = new CommonVO();
		kq.setString("childid", "4");
		kq.setInt("status", 0);
		kq.setInt("sfjc", 0);
		BjEntity bj = new BjEntity();
		bj.setJb("1");
		bj.setJyqk("2");
		bj.addZz("1");
		bj.addZz("2");
		kq.setString("bjinfo", bj.toJSONString());
		kqs.add(kq);
		XHDBizProxy.confirmKQ(context, "14", kqs, new AfterInvoker() {

			@Override
			public void afterInvoker(int retVal, Object ret) {
				ToastUtil.showLong(context, retVal + "");
			}
		});
	}
	@Override
		protected void onRestart() {
			super.onRestart();
		}
}
