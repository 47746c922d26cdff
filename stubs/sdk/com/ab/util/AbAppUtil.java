/*
 * Stand-in for AndBase's com.ab.util.AbAppUtil (the AndBase library is not served by any registry):
 * closing the soft keyboard, as the app calls it.
 */
package com.ab.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AbAppUtil {

	public AbAppUtil() {
	}

	/** Hides the soft keyboard of the activity's focused view, if one is shown. */
	public static void closeSoftInput(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus == null) {
			focus = ((Activity) context).getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
