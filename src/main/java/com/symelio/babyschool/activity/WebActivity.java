package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.ZXing.CaptureActivity;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.MorePopupWindow;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.ShareUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.viewcomponent.OnWebClickListener;
import com.symelio.babyschool.viewcomponent.ProgressWebView;
import com.symelio.babyschool.viewcomponent.XHDWebView;
import com.symelio.babyschool.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * @描述:网页
 */
public class WebActivity extends BaseActivity {
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(id = R.id.right_iv1, click = "OnClick")
	ImageView more_iv;
	@AbIocView(id = R.id.back_iv, click = "OnClick")
	ImageView back_iv;
	private MorePopupWindow pop;
	Context context;
	ProgressWebView web;
	boolean is_dismissing = false;
	/**
	 * Labels are set in onCreate and must line up index by index with path.
	 */
	private String[] list;// 菜单的名称
	/**
	 * These five icons match the five-label menu; onCreate replaces them with four when the
	 * growth-record entry is left out.
	 */
	private int[] path = { R.drawable.cz, R.drawable.wx, R.drawable.wxp,
			R.drawable.fz, R.drawable.llq }; // 菜单的图片

	String title = "网页";

	/**
	 * Name of the JS function that receives payment results; both wxPay and onRestart read it.
	 */
	String pay_invoker = "";

