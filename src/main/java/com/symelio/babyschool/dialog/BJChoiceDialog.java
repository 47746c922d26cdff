/*
 * Shows a single-choice list of BjmxEntity rows in a dialog sized to 80% of the screen width, with
 * a title line set on each display. The constructor builds the adapter from the initial list and
 * selected position, and show later swaps in a new list, position and title before displaying.
 * Tapping a row reports its index to the registered listener, if any, and then closes the dialog.
 * The context must be an Activity, since the constructor casts it to read the display size.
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
import com.symelio.babyschool.adapter.BjDialogChoiceAdapter;
import com.symelio.babyschool.entity.BjmxEntity;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级名称对话框的封装实现
 * 
 */
public class BJChoiceDialog extends Dialog {
	OnDialogClickListener onDialogClickListener;
	Context context;
	MyListView listView;
	TextView name_tv;
	int position = 0;
	List<BjmxEntity> list = new ArrayList<BjmxEntity>();
	BjDialogChoiceAdapter adapter;

	/**
	 * 构造方法。position当前选中的位置。
	 * 
	 * @param context
	 * @param list
	 * @param position
	 */
	public BJChoiceDialog(Context context, List<BjmxEntity> list, int position) {
		super(context, R.style.TransparentDialog);
		this.setContentView(R.layout.dialog_choice);
		this.context = context;

		// 使dialog的宽度为屏幕宽度的80%
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// With a 1080-pixel-wide screen, 1080 * 0.8 = 864.0, and the cast gives a width of 864
		// pixels.
		p.width = (int) (screenWidth * 0.8);
		dialogWindow.setAttributes(p);

		this.setCanceledOnTouchOutside(true);
		listView = (MyListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The listener is optional; without it the tap only dismisses the dialog.
				if (onDialogClickListener != null) {
					onDialogClickListener.onClick(arg2);
				}
				dismiss();
			}
		});
		name_tv = (TextView) this.findViewById(R.id.name);

		adapter = new BjDialogChoiceAdapter(context, list, position);
		listView.setAdapter(adapter);

	}

	public void show(int position, String name, List<BjmxEntity> list) {
		name_tv.setText(name);
		this.list = list;
		this.position = position;
		// The adapter receives the new list and selection; the fields only keep the same
		// references.
		adapter.setList(list, position);

		super.show();

	}

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	/**
	 * Dialog单击事件监听器。点击list中的某条记录后的回调事件
	 * 
	 * 
	 */
	public interface OnDialogClickListener {
		public void onClick(int position);
	}

}
