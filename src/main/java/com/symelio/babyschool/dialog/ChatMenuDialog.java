/*
 * Shows an action menu for one chat message in a dialog 80% of the screen width, where each action
 * is a TextView paired with a RelativeLayout line of the same prefix. Each of the three show
 * methods stores the position, sets which actions appear and then displays the dialog. Visibility
 * is never reset between calls, so an action hidden by one call stays hidden until a later call
 * makes it visible. A tap dismisses the dialog, then either copies copy_str or passes the tapped
 * label and stored position to the listener. The context must be an Activity, as the constructor
 * casts it.
 */
package com.symelio.babyschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.MessageEntity;
import com.symelio.babyschool.util.XhdUtil;

/**
 * 聊天消息的操作菜单对话框
 * 
 * 
 */
public class ChatMenuDialog extends Dialog implements View.OnClickListener {
	/**
	 * Must be set before any action other than copy is tapped, since onClick calls it without a
	 * null check.
	 */
	OnDialogClickListener onDialogClickListener;
	Context context;
	TextView name_tv;
	TextView copy_tv;
	TextView delete_tv;

	TextView zhuanfa_tv;
	TextView ecode_tv;
	TextView growup_tv;
	TextView save_tv;
	TextView weixin_tv;
	TextView pengyouquan_tv;
	TextView ta_tv;
	TextView shiliao_tv;

	/**
	 * Position given to the latest show call, returned unchanged in each callback.
	 */
	int position = 0;
	/**
	 * Text handed to XhdUtil.fz when copy is tapped; onlydeleteShow leaves the previous value in
	 * place.
	 */
	String copy_str = "";
	boolean can_delete = true;

	/**
	 * Row lines paired with the TextView actions of the same prefix and toggled together with
	 * them.
	 */
	RelativeLayout copy_line;
	RelativeLayout delete_line;
	RelativeLayout zhuanfa_line;
	RelativeLayout growup_line;
	RelativeLayout weixin_line;
	RelativeLayout pengyouquan_line;
	RelativeLayout ecode_line;
	RelativeLayout save_line;
	RelativeLayout ta_line;
	RelativeLayout shiliao_line;

	/**
	 * 构造方法，传递一个context
	 * 
	 * @param context
	 */
	public ChatMenuDialog(Context context) {
		super(context, R.style.TransparentDialog);
		this.setContentView(R.layout.dialog_chat_menu);
		this.context = context;

		// 使dialog的宽度为屏幕宽度的80%
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (screenWidth * 0.8);
		dialogWindow.setAttributes(p);

		this.setCanceledOnTouchOutside(true);

		copy_tv = (TextView) this.findViewById(R.id.copy_tv);
		zhuanfa_tv = (TextView) this.findViewById(R.id.zhuanfa_tv);
		delete_tv = (TextView) this.findViewById(R.id.delete_tv);

		weixin_tv = (TextView) this.findViewById(R.id.weixin_tv);
		pengyouquan_tv = (TextView) this.findViewById(R.id.pengyouquan_tv);
		growup_tv = (TextView) this.findViewById(R.id.growup_tv);

		ecode_tv = (TextView) this.findViewById(R.id.ecode_tv);
		save_tv = (TextView) this.findViewById(R.id.save_tv);
		ta_tv = (TextView) this.findViewById(R.id.ta_tv);
		// These labels are also the strings the listener receives, so callers can compare str
		// against "@TA" or "私聊".
		ta_tv.setText("@TA");
		shiliao_tv = (TextView) this.findViewById(R.id.shiliao_tv);
		shiliao_tv.setText("私聊");
		copy_tv.setOnClickListener(this);
		zhuanfa_tv.setOnClickListener(this);
		delete_tv.setOnClickListener(this);
		weixin_tv.setOnClickListener(this);
		pengyouquan_tv.setOnClickListener(this);
		growup_tv.setOnClickListener(this);
		ecode_tv.setOnClickListener(this);
		save_tv.setOnClickListener(this);
		ta_tv.setOnClickListener(this);
		shiliao_tv.setOnClickListener(this);
		name_tv = (TextView) this.findViewById(R.id.name);

		copy_line = (RelativeLayout) this.findViewById(R.id.copy_line);
		delete_line = (RelativeLayout) this.findViewById(R.id.delete_line);
		zhuanfa_line = (RelativeLayout) this.findViewById(R.id.zhuanfa_line);
		growup_line = (RelativeLayout) this.findViewById(R.id.growup_line);
		weixin_line = (RelativeLayout) this.findViewById(R.id.weixin_line);
		pengyouquan_line = (RelativeLayout) this
				.findViewById(R.id.pengyouquan_line);
		ecode_line = (RelativeLayout) this.findViewById(R.id.ecode_line);
		save_line = (RelativeLayout) this.findViewById(R.id.save_line);
		ta_line = (RelativeLayout) this.findViewById(R.id.ta_line);
		shiliao_line = (RelativeLayout) this.findViewById(R.id.shiliao_line);
		// record_open is read once here; of the later calls, only the second show method checks it
		// again when re-showing growup.
		if (!XHDBizProxy.record_open) {
			growup_line.setVisibility(View.GONE);
			growup_tv.setVisibility(View.GONE);
		}

	}

