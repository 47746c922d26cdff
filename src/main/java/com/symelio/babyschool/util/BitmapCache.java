package com.symelio.babyschool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small bitmaps of picture files off the UI thread and keeps them in memory. The
 * callback runs on the UI thread, with the source path as its first extra parameter; a view
 * that was asked for another picture meanwhile gets no callback for the old one.
 */
public class BitmapCache {
	private static final int MAX_SIDE = 480;// 缩略图最长边
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	// 内存缓存，以KB计，占可用内存的1/8
	private final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount() / 1024;
		}
	};
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	/**
	 * Shows the thumbnail file when given, else a reduced decode of the source file. With neither,
	 * only forgets what the view asked for before.
	 */
	public void displayBmp(final ImageView iv, final String thumbPath,
			final String sourcePath, final ImageCallback callback) {
		final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		if (TextUtils.isEmpty(path)) {
			requests.remove(iv);// a load still running for this view is no longer wanted
			return;
		}
		requests.put(iv, path);
		Bitmap cached = imageCache.get(path);
		if (cached != null && !cached.isRecycled()) {
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		pool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decode(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bmp != null) {
							imageCache.put(path, bmp);
						}
						if (path.equals(requests.get(iv))) {
							callback.imageLoad(iv, bmp, sourcePath);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= MAX_SIDE
				|| options.outHeight / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
