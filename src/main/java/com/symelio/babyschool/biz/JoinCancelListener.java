/*
 * Handles the refusing button of the join-class confirmation dialog. It only dismisses that
 * dialog, so no callback runs and the join flow stops there.
 */
package com.symelio.babyschool.biz;

import android.view.View;

import com.symelio.babyschool.dialog.NiftyDialogBuilder;

class JoinCancelListener implements View.OnClickListener {

	final JoinConfirmHttpInvoker owner;

	private final NiftyDialogBuilder dialog;
	JoinCancelListener(JoinConfirmHttpInvoker o,NiftyDialogBuilder builder) {
		this.owner = o;
		this.dialog = builder;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
