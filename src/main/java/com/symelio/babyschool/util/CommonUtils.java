package com.symelio.babyschool.util;

import android.os.Environment;

public class CommonUtils {

	/**
	 * Whether the external storage (SD card) is mounted.
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
