package com.symelio.babyschool.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.symelio.babyschool.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the expressions written in a text ("[微笑]") as their images.
 */
public class ExpressionUtil {

	/**
	 * For the chat's input box: images the size the chat inserts them (dimens bqw, bqt).
	 */
	public static SpannableStringBuilder getExpressionString(Context context, String text, String regex) {
		int w = context.getResources().getDimensionPixelSize(R.dimen.bqw);
		int t = context.getResources().getDimensionPixelSize(R.dimen.bqt);
		return build(context, text, regex, t, w - t, w);
	}

	/**
	 * For one-line previews in lists: smaller images (dimen bqwx).
	 */
	public static SpannableStringBuilder getExpressionString50(Context context, String text, String regex) {
		int w = context.getResources().getDimensionPixelSize(R.dimen.bqwx);
		return build(context, text, regex, 0, w, w);
	}

	private static SpannableStringBuilder build(Context context, String text, String regex, int top, int right,
			int bottom) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		Matcher m = Pattern.compile(regex).matcher(sb.toString());
		while (m.find()) {
			String id = Expressions.emojiMap.get(m.group());
			if (id == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(Integer.parseInt(id));
			drawable.setBounds(0, top, right, bottom);
			sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
