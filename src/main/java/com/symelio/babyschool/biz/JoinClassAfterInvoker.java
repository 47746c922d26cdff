/*
 * Once notified, sends the actual join-class request for the stored child and join code. The
 * server reply goes to JoinClassHttpInvoker together with the next callback in the chain.
 */
package com.symelio.babyschool.biz;

import android.content.Context;

import com.symelio.babyschool.engine.OpenProxyInvoker;
import com.symelio.babyschool.util.ToastUtil;

class JoinClassAfterInvoker extends AfterInvoker {

	private final String childId;
	private final String joinCode;
	private final Context context;
	private final AfterInvoker invoker;
	
	JoinClassAfterInvoker(String childId,String code, Context context,AfterInvoker invoker) {
		super();
		this.childId =childId;
		this.joinCode = code;
		this.context =context;
		this.invoker =invoker;
	}

	/**
	 * retVal and ret are ignored, so any notification triggers the request.
	 */
	@Override
	protected void afterInvoker(int retVal, Object ret) {
		OpenProxyInvoker op = new OpenProxyInvoker();
		try {
			op.joinClass(childId, joinCode,
					new JoinClassHttpInvoker(this,context,childId,invoker));
		}catch(Exception e) {
			// An exception thrown while sending is caught and shown as a retry toast instead of
			// propagating.
			ToastUtil.showLong(context, "加入失败，请稍后再试!");
		}
	}

}
