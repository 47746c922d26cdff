/*
 * Handles the reply to a verification-code request for a phone number. When the server returns no
 * receiving number, the code has already been sent by SMS and only a toast appears. Otherwise a
 * dialog asks whether the number belongs to this device and hands off to LocalPhoneListener or
 * NotLocalPhoneListener, which carry the callback forward. Network and other failures only show
 * toasts.
 */
package com.symelio.babyschool.biz;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.http.HttpInvokeContext;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;

import java.util.Map;

class SendCodeHttpInvoker extends JxBaseHttpRespInvoker {

	private final String phone;
	private final AfterInvoker invoker;
	SendCodeHttpInvoker(Context context,String phone, AfterInvoker invoker) {
		super(context);
		this.phone =phone;
		this.invoker =invoker;
	}

	@Override
	protected String getProgressText() {
		return "正在读取相关信息...";
	}

	@Override
	protected void fail(HttpInvokeContext httpContext) {
		ToastUtil.showLong(context, "网络异常，暂时无法获取验证码！请稍后再试！");
	}

	@Override
	protected void success(JSONObject ret, Map<String, String> params) {
		int retVal = ret.getIntValue("retval");
		if (retVal == 1) {
			final String rec = ret.getString("sendcode");
			// "".equals(null) is false, so a null rec still reaches the second test and also takes
			// this branch.
			if ("".equals(rec) || rec == null) {
				ToastUtil.showLong(context, "验证码短信已发送,请查收,10分钟内有效!");
				return;
			}
			NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(context);
			dialog.setTitle("获取短信验证码");
			dialog.setMessage("");
			// 本机号码
			String locakPhone = Tools.getThePhone(context);
			dialog.setPositiveButton("不是本机号码", new NotLocalPhoneListener(this,dialog,phone,rec,invoker)
				);
			if ("".equals(locakPhone)) {
				dialog.setNegativeButton("是本机号码",
						new LocalPhoneListener(this,dialog,rec,invoker));
			}
			dialog.show();

		} else {
			ToastUtil.showLong(context, "对不起，暂时无法获取验证码！请稍后再试！");
		}
	}

	@Override
	protected void netFail(HttpInvokeContext httpContext) {
		ToastUtil.showLong(context, "网络异常，请稍后再试！");
	}

}
