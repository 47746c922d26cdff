/*
 * Offers a single-choice list holding one save-image option, in a transparent dialog 80% of the
 * screen wide that closes on outside taps. The constructor builds the list and binds it to a
 * DialogChoiceAdapter. Tapping a row reports its index to the listener, if one is set, and then
 * dismisses the dialog.
 */
package com.symelio.babyschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.DialogChoiceAdapter;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SaveImaDialog extends Dialog {

	Context context;

	TextView name_tv;
	OnDialogClickListener onDialogClickListener;
	int position = 0;
	MyListView listView;
	/**
	 * With the single entry added in the constructor, a tap reports position 0.
	 */
	List<String> list = new ArrayList<String>();

	/**
	 * context must be an Activity because it is cast to read the display width; a screen 720
	 * pixels wide gives a 576-pixel dialog.
	 */
	public SaveImaDialog(Context context) {
		super(context, R.style.TransparentDialog);
		this.setContentView(R.layout.dialog_choice);
		this.context = context;
		list.add("保存图片");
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
		listView = (MyListView) findViewById(R.id.listView);
		// The listener runs before dismiss, so it sees the dialog still showing; arg2 is the
		// tapped row index.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (onDialogClickListener != null) {
					onDialogClickListener.onClick(arg2);
				}
				SaveImaDialog.this.dismiss();
			}
		});
		adapter = new DialogChoiceAdapter(context, list, position);
		listView.setAdapter(adapter);
		adapter.setList(list, 100);
	}

	@Override
	public void show() {
		super.show();
	}

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public interface OnDialogClickListener {
		public void onClick(int position);
	}

	DialogChoiceAdapter adapter;

}
