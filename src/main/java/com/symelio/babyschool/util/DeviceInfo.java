package com.symelio.babyschool.util;

import android.content.Context;
import android.os.Environment;

public class DeviceInfo {

	/**
	 * Root of the external storage, or null when it is not mounted.
	 */
	public static String getSDPath() {
		if (CommonUtils.isExitsSdcard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * Whether the external storage can be used; tells the user when it cannot.
	 */
	public static boolean getSDStatus(Context context) {
		if (CommonUtils.isExitsSdcard()) {
			return true;
		}
		ToastUtil.showShort(context, "没有SD卡，无法使用该功能");
		return false;
	}
}
