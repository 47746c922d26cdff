/*
 * EditText that takes over paste. The clipboard text replaces the current selection, and the whole
 * result is passed through ExpressionUtil.getExpressionString with Constantss.bqZz, so matching
 * patterns become spans. The cursor is then placed after the pasted text. Every other context-menu
 * action goes to the default handling.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.util.ExpressionUtil;

public class MyEdittext extends EditText {
	private static final int ID_PASTE = android.R.id.paste;
	Context context;
	public MyEdittext(Context context) {
		super(context);
		this.context = context;
	}
	public MyEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public MyEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == ID_PASTE) {//拦截成biaoqing获取
			ClipboardManager clip = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			String text = getText().toString();
			String pasted = clip.getText().toString();
			// The bounds are clamped to 0 because the selection is -1 when there is no cursor.
			// Example: text "abcd" with selection 1..3 and clipboard "X" gives "aXd", with the
			// cursor at 2.
			int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
			int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
			SpannableStringBuilder sb = ExpressionUtil.getExpressionString(context,text.substring(0, start)+pasted+text.substring(end),
				Constantss.bqZz);
			 setText(sb);
			 // min() keeps the cursor inside the text in case the span conversion shortens it.
			 setSelection(Math.min(start + pasted.length(), getText().length()));
			 return true;
		}
	  return super.onTextContextMenuItem(id);
	}
}
