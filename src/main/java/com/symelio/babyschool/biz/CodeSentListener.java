/*
 * Closes the SMS-instructions dialog opened by NotLocalPhoneListener when the user taps its "sent"
 * button. It then tells the optional follow-up callback to continue, with result 1 and an empty
 * payload.
 */
package com.symelio.babyschool.biz;

import android.view.View;

import com.symelio.babyschool.dialog.NiftyDialogBuilder;

class CodeSentListener implements View.OnClickListener {

	final NotLocalPhoneListener owner;

	private final NiftyDialogBuilder dialog2;
	private final AfterInvoker invoker;

	CodeSentListener(NotLocalPhoneListener o, NiftyDialogBuilder dialogBuilder, final AfterInvoker invoker) {
		this.owner = o;
		this.dialog2 = dialogBuilder;
		this.invoker = invoker;
	}

	@Override
	public void onClick(View v) {
		dialog2.dismiss();
		//根据按钮选择的确认，如果有事件就启动下一个事件
		if (invoker != null) {
			invoker.notify(1, "");
		}

	}

}
