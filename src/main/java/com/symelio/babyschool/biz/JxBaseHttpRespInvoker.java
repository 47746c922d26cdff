/*
 * Response handler that shows a submitting progress text and, when a call fails with return value
 * 99995, logs the user out through XHDBizProxy using the application instance.
 */
package com.symelio.babyschool.biz;

import android.content.Context;

import com.symelio.babyschool.engine.BaseHttpRespInvoker;
import com.symelio.babyschool.http.HttpInvokeContext;

public class JxBaseHttpRespInvoker extends BaseHttpRespInvoker {

	public JxBaseHttpRespInvoker(Context context) {
		super(context);
		
	}
	@Override
	protected String getProgressText(){
		return "正在提交处理......";
	}
	@Override
	protected  void fail(HttpInvokeContext httpContext){
		// 会话失效时登出
		if(httpContext.getRetVal()==99995){
			XHDBizProxy.logout(XHDBaseApplication.getTheApp(), 99);
		}
	}
}
