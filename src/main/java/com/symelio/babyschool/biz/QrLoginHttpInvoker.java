/*
 * Reports the server's answer to a QR login request as a toast. Retval 1 means the login was
 * accepted and is under way, and any other value shows a failure message. It also supplies the
 * progress text for the request.
 */
package com.symelio.babyschool.biz;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.engine.BaseHttpRespInvoker;
import com.symelio.babyschool.util.ToastUtil;

import java.util.Map;

/**
 * 扫描登录，执行服务端登录,执行回调
 */
class QrLoginHttpInvoker extends BaseHttpRespInvoker {

	final QrLoginClickListener owner;
	QrLoginHttpInvoker(QrLoginClickListener o,Context context) {
		super(context);
		this.owner =o;
	}
	@Override
	protected String getProgressText() {
		return "正在提交登录请求...";
	}
	@Override
	protected void success(JSONObject ret, Map<String, String> params) {
		if(ret.getIntValue("retval")==1) {
			ToastUtil.showLong(context, "登录中...");
		}else {
			ToastUtil.showLong(context, "登录失败!");
		}
	}

}
