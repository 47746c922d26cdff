/*
 * Shows a transparent menu for one list entry. The constructor sizes the window to 80% of the
 * screen width and wires two text options. show fills in the entry name and keeps its position,
 * and tapping either option dismisses the dialog and reports a fixed label plus that position to
 * the listener.
 */
package com.symelio.babyschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.symelio.babyschool.R;

public class ParentMenuDialog extends Dialog implements View.OnClickListener {

	Context context;

	TextView name_tv, edit_tv, delete_tv;
	OnDialogClickListener onDialogClickListener;
	int pos;

	/**
	 * context must be an Activity because it is cast to read the display size; a 1080-pixel-wide
	 * screen gives an 864-pixel dialog.
	 */
	public ParentMenuDialog(Context context) {
		super(context, R.style.TransparentDialog);
		this.setContentView(R.layout.dialog_parentmenu);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (screenWidth * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
		this.setCanceledOnTouchOutside(true);

		name_tv = (TextView) findViewById(R.id.name_tv);
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		delete_tv = (TextView) findViewById(R.id.delete_tv);
		edit_tv.setOnClickListener(this);
		delete_tv.setOnClickListener(this);
	}

	/**
	 * Stores pos so onClick can hand it back; use this instead of plain show so the name and
	 * position are current.
	 */
	public void show(String name, int pos) {
		name_tv.setText(name);
		this.pos = pos;
		super.show();
	}

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	/**
	 * Dismisses first, then reports; with no listener set, a tap only closes the menu.
	 */
	@Override
	public void onClick(View v) {
		this.dismiss();
		switch (v.getId()) {
		case R.id.edit_tv:
			if (onDialogClickListener != null) {
				onDialogClickListener.onClick("删除", pos);
			}
			break;
		case R.id.delete_tv:
			if (onDialogClickListener != null) {
				onDialogClickListener.onClick("户主", pos);
			}
			break;
		}
	}

	public interface OnDialogClickListener {
		public void onClick(String text, int pos);
	}
}
