/*
 * Bridge object whose public methods are called from page script inside an XHDWebView. Most
 * methods pass a request code from XHDWebView, plus receivers and a script callback name, to an
 * OnWebClickListener, which does the native work. getAppSid reduces the current URL to its host,
 * asks XHDBizProxy for a value and answers by running a JS call on the same view. A duplicate-free
 * list of image paths, filled by addImagePath, lets openImage start WebGalleryAC at the tapped
 * image.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.R;
import com.symelio.babyschool.activity.WebActivity;
import com.symelio.babyschool.activity.WebGalleryAC;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptInterface {

    private Context context;
    private List<String> pathsList = new ArrayList<String>();
    protected OnWebClickListener webClickListener;
    protected XHDWebView webView;

    public JavaScriptInterface(Context context, XHDWebView wb) {
	this.context = context;
	this.webView = wb;
    }

    public void setWebClickListener(OnWebClickListener wbc) {
	webClickListener = wbc;
    }

    public String getSid() {
	return SpUtil.getUserId();
    }

    public void getAppSid(final String aid, final String invoker) {
	String url = webView.getUrl();
	if (url.toLowerCase().startsWith("http://"))
	    url = url.substring(7);
	else if (url.toLowerCase().startsWith("https://"))
	    url = url.substring(8);
	int idx = url.indexOf("/");
	if (idx > 0)
	    url = url.substring(0, idx);
	try {
	    XHDBizProxy.getAppSid(context, aid, url, new AfterInvoker() {

		// Backslashes are escaped first so the escapes added afterwards are not doubled. For
		// example, {"n":"it's"} becomes {"n":"it\'s"}, which is safe inside the single-quoted eval
		// argument.
		@Override
		protected void afterInvoker(int retVal, Object ret) {
		    // 转义后放入 JS 字符串字面量，eval 仍得到原始内容
		    String escaped = ret.toString().replace("\\", "\\\\")
			    .replace("'", "\\'").replace("\n", "\\n")
			    .replace("\r", "\\r");
		    JavaScriptInterface.this.webView.executeJs(invoker + "("
			    + retVal + ",eval('(" + escaped + ")'))");
		}
	    });
	} catch (Exception ex) {
	    // -2 tells the page callback that the request threw before any result came back.
	    webView.executeJs(invoker + "(-2)");
	}
    }

    public void captureImage(String invoker) {
	if (webClickListener != null)
	    webClickListener.onJS(XHDWebView.CAPTURE_CODE, "", invoker);
    }

    /**
     * Only a closing script tag after index 0 shows the toast and reloads the page; a tag at index
     * 0, or no tag at all, does nothing.
     */
    public void getHtml(String html) {
	int pos = html.indexOf("</script>");
	if (pos > 0) {
	    ToastUtil.showLong(context, "has gg");
	    webView.reload();
	}
    }

    public void scan(String invoker) {
	if (webClickListener != null)
	    webClickListener.onJS(XHDWebView.SCAN_CODE, "", invoker);
    }

    public String getVersion() {
	return context.getResources().getString(R.string.version);
    }

    public String getAppType() {
	return "az";
    }

    /**
     * The listener call is posted to the WebView's thread, and no callback name is passed along.
     */
    public void closeMenus() {
	webView.post(new Runnable() {
	    public void run() {
		if (webClickListener != null)
		    webClickListener.onJS(XHDWebView.CLOSEMENU_CODE, "", null);
	    }
	});
    }

    public void selectImages(String invoker) {
	if (webClickListener != null)
	    webClickListener.onJS(XHDWebView.IMAGE_CODE, "", invoker);
    }

    public void reAudio(String invoker) {
	if (webClickListener != null)
	    webClickListener.onJS(XHDWebView.AUDIO_CODE, "", invoker);
    }

    public void reVideo(String invoker) {
	if (webClickListener != null)
	    webClickListener.onJS(XHDWebView.VIDEO_CODE, "", invoker);
    }

    /**
     * If XHDBizProxy.checkReceivers rejects the receivers, only a toast is shown and the page
     * callback is never called.
     */
    public void sendTW(String receivers, String invoker) {
	if (XHDBizProxy.checkReceivers(receivers)) {
	    if (webClickListener != null)
		webClickListener.onJS(XHDWebView.TW_CODE, receivers,
			invoker);
	} else {
	    ToastUtil.showLong(context, "接收人不在您的通信录中，无法发送！");
	}
    }

    public void publishXC(String receivers, String invoker) {
	if (XHDBizProxy.checkReceivers(receivers)) {
	    if (webClickListener != null)
		webClickListener.onJS(XHDWebView.XC_CODE, receivers,
			invoker);
	} else {
	    ToastUtil.showLong(context, "您暂时无权限对该班级发布相册！");
	}
    }

    public void wxPay(String prepayid, String packageValue, String noncestr,
	    String timestamp, String sign, String invoker) {
	if (webClickListener != null)
	    webClickListener.onPayJS(XHDWebView.WXPAY_CODE, prepayid,
		    packageValue, noncestr, timestamp, sign, invoker);
    }

    /**
     * Returns 1 for a connected Wi-Fi network, 2 for any other connected network, and 0 when
     * nothing is connected.
     */
    public int getNetType() {
	ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication
		.getTheApp().getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	if (networkInfo != null && networkInfo.isConnected())
	    return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1
		    : 2;
	else
	    return 0;
    }

    public void logout() {
	XHDBizProxy.logout(context, 99);
    }

    public void clearPathList() {
	pathsList.clear();
    }

    public boolean contains(String file) {
	return pathsList.contains(file);
    }

    /**
     * pos stays -1 when img is not in the list; addImagePath keeps entries unique, so at most one
     * index can match. The cast works because the field is created as an ArrayList.
     */
    public void openImage(String img) {
	int pos = -1;
	for (int i = 0; i < pathsList.size(); i++) {
	    if (img.equals(pathsList.get(i)))
		pos = i;
	}
	Intent intent = new Intent();
	intent.putStringArrayListExtra("list", (ArrayList<String>) pathsList);
	intent.putExtra("pos", pos);
	intent.setClass(context, WebGalleryAC.class);
	context.startActivity(intent);
    }

    public void open(String url) {
	Intent intent = new Intent(context, WebActivity.class);
	intent.putExtra("url", url);
	context.startActivity(intent);
    }

    public void addImagePath(String path) {
	if (!pathsList.contains(path))
	    pathsList.add(path);
    }
}
