/*
 * Handles the choice that the number is not this device's. It replaces the prompt with a second
 * dialog built from a custom layout that shows the user's phone number and the number to text.
 * Only that dialog's "sent" button, through CodeSentListener, moves the flow on.
 */
package com.symelio.babyschool.biz;

import android.view.View;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.viewcomponent.RecivePhoneView;

class NotLocalPhoneListener implements View.OnClickListener {

	final SendCodeHttpInvoker owner;

	private final NiftyDialogBuilder dialog;
	private final String phone;
	private final String rec;
	private final AfterInvoker invoker;

	NotLocalPhoneListener(SendCodeHttpInvoker o, NiftyDialogBuilder niftyDialogBuilder, String p, String r,
	                             AfterInvoker invoker) {
		this.owner = o;
		this.dialog = niftyDialogBuilder;
		this.phone = p;
		this.rec = r;
		this.invoker = invoker;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

		// 显示手机号码
		View view = View.inflate(owner.context, R.layout.csm_dialog_login, null);
		// 设置手机号码
		TextView tel = (TextView) view.findViewById(R.id.tel_tv);
		tel.setText(phone);
		// 接收短信的号码
		RecivePhoneView rView = (RecivePhoneView) view.findViewById(R.id.rview);
		rView.setRecivePh(rec);
		// 使用自定义对话框显示
		NiftyDialogBuilder dialog2 = NiftyDialogBuilder.getInstance(owner.context);
		dialog2.setTitle("获取短信验证码");
		dialog2.setCustomView(view, owner.context);
		dialog2.setNegativeButton("已发送", new CodeSentListener(this,dialog2,invoker));
		dialog2.show();

	}

}
