/*
 * Offers edit and delete actions for one child in a dialog 80% of the screen width. show sets the
 * title and stores the position. A tap dismisses the dialog and then reports the fixed label "编辑"
 * or "删除" with that position to the listener, if one is set. The context must be an Activity, as
 * the constructor casts it.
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

/**
 * 孩子的编辑/删除菜单
 * 
 * 
 */
public class ChildMenuDialog extends Dialog implements View.OnClickListener{
	OnDialogClickListener onDialogClickListener;
	 Context context;
	 TextView name_tv ;
	 TextView edit_tv ;
	 TextView delete_tv ;

	/**
	 * Position from the latest show call, echoed back in each callback.
	 */
	int pos;
	/**
	 * 构造方法，传递一个context
	 * @param context
	 */
	public ChildMenuDialog(Context context) {
		super(context, R.style.TransparentDialog);
		this.setContentView(R.layout.dialog_childmenu);
		this.context = context;
		
		// 使dialog的宽度为屏幕宽度的80%
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// For a 720-pixel-wide screen, 720 * 0.8 = 576.0, so the dialog is 576 pixels wide.
		p.width = (int) (screenWidth * 0.8);
		dialogWindow.setAttributes(p);
		
		this.setCanceledOnTouchOutside(true);
		
		name_tv = (TextView)this.findViewById(R.id.name_tv);
		edit_tv = (TextView)this.findViewById(R.id.edit_tv);
		delete_tv = (TextView)this.findViewById(R.id.delete_tv);
		edit_tv.setOnClickListener(this);
		delete_tv.setOnClickListener(this);
		
	}
	
	/**
	 * 显示对话框
	 */
	public void show(String name,int pos) {
		name_tv.setText(name);
		this.pos = pos;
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
		public void onClick(String str,int position);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The listener receives fixed strings rather than the view's text, so changing the labels
		// in the layout does not change what callers see.
		switch (v.getId()) {

		case R.id.edit_tv:
			
			if(onDialogClickListener != null){
				onDialogClickListener.onClick("编辑",pos);
			}
			
			break;
		case R.id.delete_tv:
			
			if(onDialogClickListener != null){
				onDialogClickListener.onClick("删除",pos);
			}
			
			break;

		default:
			break;
		}
		
	}
	
	
}
