/*
 * Lets the user pick one sound from a list in a transparent dialog 80% of the screen wide. The
 * adapter receives the list and a selected position, and show(int) refreshes that position before
 * each display. Tapping a row reports its index to the listener, if one is set, and closes the
 * dialog.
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
import com.symelio.babyschool.adapter.SetSoundAdapter;
import com.symelio.babyschool.entity.SoundEntity;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.List;

public class SetSoundDialog extends Dialog {

	Context context;

	TextView name_tv;
	OnDialogClickListener onDialogClickListener;
	/**
	 * Selected row passed to the adapter; -1 until the constructor overwrites it with the caller's
	 * value.
	 */
	int position = -1;
	MyListView listView;
	List<SoundEntity> list;

	/**
	 * list is stored as given, not copied, and is passed to the adapter again on each show(int).
	 * context must be an Activity because it is cast to read the display width.
	 */
	public SetSoundDialog(Context context, List<SoundEntity> list, int position) {
		super(context, R.style.TransparentDialog);
		this.setContentView(R.layout.dialog_choice);
		this.context = context;
		this.list = list;
		this.position = position;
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
		// arg2 is the tapped row index; the listener gets it before dismiss runs.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (onDialogClickListener != null) {
					onDialogClickListener.onClick(arg2);
				}
				SetSoundDialog.this.dismiss();
			}
		});
		adapter = new SetSoundAdapter(context, list, position);
		listView.setAdapter(adapter);
		adapter.setList(list, position);
	}

	/**
	 * Updates the adapter's selection before showing; the inherited show() would keep the previous
	 * selection.
	 */
	public void show(int pos) {
		position = pos;
		adapter.setList(list, position);
		super.show();
	}

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public interface OnDialogClickListener {
		public void onClick(int position);
	}

	SetSoundAdapter adapter;

}
