/*
 * Shows a fixed guide page in a ProgressWebView, with the title bar following the page's own title
 * and a popup menu offering share targets. Picking a share entry either sends the current URL and
 * title to one of two WeChat share calls or posts them as a growth record through XHDBizProxy.
 * is_dismissing and dispophandler together briefly ignore taps on the more icon right after the
 * popup closes. The back key walks back through the web history before leaving the screen.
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

public class XsznActivity extends BaseActivity{
	@AbIocView(id =R.id.title_tv)
	TextView title_tv;
	@AbIocView(id =R.id.back_iv,click="OnClick")
    ImageView back_iv;
	@AbIocView(id =R.id.right_iv1,click="OnClick")
    ImageView more_iv; 
 
	Context context;
	ProgressWebView web;
	private MorePopupWindow pop;
	/**
	 * Stays true for 100 ms after the popup dismisses. While it is set, a tap on the more icon
	 * does not reopen the popup, so the tap that dismissed it cannot immediately show it again.
	 */
	boolean is_dismissing =false;
	String title ="网页";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		context =this;
		title_tv.setText("新手指南");
		back_iv.setVisibility(View.VISIBLE);
		back_iv.setImageDrawable(getResources().getDrawable(R.drawable.back_select1));
		more_iv.setVisibility(View.GONE);
		web =(ProgressWebView) findViewById(R.id.webView);
		web.setOnTitleClickListener(new ProgressWebView.OnTitleClickListener() {

			@Override
			public void onTitle(String _title) {
				// The latest page title is kept because the share actions below use it as their
				// caption.
				title =_title;
				title_tv.setText(title);
			}
		});
		pop =  new  MorePopupWindow(context,web.list,web.path,web);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				is_dismissing =true;
				System.out.println("pop  onDismiss   is_dismissing");
				dispophandler.sendEmptyMessageDelayed(0, 100);
			}
		});
		pop.setOnPopClickListener(new MorePopupWindow.OnPopClickListener() {
			
			@Override
			public void onClick() {
			}

			@Override
			public void onClick(String str) {
				if("分享到微信朋友圈".equals(str)){
		       		ShareUtil.shareWechatMoments(context, "", "", web.getUrl(), title);
		       }else if("分享给微信好友".equals(str)){
		       		ShareUtil.shareWechat(context, "", "", web.getUrl(), title);
		       }else if("分享到成长记录".equals(str)){
		    	   // Sets the static Constantss flag before the record is sent, whatever the
		    	   // outcome of the request.
		    	   Constantss.is_refuse_growup =true;
		   		try {
					// The record body is the page title and the URL on two lines.
					sendRecord(title+"\n"+web.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
		       }
			}
		});
		web.loadUrl(Macro.ZSZN_URL );
	}
	public void OnClick(View v)throws Exception{
		switch (v.getId()) {
		case R.id.back_iv:finish();
			break;
		case R.id.right_iv1:
			
			System.out.println("pop  onclick");
			if(is_dismissing){
				System.out.println("pop  null");
			}else{
					if (!pop.isShowing()) {
					pop.show(more_iv);
					}
			}
			break;
		default:
			break;
		} 
	}
	private void  sendRecord(String title)throws Exception{  
		XHDBizProxy.sendRecord(context, title, new AfterInvoker() {
			
			@Override
			protected void afterInvoker(int retVal, Object entity) {
				// Only a return value of 1 shows the success toast; any other value passes
				// silently.
				if (retVal == 1) {
					ToastUtil.showLong(context, "转发成功");
				}
			}
		}); 
		
	}
	// Clears the dismissing flag shortly after the popup closes
	Handler dispophandler =new Handler(){
		 @Override
		 public void  handleMessage(Message msg) {
			 is_dismissing =false;
		 }
			
		};
		 @Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret =true;
			// Only the first press of the back key is handled here; repeated back events and all
			// other keys go to the default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
					web.goBack();
				} else {
					// With no history left, the page is replaced by an empty URL before the
					// activity finishes.
					web.loadUrl("");
					finish();
				}
			} else {
					ret = super.onKeyDown(keyCode, event);
				}
			return ret;
			}
}
