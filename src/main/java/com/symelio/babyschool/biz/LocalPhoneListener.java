/*
 * Handles the choice that the number belongs to this device. It closes the prompt, opens the SMS
 * composer addressed to the server-supplied receiving number with a prefilled body, then notifies
 * the optional callback with result 1.
 */
package com.symelio.babyschool.biz;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.symelio.babyschool.dialog.NiftyDialogBuilder;

class LocalPhoneListener implements View.OnClickListener {

	final SendCodeHttpInvoker owner;

	private final NiftyDialogBuilder dialog;
	private final String rec;
	private final AfterInvoker invoker;

	LocalPhoneListener(SendCodeHttpInvoker o, NiftyDialogBuilder niftyDialogBuilder, String rec,
	                          AfterInvoker invoker) {
		this.owner = o;
		this.dialog = niftyDialogBuilder;
		this.rec = rec;
		this.invoker = invoker;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// 自动生成验证短信
		Uri uri = Uri.parse("smsto:" + rec);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body",
				"获取短信验证码，短信内容无需修改，点击发送即可。");
		(owner.context).startActivity(it);

		// The callback fires right after the composer is started, not after the message is
		// actually sent.
		if (invoker != null) {
			invoker.notify(1, "");
		}

	}

}
