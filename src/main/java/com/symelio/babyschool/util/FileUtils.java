package com.symelio.babyschool.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.symelio.babyschool.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Copies from to to (overwriting it); false when from is missing or the copy fails.
	 */
	public static boolean copyFile(String from, String to) {
		File src = new File(from);
		if (!src.isFile()) {
			return false;
		}
		try {
			FileInputStream in = new FileInputStream(src);
			try {
				FileOutputStream out = new FileOutputStream(to);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Makes the folder path (and its parents) when missing.
	 */
	public static File creatFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Tells the media scanner about a saved picture so that the gallery shows it.
	 */
	public static void scanPhotos(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * Folder for files being recorded, in the app's external cache (internal cache without one).
	 */
	public static String getTempPath() {
		Context context = BaseApplication.getmInstance();
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "temp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * A new voice file name; it ends in ".amr" so that Tools.getFileType sees a voice.
	 */
	public static String getTempAmrFile() {
		return "voice_" + System.currentTimeMillis() + ".amr";
	}
}
