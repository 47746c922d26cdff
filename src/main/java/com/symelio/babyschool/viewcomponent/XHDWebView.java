/*
 * Extends WebView to load the app's pages with its own settings, a JavaScript bridge and a session
 * cookie for listed hosts. Each constructor runs initweb, which sets up the WebView, registers a
 * JavaScriptInterface under the name bs and installs CusWebViewClient. loadUrl stores the
 * requested URL in rUrl. For hosts listed in Macro.INNER_HOSTS it also swaps the user agent and
 * sets a cookie before loading. When a page finishes, the client injects scripts that register
 * images with the bridge and send _blank links through it, and repeats them for resources loaded
 * later. Requests under the server's statics path are answered from bundled assets.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.Tools;

import java.io.IOException;

public class XHDWebView extends WebView {
	public static final int TW_CODE=1001;
	public static final int	XC_CODE=1002;
	public static final int VIDEO_CODE=1003;
	public static final int AUDIO_CODE=1004;
	public static final int IMAGE_CODE = 1005;
	public static final int CLOSEMENU_CODE = 1006;//左右菜单关闭
	public static final int OPENMENU_CODE = 1007;//左右菜单打开
	public static final int CAPTURE_CODE = 1008;//拍照
	public static final int SCAN_CODE = 1009;//扫描二维码
	public static final int WXPAY_CODE = 1010; //微信支付
	protected Context context;

	public static final String JS_OBJ_NAME = "bs"; // 在js中调用android的名字
	protected JavaScriptInterface myJavaScriptInterface;

	OnWebClickListener webClickListener;

	public XHDWebView(Context context) {
		super(context);
		this.context = context;
		initweb();
	}

	public XHDWebView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initweb();
	}

	public XHDWebView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initweb();
	}
	
	/**
	 * Holds the last URL given to loadUrl, trimmed, or empty for null; onPageFinished compares it
	 * against Macro.getWXY_URL().
	 */
	String rUrl = "";
	@Override
	public void loadUrl(String url) {
		rUrl = url;
		if(rUrl!=null){
			rUrl = rUrl.trim();
		}else{
			rUrl = "";
		}
		
		boolean isInnerHost = isInnerHost(rUrl);
		
		if(isInnerHost){
			//内部站点使用专用的UserAgent
			WebSettings wbs = getSettings();
			// Replaces the whole user agent built in initweb, and it is not restored for later
			// loads of other hosts.
			String userAgent = "WXY babyschool.az";
			if(Tools.isPad()){
				userAgent+=".pad";
			}
			wbs.setUserAgentString(userAgent);
		}

		if(isInnerHost){
			// createInstance must run before CookieSyncManager.getInstance, which the sync call
			// below relies on.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();

			// The cookie carries the stored user id as bs_sid, scoped to path / of the loaded URL.
			cookieManager.setCookie(rUrl,
					"bs_sid=" + SpUtil.getUserId()+";path=/");
			CookieSyncManager.getInstance().sync();
		}
		super.loadUrl(rUrl);
	}

	/**
	 * Compares host plus any explicit port against each listed entry, case-insensitively; a URL
	 * with no host, such as a javascript: URL, is never inner.
	 */
	private boolean isInnerHost(String url){
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if(host == null){
			return false;
		}
		host = host.toLowerCase();
		if(uri.getPort() != -1){
			host += ":" + uri.getPort();
		}
		for(int i = 0 ; i < Macro.INNER_HOSTS.length; i++){
			String h = Macro.INNER_HOSTS[i].toLowerCase();
			// Entry example.org matches example.org and a.example.org, but not badexample.org,
			// because the suffix test needs a leading dot.
			if(host.equals(h) || host.endsWith(h.startsWith(".") ? h : "." + h)){
				return true;
			}
		}
		return false;
	}

	private void initweb() {
		WebSettings wbs = this.getSettings();
		wbs.setDomStorageEnabled(true);
		wbs.setJavaScriptEnabled(true);
		wbs.setUseWideViewPort(true);
		wbs.setPluginState(WebSettings.PluginState.ON);
		wbs.setDefaultTextEncodingName("utf-8");
		wbs.setLoadWithOverviewMode(true);
		wbs.setSupportZoom(true);
		wbs.setJavaScriptCanOpenWindowsAutomatically(true);
		wbs.setAllowFileAccess(true);
		wbs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wbs.setPluginsEnabled(true);
		// Appends babyschool.az to the platform's default agent; loadUrl replaces this for inner
		// hosts.
		String userAgent = wbs.getUserAgentString()+" babyschool.az";
		wbs.setUserAgentString(userAgent);
		wbs.setCacheMode(WebSettings.LOAD_NO_CACHE);

		CusWebViewClient view = new CusWebViewClient(getContext());
		
		myJavaScriptInterface = new JavaScriptInterface(getContext(),this);
		
		// Pages reach this object as window.bs, which is the name the injected scripts call.
		addJavascriptInterface(myJavaScriptInterface,JS_OBJ_NAME);
		
		// 设置显示标题与进度的类
		setWebChromeClient(new WebChromeClient());

		// 打开链接不使用默认浏览器
		setWebViewClient(view);
		
		myJavaScriptInterface.clearPathList();
	}

	public void executeJs(String js){
		// Calls super.loadUrl so that injected scripts never overwrite rUrl.
		super.loadUrl("javascript:(function(){"+js+"})()");
	}
	
	/**
	 * The path list is cleared first so a rescan does not register images twice.
	 */
	public void initImagePaths(){
		myJavaScriptInterface.clearPathList();
		
//		启用原生图片查看
		String jsAddImagePath = "var objs = document.getElementsByTagName(\"img\");"+
				" for(var i=0;i<objs.length;i++){"+
						"if (objs[i].width>20 || objs[i].height>20) {var isLink = false;var pn = objs[i].parentNode; "+ 
							" while(pn){if(pn.tagName=='A'){isLink = true;break;}pn = pn.parentNode;}if(!isLink){"+        
									"bs.addImagePath(objs[i].src);   "+ 
									" objs[i].onclick=function(){ "+         
											"bs.openImage(this.src);}}}}";
		executeJs(jsAddImagePath);
	}
	
	public void handleBlankA(){
		
		String getUrl = "var objs = document.getElementsByTagName('a');";
		
		getUrl +="for(var i = 0 ; i < objs.length; i++ ){";
		getUrl +="var a = objs[i];";
		getUrl +="if(a.target=='_blank'){";
		// Rewrites each _blank link to call bs.open with its href, so it no longer tries to open a
		// new window.
		getUrl +="a.target='_self';a.href='javascript:bs.open(\"' + a.href + '\");';";
		getUrl +="}}";
		
		executeJs(getUrl);
	}
	
	
	public class CusWebViewClient extends WebViewClient {

		public CusWebViewClient(Context context) {
			this.context = context;
		}

		Context context;

		/**
		 * False from onPageStarted until onPageFinished, so resources loaded during the first page
		 * load do not trigger rescans.
		 */
		private boolean isLoaded = false;
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			
			if(isLoaded){
				//第一次加载资源时不处理，等整页加载完毕才处理
				if(!myJavaScriptInterface.contains(url)){
					initImagePaths();					
				}
				//添加在别的进程打开连接的监听
				handleBlankA();
			}
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			final String resPrefix = Macro.getXYServerUrl()+"/statics/";
			if(url.startsWith(resPrefix)){
				//如果是statics目录下的内容，直接使用本地缓存
				String resUri = url.substring(Macro.getXYServerUrl().length()+1);
				try {
					String mineType = "";
					if(resUri.endsWith(".png")){
						mineType = "image/png";
					}else if(resUri.endsWith(".css")){
						mineType = "text/css";
					}else if(resUri.endsWith(".js")){
						mineType = "text/javascript";
					}

					// Only png, css and js get an asset response; other types, or an asset that
					// cannot be opened, fall through to the normal request.
					if(!"".equals(mineType)){
						AssetManager am = context.getAssets();
						return new WebResourceResponse(mineType,"UTF-8",am.open(resUri));						
					}
				} catch (IOException e) {
					
				}
			}

			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Phone, weixin and alipay links are handed to the system, and returning true keeps
			// the WebView from loading them.
			if (url.startsWith("tel:")) {// 拨打电话
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				return true;
			} else if (url.startsWith("weixin://")||url.startsWith("alipay://")) {// 如果是手机app，则
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);   
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
				return true;
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				// Only URLs that end exactly with .apk are handed off, so x.apk?v=1 still loads in
				// the view.
				if (url.endsWith(".apk")) {// 判断是否是apk文件
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(i);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isLoaded = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The page's HTML is passed to bs.getHtml only when the last loadUrl target is the WXY
			// page, and this happens before the image and link scripts run.
			if(rUrl.equals(Macro.getWXY_URL())){
				getHtml();
			}
			super.onPageFinished(view, url);
			initImagePaths();
			handleBlankA();
			isLoaded = true;
		}

	}
		
	public void getHtml() {
		String getHtml = "bs.getHtml(document.getElementsByTagName('html')[0].innerHTML)";
		executeJs(getHtml);
	}
	
	/**
	 * String.split drops trailing empty entries, so "a,b,," gives two elements.
	 */
	public static String [] convertStrToArray(String str){
		return str.split(",");		
	}
	
	public void setOnWebClickListener(OnWebClickListener webClickListener){
		// Every constructor creates the interface, so the listener can be set at any time after
		// construction.
		this.myJavaScriptInterface.setWebClickListener(webClickListener);
		this.webClickListener = webClickListener;
	}

}
