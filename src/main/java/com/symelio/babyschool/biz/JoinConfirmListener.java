/*
 * Handles the confirming button of the join-class dialog. It closes the dialog and, if a callback
 * was given, notifies it with result 1 and an empty payload, which lets the next step run.
 */
package com.symelio.babyschool.biz;

import android.view.View;

import com.symelio.babyschool.dialog.NiftyDialogBuilder;

class JoinConfirmListener implements View.OnClickListener {

	final JoinConfirmHttpInvoker owner;

	private final NiftyDialogBuilder dialog;
	private final AfterInvoker invoker ;
	JoinConfirmListener(JoinConfirmHttpInvoker o,NiftyDialogBuilder builder,AfterInvoker af) {
		this.owner = o;
		this.dialog = builder;
		this.invoker = af;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if(invoker!=null)
			invoker.notify(1, "");
	}

}