	private void goneCopy() {
		copy_tv.setVisibility(View.GONE);
		copy_line.setVisibility(View.GONE);
	}

	/**
	 * 显示对话框
	 * 
	 * @param entity
	 *            聊天记录实体
	 * @param name
	 *            谁
	 * @param pos
	 *            位置
	 * @param is_ta
	 *            显示@和私聊功能
	 */
	public void show(MessageEntity entity, String name, int pos, boolean is_ta) {
		// Content is stored for every message type, but copy is offered only for the "t" flag.
		copy_str = entity.getContent();
		String msgflag = entity.getMsgflag();
		this.position = pos;
		name_tv.setText(name);

		// The flag decides the actions: "t" shows copy and hides ecode and save; "i" shows ecode
		// and save; "v" and "a" show save only; any other value, null included, hides all three.
		// Calling equals on the literal keeps a null flag from throwing.
		if ("t".equals(msgflag)) {
			copy_tv.setVisibility(View.VISIBLE);
			copy_line.setVisibility(View.VISIBLE);

			ecode_tv.setVisibility(View.GONE);
			ecode_line.setVisibility(View.GONE);
			save_tv.setVisibility(View.GONE);
			save_line.setVisibility(View.GONE);
		} else {
			copy_tv.setVisibility(View.GONE);
			copy_line.setVisibility(View.GONE);
			if ("i".equals(msgflag)) {
				ecode_tv.setVisibility(View.VISIBLE);
				ecode_line.setVisibility(View.VISIBLE);
				save_tv.setVisibility(View.VISIBLE);
				save_line.setVisibility(View.VISIBLE);
			} else if ("v".equals(msgflag)) {
				save_tv.setVisibility(View.VISIBLE);
				save_line.setVisibility(View.VISIBLE);
				ecode_tv.setVisibility(View.GONE);
				ecode_line.setVisibility(View.GONE);
			} else if ("a".equals(msgflag)) {
				save_tv.setVisibility(View.VISIBLE);
				save_line.setVisibility(View.VISIBLE);
				ecode_tv.setVisibility(View.GONE);
				ecode_line.setVisibility(View.GONE);
			} else {
				ecode_tv.setVisibility(View.GONE);
				ecode_line.setVisibility(View.GONE);
				save_tv.setVisibility(View.GONE);
				save_line.setVisibility(View.GONE);
			}
			goneCopy();
		}
		// @TA and private chat are shown or hidden together as one pair.
		if (is_ta) {
			ta_tv.setVisibility(View.VISIBLE);
			ta_line.setVisibility(View.VISIBLE);
			shiliao_tv.setVisibility(View.VISIBLE);
			shiliao_line.setVisibility(View.VISIBLE);
		} else {
			ta_tv.setVisibility(View.GONE);
			ta_line.setVisibility(View.GONE);
			shiliao_tv.setVisibility(View.GONE);
			shiliao_line.setVisibility(View.GONE);
		}
		super.show();

	}

