/*
 * Shows the page at Macro.TSYC_URL in a ProgressWebView and copies each page title the view
 * reports into the title bar. That title is also used in share text. A "more" popup built from the
 * web view's own menu list shares the current URL to WeChat, or posts it as a growth record
 * through XHDBizProxy. The popup's dismiss listener and dispophandler together set a short-lived
 * is_dismissing flag, which OnClick checks before reopening the popup. The back key steps through
 * web history before closing the screen.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.MorePopupWindow;
import com.symelio.babyschool.util.ShareUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.viewcomponent.ProgressWebView;

/**
 * 
 * @描述:网页
 */
public class TsycActivity extends BaseActivity {
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(id = R.id.right_iv1, click = "OnClick")
	ImageView more_iv;
	@AbIocView(id = R.id.back_iv, click = "OnClick")
	ImageView back_iv;
	private MorePopupWindow pop;
	Context context;
	ProgressWebView web;
	/**
	 * Stays true for about 100 ms after the popup closes, so a tap on the menu button that itself
	 * closed the popup is ignored instead of reopening it.
	 */
	boolean is_dismissing = false;

	String title = "网页";

	/**
	 * Receives the delayed message queued in onDismiss and clears is_dismissing on the main
	 * thread.
	 */
	Handler dispophandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			is_dismissing = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);
		context = this;
		
		back_iv.setVisibility(View.VISIBLE);
		back_iv.setImageDrawable(getResources().getDrawable(
				R.drawable.back_select1));
		more_iv.setVisibility(View.GONE);
		web = (ProgressWebView) findViewById(R.id.webView);
		// Keeps title current, because the share actions below read this field when they run, not
		// when the page loads.
		web.setOnTitleClickListener(new ProgressWebView.OnTitleClickListener() {

			@Override
			public void onTitle(String ti) {
				title = ti;
				title_tv.setText(title);
			}
		});
		
		// The popup's labels and icons come from the web view's list and path fields, so
		// onClick(String) must match those label strings exactly.
		pop = new MorePopupWindow(context, web.list,
				web.path,web);

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				is_dismissing = true;
				System.out.println("pop  onDismiss   is_dismissing");
				// The 100 ms delay is the window during which OnClick ignores presses on the menu
				// button.
				dispophandler.sendEmptyMessageDelayed(0, 100);
			}
		});

		pop.setOnPopClickListener(new MorePopupWindow.OnPopClickListener() {
			@Override
			public void onClick(String str) {
				// Picks the action by exact label text; a label that matches none of the three
				// branches does nothing.
				if ("分享到微信朋友圈".equals(str)) {
					ShareUtil.shareWechatMoments(context, "", "",
							web.getUrl(), title);
				} else if ("分享给微信好友".equals(str)) {
					ShareUtil.shareWechat(context, "", "",
							web.getUrl(), title);
				} else if ("分享到成长记录".equals(str)) {
					Constantss.is_refuse_growup = true;
					try {
						// The record body is the page title, a newline, then the URL. A thrown
						// exception is only printed, so a failed send does not end the click
						// handler.
						sendRecord(title + "\n" + web.getUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
 
			@Override
			public void onClick() {

			}
		});
		web.loadUrl(Macro.TSYC_URL);
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			System.out.println("pop  onclick");
			// Returns without showing the popup while the dismiss window is still open.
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

	/**
	 * Only retVal 1 produces a success toast; any other result is silent.
	 */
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
		// Only the first back press is handled here; auto-repeat events from a held key go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
				web.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				// Loads an empty URL before finishing, so the page is left before the activity
				// closes.
				web.loadUrl("");
				finish();
			}
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

}
