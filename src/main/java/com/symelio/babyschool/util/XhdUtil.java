package com.symelio.babyschool.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Helpers for the screens: sizes, clipboard, voice and video files, images and the small JSON
 * draft files.
 */
public class XhdUtil {
	/**
	 * Longest side of a bitmap read as a thumbnail, and of one read for full view.
	 */
	private static final int THUMB_SIZE = 200;
	private static final int VIEW_SIZE = 1280;

	/**
	 * Bytes of one 20 ms AMR-NB frame (header byte included) by frame type; 0 for types that do
	 * not occur in a voice file.
	 */
	private static final int[] AMR_FRAME_BYTES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1 };

	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Copies text to the clipboard (复制).
	 */
	public static void fz(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Length of an AMR voice file in whole seconds, rounded up: each frame is 20 ms, e.g. 260
	 * frames give 6. A missing file throws.
	 */
	public static int getAmrDuration(String file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long len = raf.length();
			long pos = 6; // "#!AMR\n"
			long frames = 0;
			while (pos < len) {
				raf.seek(pos);
				int type = (raf.read() >> 3) & 0x0f;
				int size = AMR_FRAME_BYTES[type];
				if (size == 0) {
					break;
				}
				pos += size;
				frames++;
			}
			long ms = frames * 20;
			return (int) ((ms + 999) / 1000);
		} finally {
			raf.close();
		}
	}

	/**
	 * The SIM's own number as the phone reports it (it may start with "+86"), or "" when unknown.
	 */
	public static String getPhoneNum(Context context) {
		String phone = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				phone = tm.getLine1Number();
			}
		} catch (SecurityException e) {
			// no permission to read the number
		}
		return phone == null ? "" : phone;
	}

	/**
	 * Thumbnail of a video; with width and height above 0 it is cut to that size. Null when the
	 * video cannot be read.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * First frame of a video (a local file or an http url), or null.
	 */
	public static Bitmap createVideoThumbnail(String path) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				retriever.setDataSource(path, new java.util.HashMap<String, String>());
			} else {
				retriever.setDataSource(path);
			}
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			// not a readable video
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * ext without the dot, any case.
	 */
	public static boolean isImage(String ext) {
		if (ext == null) {
			return false;
		}
		String e = ext.toLowerCase();
		return "jpg".equals(e) || "jpeg".equals(e) || "png".equals(e) || "gif".equals(e) || "bmp".equals(e);
	}

	/**
	 * Plays a voice file and animates iv (chatto frames when isMy, chatfrom frames otherwise). A tap
	 * on the voice that is playing stops it. secs is the file's length.
	 */
	public static void palyRecord(boolean isMy, ImageView iv, String file, int secs) {
		VoicePlayClickListener playing = VoicePlayClickListener.currentPlayListener;
		if (VoicePlayClickListener.isPlaying && playing != null) {
			boolean same = playing.getPath().equals(file);
			playing.stopPlayVoice();
			if (same) {
				return;
			}
		}
		new VoicePlayClickListener(file, iv, isMy).playVoice(secs);
	}

	/**
	 * Stops any voice that is playing.
	 */
	public static void stopMediaPlayer() {
		VoicePlayClickListener playing = VoicePlayClickListener.currentPlayListener;
		if (playing != null) {
			playing.stopPlayVoice();
		}
	}

	/**
	 * Text of dir + name, or "" when the file does not exist.
	 */
	public static String read(String name, String dir) {
		File f = new File(dir, name);
		if (!f.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Writes content to dir + name, creating dir when needed.
	 */
	public static void save(String content, String name, String dir) {
		File d = new File(dir);
		if (!d.exists()) {
			d.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(d, name));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.d("XhdUtil", "save " + name + " failed: " + e.getMessage());
		}
	}

	/**
	 * Reads an image file scaled down by powers of two so that its longest side stays near 200 px
	 * (thumb) or 1280 px. Null when the file is not a readable image.
	 */
	public static Bitmap readImageBitmap(String path, boolean thumb) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(opts.outWidth, opts.outHeight);
		int limit = thumb ? THUMB_SIZE : VIEW_SIZE;
		int sample = 1;
		while (max / (sample * 2) >= limit) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
