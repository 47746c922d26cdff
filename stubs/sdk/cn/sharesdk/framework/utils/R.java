/*
 * Stand-in for ShareSDK's helper cn.sharesdk.framework.utils.R (MobTech's ShareSDK, served only from
 * MobTech's own repository): where the SDK keeps its cached files.
 */
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

	/**
	 * The SDK's cache directory (under the app's external cache, or its internal cache when there is no
	 * external storage), with a sub-folder for the category if one is given; created if missing. The path
	 * ends with a separator, so a file name can be appended directly.
	 */
	public static String getCachePath(Context context, String category) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "ShareSDK");
		if (category != null && category.length() > 0) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
