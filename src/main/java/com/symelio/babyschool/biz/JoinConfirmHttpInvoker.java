/*
 * Handles the server's check of a join code. When it reports 1, it shows a dialog naming the
 * school and class, and the user's choice goes either to JoinConfirmListener, which continues the
 * flow, or to JoinCancelListener, which just closes the dialog.
 */
package com.symelio.babyschool.biz;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.util.ToastUtil;

import java.util.Map;

class JoinConfirmHttpInvoker extends JxBaseHttpRespInvoker {

	private final AfterInvoker invoker;
	JoinConfirmHttpInvoker(Context context, AfterInvoker invoker) {
		super(context);
		this.invoker = invoker;
	}

	@Override
	protected void success(JSONObject ret, Map<String, String> params) {
		// With no follow-up callback the reply is ignored: no dialog and no toast.
		if(invoker!=null) {
			int retVal = ret.getIntValue("retval");
			if(retVal ==1) {
				NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(context);
				dialog.setTitle("加入班级确认");
				dialog.setMessage("您确认是要加入到  " +ret.getString("schname")+" "+ret.getString("classname")+" 吗?");
				// The positive button carries the "no" label and cancels, while the negative
				// button carries "yes" and confirms.
				dialog.setPositiveButton("不", new JoinCancelListener(this,dialog));
				dialog.setNegativeButton("是", new JoinConfirmListener(this,dialog,invoker));
				dialog.show();
			}else {
				ToastUtil.showLong(context, "班级加入码错误，请核实!");
			}
		}
	}

}
