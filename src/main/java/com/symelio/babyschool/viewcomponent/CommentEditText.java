/*
 * A composite input field that inflates layout_et and pairs an EditText with a clear-button
 * ImageView. The text watcher shows the button only while the field has text and forwards every
 * change to an optional listener. Tapping the button empties the field and gives it focus again.
 * setType switches the keyboard between numeric and plain text input.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symelio.babyschool.R;

public class CommentEditText extends RelativeLayout {
	private EditText et;// 显示的编辑框部份
	private ImageView iv;

	private onChangeListener onChangeListener;

	/**
	 * afterTextChanged fires for user typing and also for the setText calls from setText() and the
	 * clear button, so the listener hears about those changes too.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if ("".equals(et.getText().toString()))
				iv.setVisibility(View.GONE);
			else
				iv.setVisibility(View.VISIBLE);
			// 传递变化监听
			if (onChangeListener != null)
				onChangeListener.onChange(getText().toString());
		}
	};
	public static int TYPE_NO = 1;
	public static int TYPE_OTHER = 2;

	/**
	 * Only this constructor is defined, so creating the view from code also needs an AttributeSet.
	 */
	public CommentEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_et, this, true);

		iv = (ImageView) this.findViewById(R.id.iv);
		// The click handler reads et only when tapped, and by then et has been assigned below.
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et.setText("");
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				et.requestFocus();
			}
		});

		et = (EditText) this.findViewById(R.id.et);
		// The watcher reads iv, which is already set above; until the first change, the button's
		// visibility is whatever the layout declares.
		et.addTextChangedListener(watcher);
	}

	/**
	 * 设制显示显示的内容
	 */
	public void setText(String text) {
		et.setText(text);
	}

	/**
	 * @param type
	 *            设置类型<br>
	 *            1,纯数据<br>
	 *            2,其它类型<br>
	 */
	public void setType(int type) {
		// Any value other than TYPE_NO (1) gives plain text, including TYPE_OTHER (2) and 0.
		if (type == TYPE_NO)
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		else
			et.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * 设置是否可以输入
	 */
	public void setCanInput(boolean can_input) {
		et.setEnabled(can_input);
	}

	/**
	 * 获得输入的内容
	 */
	public String getText() {
		return et.getText().toString();
	}

	/**
	 * 设置提示内容
	 */
	public void sethint(String hint) {
		et.setHint(hint);
	}

	public void setonChangeListener(onChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * CommentEditText数据改变监听
	 */
	public interface onChangeListener {
		/**
		 * @param text
		 *            改变后的数据
		 */
		public void onChange(String text);
	}
}
