/*
 * Relays a result code and payload through the Handler's message queue, so subclasses receive them
 * in afterInvoker on the thread of the Handler's looper.
 */
package com.symelio.babyschool.biz;

import android.os.Handler;
import android.os.Message;

public abstract  class AfterInvoker extends Handler{
	
	@Override
	public final void handleMessage(Message msg){
		afterInvoker(msg.what,msg.obj);
	}
	protected abstract void afterInvoker(int retVal,Object ret);
	
	/**
	 * Puts retVal in what and ret in obj; handleMessage unpacks them in the same order.
	 */
	public final void notify(int retVal,Object ret){
		this.obtainMessage(retVal,ret).sendToTarget();
	}
}