	Handler dispophandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			is_dismissing = false;
		}
	};

	AfterInvoker afterInvoker = new AfterInvoker() {

		@Override
		protected void afterInvoker(int retVal, Object ret) {

		}
	};
	/**
	 * Computed once when the activity is constructed: null if no SD path is available, otherwise
	 * the SD path plus "/temp.jpg". The camera writes there, and the preview screen reads from
	 * there.
	 */
	String imageTemplePath = DeviceInfo.getSDPath() == null ? null
			: DeviceInfo.getSDPath() + "/temp.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		context = this;
		title = getResources().getString(R.string.app_name);
		title_tv.setText(title);
		back_iv.setVisibility(View.VISIBLE);
		back_iv.setImageDrawable(getResources().getDrawable(
				R.drawable.back_select1));
		more_iv.setVisibility(View.VISIBLE);
		// XHDBizProxy.record_open decides whether "share to growth record" is offered. When it is
		// dropped, the first icon is dropped too, so labels and icons stay aligned.
		if (!XHDBizProxy.record_open) {
			list = new String[] { "分享给微信好友", "分享到微信朋友圈", "复制链接",
					"在浏览器中打开" };
			path = new int[] { R.drawable.wx, R.drawable.wxp, R.drawable.fz,
					R.drawable.llq }; // 菜单的图片
		} else {
			list = new String[] { "分享到成长记录", "分享给微信好友", "分享到微信朋友圈",
					"复制链接", "在浏览器中打开" };
		}

		web = (ProgressWebView) findViewById(R.id.webView);
		web.setOnTitleClickListener(new ProgressWebView.OnTitleClickListener() {

			@Override
			public void onTitle(String ti) {
				title = ti;
				title_tv.setText(title);
			}
		});

		web.setOnWebClickListener(new OnWebClickListener() {

			@Override
			public void onJS(int code, String ids, String invoker) {
				Intent intent = new Intent();
				switch (code) {
				case XHDWebView.TW_CODE:// 选择老师
					intent.setClass(context, TWActivity.class);
					intent.putExtra("id", ids);
					intent.putExtra("invoker", invoker);
					startActivityForResult(intent, code);
					break;
				case XHDWebView.XC_CODE:// 添加班级相册
					intent.setClass(context, AddClassPhotoActivity.class);
					intent.putExtra("id", ids);
					intent.putExtra("invoker", invoker);
					startActivityForResult(intent, code);
					break;
				case XHDWebView.VIDEO_CODE:// 拍摄
					intent.setClass(context, WebRecordVideoActivity.class);
					intent.putExtra("invoker", invoker);
					startActivityForResult(intent, code);
					break;
				case XHDWebView.AUDIO_CODE:// 录音
					intent.setClass(context, WebRecordVoiceActibity.class);
					intent.putExtra("invoker", invoker);
					startActivityForResult(intent, code);
					break;
				case XHDWebView.IMAGE_CODE:// 选择相册
					intent.setClass(context, WebAlbumActivity.class);
					intent.putExtra("invoker", invoker);
					startActivityForResult(intent, code);
					break;
				// Hides the menu button; any exception is swallowed, so a page request never
				// crashes the screen.
				case XHDWebView.CLOSEMENU_CODE:
					try {
						if (findViewById(R.id.right_iv1) != null)
							findViewById(R.id.right_iv1).setVisibility(
									View.GONE);
					} catch (Exception e) {

					}
					break;
				// Shows the menu button again, but only if it is currently GONE.
				case XHDWebView.OPENMENU_CODE:
					try {
						if (findViewById(R.id.right_iv1) != null
								&& findViewById(R.id.right_iv1).getVisibility() == View.GONE)
							findViewById(R.id.right_iv1).setVisibility(
									View.VISIBLE);
					} catch (Exception e) {

					}
				
					break;
				case XHDWebView.CAPTURE_CODE:
					// Capture uses its own camera intent, not the shared intent built above.
					callCaptrueMethod(invoker);
					break;
				case XHDWebView.SCAN_CODE:
					intent.setClass(context, CaptureActivity.class);
					intent.putExtra("invoker", invoker);
					startActivityForResult(intent, code);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPayJS(int code, String prepayid, String packageValue, String noncestr,
					String timestamp, String sign, String invoker) {
				// Stored before wxPay, because its not-installed branch reports through
				// pay_invoker straight away.
				pay_invoker = invoker;
				wxPay(prepayid, packageValue, noncestr, timestamp, sign);
			}
		});

		pop = new MorePopupWindow(context, list, path, web);

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				is_dismissing = true;
				System.out.println("pop  onDismiss   is_dismissing");
				dispophandler.sendEmptyMessageDelayed(0, 100);
			}
		});

		pop.setOnPopClickListener(new MorePopupWindow.OnPopClickListener() {
			@Override
			public void onClick(String str) {
				if ("分享到微信朋友圈".equals(str)) {
					// Shares use the web view's current title, not the title field.
					ShareUtil.shareWechatMoments(context, "", "",
							web.getUrl(), web.getTitle());
				} else if ("分享给微信好友".equals(str)) {
					ShareUtil.shareWechat(context, "", "",
							web.getUrl(), web.getTitle());
				} else if ("分享到成长记录".equals(str)) {
					Constantss.is_refuse_growup = true;
					try {
						// The record body is the fixed app label, a newline, and the current URL.
						sendRecord("宝贝校园\n" + web.getUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onClick() {

			}
		});
		if (getIntent().getStringExtra("url") != null) {
			String url = getIntent().getStringExtra("url");
			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				url = "http://" + url;
			}
			web.loadUrl(url);
		}
		// Creates the WeChat API object that wxPay needs; a pay request can only arrive from the
		// page, after onCreate has run.
		initPay();
	}

	@Override
	protected void onRestart() {
		// A non-zero pay_code means a payment result is waiting. For example, with code 1,
		// callback payDone and order abc, this runs payDone(1,'abc');. The code is then reset to
		// 0, so later restarts do not report it again.
		if (WXPayEntryActivity.pay_code != 0) {
			String jsStr = pay_invoker + "("
					+ WXPayEntryActivity.pay_code + ",'" + orderid + "');";
			web.executeJs(jsStr);
			WXPayEntryActivity.pay_code = 0;
			wx_pay = false;
		}
		super.onRestart();
	}

	private IWXAPI api;
	String orderid = "";
	boolean wx_pay = false;

	private void wxPay(String prepayid, String packageValue, String noncestr, String timestamp, String sign) {

		// Without the WeChat app installed, no request is sent; the page's callback gets 99 and
		// the prepay id instead.
		if (api.isWXAppInstalled()) {
			try {
				wx_pay = true;
				// Saves the prepay id so onRestart can pass it back to the page with the result
				// code.
				orderid = prepayid;
				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.partnerId = "YOUR_WECHAT_PARTNER_ID";
				req.prepayId = prepayid;
				req.nonceStr = noncestr;
				req.timeStamp = timestamp;
				req.packageValue = packageValue;
				req.sign = sign;
				// WeChat handles the payment; the outcome comes back only through
				// WXPayEntryActivity.pay_code, which onRestart reads.
				api.sendReq(req);
			} catch (Exception e) {
				Log.e("PAY_GET", "异常：" + e.getMessage());
			}
		} else {
			String jsStr = pay_invoker + "(99,'" + prepayid + "');";
			web.executeJs(jsStr);
		}

	}

	private void initPay() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
	}

	String captureInvoker;

	/**
	 * 调用相机拍照
	 * 
	 * @param invoker
	 */
	public void callCaptrueMethod(String invoker) {
		// Saved because the camera result may return no intent. The preview step then takes its
		// callback name from this field.
		captureInvoker = invoker;
		// If the SD card check fails, no camera is started and the page gets no callback.
		if (DeviceInfo.getSDStatus(this)) {
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mIntent.putExtra("invoker", invoker);
			// The camera writes the full-size photo to imageTemplePath instead of returning it in
			// the result intent.
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + imageTemplePath));
			startActivityForResult(mIntent, XHDWebView.CAPTURE_CODE);
		}
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			// Empties the page before closing, as the back key does when there is no history.
			web.loadUrl("");
			finish();
			break;
		case R.id.right_iv1:
			if (is_dismissing) {
				System.out.println("pop  null");
				return;
			}
			if (!pop.isShowing()) {
				pop.show(more_iv);
			}
			break;
		default:
			break;
		}
	}

	private void sendRecord(String url) throws Exception {
		XHDBizProxy.sendRecord(context, url, new AfterInvoker() {

			@Override
			protected void afterInvoker(int retVal, Object ret) {
				if (retVal == 1) {
					ToastUtil.showLong(context, "转发成功");
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
				// While history exists, the back event is passed to the web view's own key
				// handling instead of closing the screen.
				web.onKeyDown(keyCode, event);
			} else {
				web.loadUrl("");
				finish();
			}
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down before the activity's own destroy.
		web.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results call back into the page; a cancelled screen produces no JS call. The
		// callback name falls back to "afterCaptureImage" when there is no result intent or no
		// "invoker" extra.
		if (resultCode == RESULT_OK) {
			String invoker = null;
			if (data == null) {
				invoker = "afterCaptureImage";
			} else {
				invoker = data.getStringExtra("invoker");
			}
			if (invoker == null) {
				invoker = "afterCaptureImage";
			}
			String jsStr = "";
			String jsIds = "";
			switch (requestCode) {
			case XHDWebView.CAPTURE_CODE:
				System.out.println("相机确定");
				if (data == null)
					data = new Intent();

				// Reuses the camera result intent, or a new one, to open the preview screen with
				// the temp path. Its result returns under request code 105.
				data.setClass(context, WebShowImageActivity.class);
				data.putExtra("path", imageTemplePath);
				data.putExtra("invoker", captureInvoker);
				startActivityForResult(data, 105);
				break;
			case 105:
				System.out.println("相机预览");
				// The preview result is escaped and passed as one quoted string argument.
				jsStr = invoker + "('" + WeiXiaoYuanFragment.escapeJsString(String.valueOf(data.getStringExtra("ret"))) + "');";
				web.executeJs(jsStr);
				break;
			case XHDWebView.TW_CODE:
				// ret is inserted without quotes, so it must already be a JS literal. retVal
				// defaults to 1 when the extra is absent.
				jsStr = invoker + "(" + data.getIntExtra("retVal", 1) + ","
						+ data.getStringExtra("ret") + ");";
				web.executeJs(jsStr);
				break;
			case XHDWebView.XC_CODE:
				jsStr = invoker + "(" + data.getIntExtra("retVal", 1) + ","
						+ data.getStringExtra("ret") + ");";
				web.executeJs(jsStr);
				break;
			case XHDWebView.VIDEO_CODE:
				// The returned file path is passed as a single-quoted string after retVal.
				jsStr = invoker + "(" + data.getIntExtra("retVal", 1) + ",'"
						+ data.getStringExtra("path") + "');";
				web.executeJs(jsStr);
				break;
			case XHDWebView.AUDIO_CODE:
				jsStr = invoker + "(" + data.getIntExtra("retVal", 1) + ",'"
						+ data.getStringExtra("path") + "');";
				web.executeJs(jsStr);
				break;
			// For example, paths {"a.jpg","b.jpg"} become ["a.jpg","b.jpg"], and the call is
			// invoker(1,eval('["a.jpg","b.jpg"]')). A missing or empty array makes no call.
			case XHDWebView.IMAGE_CODE:
				if (data.getStringArrayExtra("paths") == null)
					break;
				String[] imageIds = data.getStringArrayExtra("paths");
				if (imageIds != null && imageIds.length > 0) {
					for (int i = 0; i < imageIds.length; i++) {
						if (!"".equals(jsIds)) {
							jsIds = jsIds + ",";
						}
						jsIds = jsIds + "\"" + imageIds[i] + "\"";
					}
					jsIds = "[" + jsIds + "]";
					jsStr = invoker + "(" + data.getIntExtra("retVal", 1)
							+ ",eval('" + jsIds + "'));";
					web.executeJs(jsStr);
				}
				break;
			case XHDWebView.SCAN_CODE:
				// The scanned text from the "code" extra is escaped and passed as one quoted
				// string.
				jsStr = invoker + "('" + WeiXiaoYuanFragment.escapeJsString(String.valueOf(data.getStringExtra("code"))) + "');";
				web.executeJs(jsStr);
				break;
			default:
				break;
			}
			// The superclass only sees OK results, since this call sits inside the OK branch.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
