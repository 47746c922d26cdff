/*
 * Hosts a web page in a ProgressWebView and connects it to native screens. When the page's script
 * asks for an action (text message, class photo, video, audio, album, camera, QR scan, showing or
 * hiding the menu), the fragment starts the matching activity under that request code and passes
 * the page's JavaScript callback name as "invoker". onActivityResult then builds a call from that
 * invoker and the returned extras and runs it in the page through executeJs. A title-bar popup
 * holds the share and scan entries. WeChat payment goes through wxPay, and its outcome is reported
 * to the page in onResume from the static WXPayEntryActivity.pay_code.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.R;
import com.symelio.babyschool.ZXing.CaptureActivity;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.MorePopupWindow;
import com.symelio.babyschool.dialog.MorePopupWindow.OnPopClickListener;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.ShareUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.viewcomponent.GifView;
import com.symelio.babyschool.viewcomponent.OnWebClickListener;
import com.symelio.babyschool.viewcomponent.ProgressWebView;
import com.symelio.babyschool.viewcomponent.XHDWebView;
import com.symelio.babyschool.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

public class WeiXiaoYuanFragment extends Fragment {
	Context context;

	@AbIocView(id = R.id.title_tv)
	private TextView title;
	ImageView more_iv;
	RelativeLayout title_layout;
	RelativeLayout load_layout;
	ProgressWebView web;
	GifView gifView;
	private RelativeLayout view;
	/**
	 * Set true at the start of each onCreateView and cleared after the check, so the start URL is
	 * loaded every time the view is created.
	 */
	boolean is_creat = true;
	boolean first_load = true;
	String urlString = "";
	private MorePopupWindow pop;
	/**
	 * True for 100 ms after the popup closes; the more icon ignores clicks meanwhile, so the tap
	 * that closed the popup does not reopen it.
	 */
	boolean is_dismissing = false;
	protected View mMainView;
	/**
	 * Receives the delayed message posted from the popup's onDismiss and re-enables the more icon.
	 */
	Handler dispophandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			is_dismissing = false;
		}
	};

	public static final int CaptureCode = 101;
	
	//用户拍照返回
	String imageTemplePath = DeviceInfo.getSDPath()==null?null:DeviceInfo.getSDPath() + "/temp.jpg";
	
	protected static ArrayList<Map<String, Object>> mlistItems;
	/**
	 * pay_invoker holds the page callback for payment, filled in by onPayJS and used by wxPay and
	 * onResume.
	 */
	String pay_invoker = "",orderid = "";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	boolean wx_pay = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		is_creat = true;
		view = (RelativeLayout) inflater.inflate(R.layout.fragment_find, null);
		title = (TextView)view.findViewById(R.id.title_tv);
		title.setText(getResources().getString(R.string.app_name));
		load_layout =(RelativeLayout)view.findViewById(R.id.load_layout);
		title_layout =(RelativeLayout)view.findViewById(R.id.title_layout);
		gifView = (GifView)view.findViewById(R.id.gifView);
		gifView.setMovieResource(R.drawable.bbxyd2);
		more_iv = (ImageView) view.findViewById(R.id.right_iv1);
		more_iv.setVisibility(View.VISIBLE);
		// The listener dereferences pop, which is assigned further down in this same method before
		// the view is returned, so pop is set before any click can arrive.
		more_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(is_dismissing){
					System.out.println("pop  null");
					return;
				}
				if(!pop.isShowing()){
					pop.show(more_iv);
				}
			}
		});
		web =  (ProgressWebView) view.findViewById(R.id.webView);
		if (is_creat)
		{
				web.loadUrl(Macro.getWXY_URL());
		}
		is_creat = false;
		// Hides the loading layout (with its gif) once the page reports it has loaded.
		web.setOnLoadedListener(new ProgressWebView.OnLoadedListener() {
			@Override
			public void Loaded() {
				first_load = false;
				if(!first_load)
					load_layout.setVisibility(View.GONE);
			}
		});
		web.setOnWebClickListener(new OnWebClickListener() {
			
			@Override
			public void onJS(int code,String receivers,String invoker) {
				Intent intent = new Intent();
				 switch(code){
				 case XHDWebView.TW_CODE://编辑文本消息
					 intent.setClass(context, TWActivity.class);
					 intent.putExtra("id", receivers);
					 intent.putExtra("invoker", invoker);
					 startActivityForResult(intent, code);
					 break;
				 case XHDWebView.XC_CODE://班级相册
					 intent.setClass(context, AddClassPhotoActivity.class);
					 intent.putExtra("id", receivers);
					 intent.putExtra("invoker", invoker);
					 startActivityForResult(intent, code);
					 break;
				 case XHDWebView.VIDEO_CODE://录视频
					 intent.setClass(context, WebRecordVideoActivity.class);
					 intent.putExtra("invoker", invoker);
					 startActivityForResult(intent, code);
					 break;
				 case XHDWebView.AUDIO_CODE://录音
					 intent.setClass(context, WebRecordVoiceActibity.class);
					 intent.putExtra("invoker", invoker);
					 startActivityForResult(intent, code);
					 break;
				 case XHDWebView.IMAGE_CODE://相册 
					 intent.setClass(context, WebAlbumActivity.class);
					 intent.putExtra("invoker", invoker);
					 startActivityForResult(intent, code);
					 break;
				 // Looks up right_iv1 again, the same view as more_iv, so the page can hide or
				 // show the menu icon.
				 case XHDWebView.CLOSEMENU_CODE://隐藏菜单
					 try{
						 if(view.findViewById(R.id.right_iv1)!=null){
							 if(view.findViewById(R.id.right_iv1).getVisibility()==View.VISIBLE){
								 view.findViewById(R.id.right_iv1).setVisibility(View.GONE);
							 }
						 }
					 }catch(Exception e){
						 
					 }
					 break;
				 case XHDWebView.OPENMENU_CODE://显示菜单
					 try{
						 if(view.findViewById(R.id.right_iv1)!=null){
							 if(view.findViewById(R.id.right_iv1).getVisibility()==View.GONE){
								 view.findViewById(R.id.right_iv1).setVisibility(View.VISIBLE);
							 }
						 }
					 }catch(Exception e){
						 
					 }
					 break;
				 case XHDWebView.CAPTURE_CODE://相机
					 // The camera needs an output file and a stored invoker, so it goes through
					 // callCaptrueMethod instead of a plain intent.
					 callCaptrueMethod(invoker);
					 break;
				 case XHDWebView.SCAN_CODE://扫描二维码
					 intent.setClass(context, CaptureActivity.class);
					 intent.putExtra("invoker", invoker);
					 startActivityForResult(intent, code);
					 break;
			 	}
			}

			@Override
			public void onPayJS(int paycode, String prepayid, String packagevalue,
					String noncestr, String timestamp, String sign,String invoker) {
				// Stored so that the result of the payment, reported later, is sent to this
				// callback.
				pay_invoker = invoker;
				wxPay(prepayid, packagevalue, noncestr, timestamp,
						sign);
			}
		});
		String flx_items[];
		int flx_icons[];
		// With record_open, a growth-record entry is put at the top; labels and icons are paired
		// by position, so the two arrays must stay the same length and order.
		if(!XHDBizProxy.record_open)
		{
			flx_items = new String[] { "分享给微信好友", "分享到微信朋友圈", "复制链接","在浏览器中打开","扫一扫"};
			flx_icons = new int[] {R.drawable.wx, R.drawable.wxp, R.drawable.fz,R.drawable.llq,R.drawable.shaomiao};
		}
		else
		{
			flx_icons = new int[] {R.drawable.cz, R.drawable.wx, R.drawable.wxp, R.drawable.fz,R.drawable.llq,R.drawable.shaomiao};
			flx_items = new String[] { "分享到成长记录","分享给微信好友", "分享到微信朋友圈", "复制链接","在浏览器中打开","扫一扫"};
		}
		
		pop = new MorePopupWindow(context, flx_items,flx_icons, web);

		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				is_dismissing = true;
				System.out.println("pop  onDismiss   is_dismissing");
				// Clears is_dismissing after 100 ms through dispophandler.
				dispophandler.sendEmptyMessageDelayed(0, 100);
			}
		});

		pop.setOnPopClickListener(new OnPopClickListener() {

			@Override
			public void onClick(String getName) {
				// Entries are matched on their label text, so these strings must equal the ones in
				// the arrays above exactly.
				if ("分享到微信朋友圈".equals(getName)) {
					ShareUtil.shareWechatMoments(context,
							"", "", web.getUrl(), getResources().getString(R.string.app_name));

				} else if ("分享给微信好友".equals(getName)) {
					
					ShareUtil.shareWechat(context, "", "",
							web.getUrl(), getResources().getString(R.string.app_name));

				} else if ("分享到成长记录".equals(getName)) {
					Constantss.is_refuse_growup = true;
					try {
						sendRecord(title.getText() + "\n" + web.getUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if(getName.equals("扫一扫")){
					Intent intent = new Intent();
					intent.setClass(context, CaptureActivity.class);
					// The menu scan uses CaptureCode (101), handled as a QR lookup, while a scan
					// started by the page uses SCAN_CODE and returns the text to the page.
					startActivityForResult(intent,CaptureCode);
				}
			}

			@Override
			public void onClick() {

			}
		});
		return view;
	}

	/**
	 * Posts the content to the growth record and shows a toast only when retVal is 1; any other
	 * result is silent.
	 */
	private void sendRecord(String content) throws Exception {
		XHDBizProxy.sendRecord(context, content, new AfterInvoker() {
			@Override
			protected void afterInvoker(int retVal, Object ret) {
				if (retVal == 1) {
					ToastUtil.showLong(context, "转发成功");
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			MainActivity mainActivity = (MainActivity) MainActivity.getContext();
			try {
				int countUnRead = XHDBizProxy.countUnReads(context);
				if (countUnRead == 0) {
					mainActivity.setMsgDian(false);
				} else {
					mainActivity.setMsgDian(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public WebView getWeb() {
		return web;
	}
	private IWXAPI api;

	/**
	 * If WeChat is not installed, the page callback is invoked at once with code 99, e.g. invoker
	 * "payDone" and prepayid "abc" give payDone(99,'abc');. Otherwise a PayReq is built from the
	 * page's fields and sent, and the outcome comes back through WXPayEntryActivity.pay_code,
	 * which is read in onResume.
	 */
	private void wxPay(String prepayid, String packageValue, String noncestr,
			String timestamp, String sign) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
boolean ok = api.isWXAppInstalled();
		if (!ok) { 
			String jsStr = this.pay_invoker + "(" + 99 + ",'" + prepayid + "');";
			this.web.executeJs(jsStr);
			return;
		}
		try {
			PayReq appId = new PayReq();
			appId.appId = "YOUR_WX_APP_ID";
			appId.partnerId = "YOUR_WX_PARTNER_ID";
			appId.prepayId = prepayid;
			appId.nonceStr = noncestr;
			appId.timeStamp = timestamp;
			appId.packageValue = packageValue;
			appId.sign =  sign;
			this.api.sendReq(appId);
		} catch (Exception e) {
		    Log.e("PAY_GET", "异常：" + e.getMessage());
		}
	}
	
	//相机去拍照
	String captureInvoker;
	/**
	 * The invoker is kept in a field because the CAPTURE_CODE result branch reads captureInvoker,
	 * not the returned intent; nothing is started when the SD status check fails.
	 */
	public void callCaptrueMethod(final String invoker){
		captureInvoker = invoker;
		if (!DeviceInfo.getSDStatus(context)) {
			  return;
		}
		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mIntent.putExtra("invoker",invoker);
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT,  
				Uri.parse( "file://" + imageTemplePath));
		startActivityForResult(mIntent, XHDWebView.CAPTURE_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent;
		if (resultCode == Activity.RESULT_OK) {
			String invoker="afterCaptureImage";
			if(data==null)
				invoker="afterCaptureImage";
			else
				invoker = data.getStringExtra("invoker");
			
			if(invoker==null)
				invoker="afterCaptureImage";
			boolean ss;
				//调用返回js
				String jsStr;
				switch (requestCode) {
					case CaptureCode://二维码
						String code = data.getStringExtra("code");
						ss = false;
						try {
							ss= XHDBizProxy.viewQrCode(context, code);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(!ss){
							if (code!=null && !code.equals("")) {
								if(!swapCase(code).startsWith("http")){
									Copy(code);
									showCodeDialog(code);
								}
								else{
									intent = new Intent(context, WebActivity.class);
									intent.putExtra("url", code);
									startActivity(intent);
								}
							}
						}
						break;
					case XHDWebView.TW_CODE://发消息
						// ret is inserted without quotes, so the page receives it as a script
						// expression, e.g. retVal 1 and ret {"a":1} give cb(1,{"a":1});. retVal
						// defaults to 1 when absent.
						jsStr = invoker + "(" + data.getIntExtra("retVal",1)+","+  data.getStringExtra("ret")+");";
						web.executeJs(jsStr);
						break;
					case XHDWebView.XC_CODE://班级相册
						jsStr = invoker + "(" + data.getIntExtra("retVal",1)+","+ data.getStringExtra("ret")+");";
						web.executeJs(jsStr);
						break;
					case XHDWebView.VIDEO_CODE://录视频
						// The path is wrapped in single quotes, e.g. cb(1,'/sdcard/v.mp4');.
						jsStr = invoker + "(" + data.getIntExtra("retVal",1)+",'"+ data.getStringExtra("path")+"');";
						web.executeJs(jsStr);
						break;
					case XHDWebView.AUDIO_CODE://录音
						jsStr = invoker + "(" + data.getIntExtra("retVal",1)+",'"+ data.getStringExtra("path")+"');";
						web.executeJs(jsStr);
						break;
					case XHDWebView.IMAGE_CODE://相册
						// Paths a.jpg and b.jpg become ["a.jpg","b.jpg"] inside eval('...'); an
						// empty or missing array sends nothing to the page.
						if(data.getStringArrayExtra("paths")!=null){
							String[] imageIds = data.getStringArrayExtra("paths");
							if(imageIds!=null && imageIds.length>0){
								String jsIds="";
								for (int i = 0; i < imageIds.length; i++) {
									if(!"".equals(jsIds))
										jsIds += ",";
									jsIds += "\"" + imageIds[i] + "\"";
								}
								
								jsIds = "[" + jsIds + "]";
								jsStr = invoker + "("+ data.getIntExtra("retVal",1)+",eval('"+jsIds+"'));";
								web.executeJs(jsStr);
							}
						}
						break;
					// The camera result is chained to a preview screen under request 105, carrying
					// the temp image path and the stored invoker; its answer comes back in the 105
					// case.
					case XHDWebView.CAPTURE_CODE://相机
						System.out.println("相机确定");
						if(data==null)
							data = new Intent();
						data.setClass(context, WebShowImageActivity.class);
						data.putExtra("path", imageTemplePath);
						data.putExtra("invoker", captureInvoker);
						startActivityForResult(data, 105);
						break;
					case 105:
						System.out.println("相机预览");
						// String.valueOf turns a missing extra into the text "null" before
						// escaping, so escapeJsString never receives null.
						jsStr = invoker + "('"+ escapeJsString(String.valueOf(data.getStringExtra("ret")))+"');";
						web.executeJs(jsStr);
						break;
					case XHDWebView.SCAN_CODE:
						jsStr = invoker + "('"+ escapeJsString(String.valueOf(data.getStringExtra("code")))+"');";
						web.executeJs(jsStr);
						break;
				}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onResume() {
		// A nonzero pay_code means a payment result is waiting; it is passed to the page once and
		// then reset to 0, so later resumes do not repeat it.
		if (WXPayEntryActivity.pay_code != 0) {

			String jsStr = this.pay_invoker + "(" + WXPayEntryActivity.pay_code
					+ ",'" + this.orderid + "');";
			this.web.executeJs(jsStr);
			WXPayEntryActivity.pay_code = 0;
			wx_pay = false;

		}
		super.onResume();
	}
	static String escapeJsString(String str) {
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\\' || ch == '\'' || ch == '"') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20 || ch == '\u2028' || ch == '\u2029' || ch == '<' || ch == '>' || ch == '%') {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	/**
	 * Lowercases uppercase characters and leaves all others as they are, so "HTTP1" becomes
	 * "http1"; input that AbStrUtil.isEmpty reports as empty is returned unchanged.
	 */
	public static String swapCase(String str) {
		if (!AbStrUtil.isEmpty(str)) {
			char[] buffer = str.toCharArray();

			for (int i = 0; i < buffer.length; i++) {
				char ch = buffer[i];
				if (Character.isUpperCase(ch)) {
					buffer[i] = Character.toLowerCase(ch);
				} else if (!Character.isTitleCase(ch)) {
					Character.isLowerCase(ch);
				}
			}
			return new String(buffer);
		}
		return str;
	}
	/**
	 * Shows the scanned text in a dialog whose only button closes it; the caller has already put
	 * the text on the clipboard.
	 */
	public void showCodeDialog(String code) {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1
				.getInstance(this.context);
		dialogBuilder.setTitle("已复制到剪切板").setMessage(code)
				.setNegativeButtonText("确定")
				.setNegativeButtonClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}
	@SuppressWarnings("deprecation")
	private void Copy(String str) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 

        // 将文本内容放到系统剪贴板里。 

        cm.setText(str); 
	}
	
}
