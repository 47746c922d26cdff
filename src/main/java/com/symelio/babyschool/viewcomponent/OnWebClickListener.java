/*
 * Receiver for JavaScriptInterface requests: a request code, receivers or an empty string, and the
 * script callback name, plus the payment fields in onPayJS.
 */
package com.symelio.babyschool.viewcomponent;

/**
 * 指向网页js点击事件
 */
public interface OnWebClickListener {
	
	
	public void onJS(int tag, String qsid, String param);
	
	public void onPayJS(int tag, String prepayid, String packageValue,
			String noncestr, String timestamp, String sign,String param);
	
	
}