	/**
	 * 显示对话框
	 * 
	 * @param copy_str
	 *            复制聊天内容
	 * @param name
	 *            谁
	 * @param pos
	 *            位置
	 * @param can_delete
	 *            是否可删除
	 * @param is_save
	 *            是否可保存
	 * @param can_encord
	 *            是否显示ecode功能
	 */
	public void show(String copy_str, String name, int pos, boolean can_delete,
			boolean is_save, boolean can_encord) {

		// Stored so that a copy tap sends exactly this text.
		this.copy_str = copy_str;
		this.position = pos;
		name_tv.setText(name);
		// 隐藏复制对话功能
		if ("".equals(copy_str)) {
			copy_tv.setVisibility(View.GONE);
			copy_line.setVisibility(View.GONE);

		} else {
			copy_tv.setVisibility(View.VISIBLE);
			copy_line.setVisibility(View.VISIBLE);
		}
		// 显示或隐藏保存功能
		if (is_save) {
			save_tv.setVisibility(View.VISIBLE);
			save_line.setVisibility(View.VISIBLE);

		} else {
			save_tv.setVisibility(View.GONE);
			save_line.setVisibility(View.GONE);
		}
		// can_encord alone decides ecode here; unlike the first show method, no message flag is
		// consulted.
		if (can_encord) {

			ecode_tv.setVisibility(View.VISIBLE);
			ecode_line.setVisibility(View.VISIBLE);
		} else {
			ecode_tv.setVisibility(View.GONE);
			ecode_line.setVisibility(View.GONE);
		}
		// When can_delete is false, delete, growup and forward are hidden. A call with true shows
		// them again, growup only while recording is open.
		if (!can_delete) {

			delete_tv.setVisibility(View.GONE);
			delete_line.setVisibility(View.GONE);
			growup_line.setVisibility(View.GONE);
			growup_tv.setVisibility(View.GONE);
			zhuanfa_tv.setVisibility(View.GONE);
			zhuanfa_line.setVisibility(View.GONE);
		} else {
			delete_tv.setVisibility(View.VISIBLE);
			delete_line.setVisibility(View.VISIBLE);
			if (XHDBizProxy.record_open) {
				growup_line.setVisibility(View.VISIBLE);
				growup_tv.setVisibility(View.VISIBLE);
			}
			zhuanfa_tv.setVisibility(View.VISIBLE);
			zhuanfa_line.setVisibility(View.VISIBLE);
		}

		super.show();

	}

	/**
	 * 显示删除按钮
	 * 
	 * @param name
	 * @param pos
	 */
	public void onlydeleteShow(String name, int pos) {

		// Shows delete and hides growup, forward, copy and both share actions; save, ecode, @TA,
		// private chat and delete_line keep whatever visibility an earlier call or the layout left
		// them.
		name_tv.setText(name);
		this.position = pos;
		delete_tv.setVisibility(View.VISIBLE);

		growup_line.setVisibility(View.GONE);
		growup_tv.setVisibility(View.GONE);
		zhuanfa_tv.setVisibility(View.GONE);
		zhuanfa_line.setVisibility(View.GONE);

		copy_tv.setVisibility(View.GONE);
		copy_line.setVisibility(View.GONE);

		// weixin and pengyouquan are hidden here, and neither show method makes them visible
		// again, so they stay gone on later displays of the same dialog.
		weixin_line.setVisibility(View.GONE);
		weixin_tv.setVisibility(View.GONE);
		pengyouquan_line.setVisibility(View.GONE);
		pengyouquan_tv.setVisibility(View.GONE);
		super.show();

	}

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	/**
	 * Dialog单击事件监听器。点击菜单项后的回调事件
	 * 
	 * 
	 */
	public interface OnDialogClickListener {
		/**
		 * str is the tapped action's displayed text; position is the value stored by the latest
		 * show call.
		 */
		public void onClick(String str, int position);
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs first, so the dialog is closed before the copy or the callback happens.
		dismiss();
		if (v.getId() == R.id.copy_tv) {
			XhdUtil.fz(context, copy_str);
		} else {
			// Every view registered with this listener is a TextView, so the cast holds; the
			// listener tells actions apart by their label text.
			onDialogClickListener.onClick(((TextView) v).getText().toString(),
					position);
		}

	}

}
