/*
 * Confirms a scanned QR login by cutting the parameter text out of the scanned string and
 * submitting it to the server. QrLoginHttpInvoker then reports the reply.
 */
package com.symelio.babyschool.biz;

import android.content.Context;
import android.view.View;

import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.engine.OpenProxyInvoker;

/**
 * 扫描登录的对话框中的点击事件
 */
class QrLoginClickListener implements View.OnClickListener {

	private final String qrStr;
	private final int idx;
	private final Context context;
	private final NiftyDialogBuilder dialog;
	QrLoginClickListener(String qrStr2,int idx,Context context,NiftyDialogBuilder dialog) {
		this.qrStr = qrStr2;
		this.idx = idx;
		this.context = context;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// idx must be where "/qrproxy?cmd=qrlogin," starts in qrStr, and the 21-character prefix
		// is skipped: with idx 10, the parameters start at index 31.
		String kv = qrStr.substring(idx+"/qrproxy?cmd=qrlogin,".length());
		OpenProxyInvoker op = new OpenProxyInvoker();
		try {
			op.doQrLogin(kv,new QrLoginHttpInvoker(this,context));
		}catch(Exception e) {}
		dialog.dismiss();
	}

}
