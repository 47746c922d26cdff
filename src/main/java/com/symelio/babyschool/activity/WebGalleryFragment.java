/*
 * Shows one image in a zoomable PhotoView, loaded from the "path" argument through the global
 * Universal Image Loader, with a placeholder shown until it arrives. A tap closes the host
 * activity, and a long press opens an ImageMenuDialog. The listener set in onCreate acts on the
 * chosen label: share, post as a growth record, save, or decode a QR code. Saving downloads web
 * paths in the SaveImage task and copies local files directly. QR decoding reads the file at path,
 * or the bitmap already displayed when the file cannot be decoded. onCreate must run before
 * onCreateView, because it sets up the dialog, path and save directory that the view code uses.
 */
package com.symelio.babyschool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.util.AbStrUtil;
import com.symelio.babyschool.R;
import com.symelio.babyschool.ZXing.RGBLuminanceSource;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.ImageMenuDialog;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.util.ShareUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.zoom.PhotoView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ValidFragment")
public class WebGalleryFragment extends Fragment {
	PhotoView image_iv;
	String path;
	private int position;
	private Context context;
	BitmapCache cache;
	ImageMenuDialog dialog;

	/**
	 * Static, so every instance of this fragment shares these 12 threads; loadBmp is the only user
	 * shown.
	 */
	private static final ExecutorService threadPool = Executors
			.newFixedThreadPool(12);
	boolean is_show = false;
	/*** 当前界面是否已经创建 ****/
	boolean is_creat = false;
	private boolean isClick = false;
	private float clickX = 0;
	/**
	 * Written by a loadBmp task on a pool thread and released by recycle.
	 */
	Bitmap bm;

	@SuppressLint("ValidFragment")
	public WebGalleryFragment(BitmapCache cache) {
		this.cache = cache;
	}

	private Handler showDlg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.show();
		}
	};

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		Bundle arguments = getArguments();
		// Defaults to -1 when no position was passed; getArguments() must be non-null, or these
		// calls throw.
		position = arguments.getInt("position", -1);
		path = arguments.getString("path");

		dialog = new ImageMenuDialog(context);
		// Null when the device reports no SD path; SaveImage builds its target directory from this
		// value.
		imageTemplePath = DeviceInfo.getSDPath() == null ? null : DeviceInfo
				.getSDPath()
				+ "/"
				+ this.getResources().getString(R.string.app_name)
				+ "/";
		// Dispatch is on the exact label text, so these strings must match the items the dialog
		// shows.
		dialog.setOnDialogClickListener(new ImageMenuDialog.OnDialogClickListener() {

			@Override
			public void onClick(String name) {
				if ("分享到微信".equals(name)) {
					ShareUtil.shareWechat(context, "", path, "", "");
				} else if ("分享到微信朋友圈".equals(name)) {
					ShareUtil.shareWechatMoments(context, "", path, "", "");
				} else if ("分享到成长记录".equals(name)) {
					Constantss.is_refuse_growup = true;
					String text = "";
					// A retVal of 1 or 0 gives a toast, and any other value gives none; an
					// exception thrown while starting the call gives the failure toast.
					try {
						XHDBizProxy.sendRecord(context, text, path, "",
								new AfterInvoker() {
									@Override
									protected void afterInvoker(int retVal,
											Object ret) {
										if (retVal == 1) {
											ToastUtil.showLong(context, "分享成功");
										}
										if (retVal == 0) {
											ToastUtil.showLong(context, "分享失败");
										}
									}
								});
					} catch (Exception e) {
						ToastUtil.showLong(context, "分享失败");
					}
				} else if ("保存到本地".equals(name)) {
					// Page images are web addresses: download them.
					if (path.startsWith("http")) {
						// The download runs off the main thread; returning here skips the
						// local-file copy below.
						new SaveImage().execute();
						return;
					}
					// This local variable hides the field of the same name and is recomputed on
					// every save.
					String imageTemplePath = DeviceInfo.getSDPath() == null ? null
							: DeviceInfo.getSDPath()
									+ "/"
									+ getResources().getString(
											R.string.app_name) + "/";
					if (imageTemplePath == null) {
						ToastUtil.showLong(context, "保存失败");
						return;
					}
					String name1 = "";
					// Keeps only the text after the last slash, so "/sdcard/x/b.jpg" gives
					// "b.jpg"; with no slash past index 0, name1 stays empty.
					int idx = path.lastIndexOf("/");
					if (idx > 0) {
						name1 = path.substring(idx + 1);
					}
					String targetFile = imageTemplePath + name1;
					FileUtils.creatFile(imageTemplePath);
					boolean b = FileUtils.copyFile(path, targetFile);
					if (b) {
						ToastUtil.showLong(context, "已保存到" + imageTemplePath + "目录下");
					} else {
						ToastUtil.showLong(context, "保存失败");
					}
					// Runs whether or not the copy succeeded.
					FileUtils.scanPhotos(targetFile, context);
				} else if ("解析二维码".equals(name)) {
					// Decoding runs synchronously on the UI thread.
					com.google.zxing.Result result = scanningImage(path);
					if (result != null) {
						String code = result.getText();
						boolean b = false;
						try {
							b = XHDBizProxy.viewQrCode(context, code);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A true result from viewQrCode means the code was already handled.
						// Otherwise, text starting with "http" (which covers "https") opens in
						// WebActivity, and any other text goes to the clipboard with a
						// confirmation dialog.
						if (!b && code != null && !code.equals("")) {
							if (!code.startsWith("http")
									&& !code.startsWith("https")) {
								Copy(code);
								showCodeDialog(code);
							} else {
								Intent intent = new Intent(context,
										WebActivity.class);
								intent.putExtra("url", code);
								context.startActivity(intent);
							}
						}
					} else {
						ToastUtil.showLong(context, "该图片不是二维码");
					}
				}
			}
		});

		initImageLoader(context);
	}

	/**
	 * Shows a one-button dialog; the button only dismisses it.
	 */
	public void showCodeDialog(String code) {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1
				.getInstance(context);
		dialogBuilder.setTitle("已复制到剪切板").setNegativeButtonText("确定")
				.setNegativeButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * Places str on the system clipboard as plain text.
	 */
	private void Copy(String str) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(str);
	}

	/**
	 * Returns null when path is empty, when no bitmap can be obtained, or when decoding throws;
	 * exceptions are printed, not rethrown.
	 */
	protected com.google.zxing.Result scanningImage(String path) {
		com.google.zxing.Result result = null;
		if (!AbStrUtil.isEmpty(path)) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			// 获取到待解析的图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String
			// path,
			// Options opt)
			// 并不会真的返回一个Bitmap给你，它仅仅会把它的宽，高取回来给你
			options.inJustDecodeBounds = true;
			// First pass: reads only the bounds into options.outHeight and allocates no pixels.
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			// Scales the image down to roughly 200 pixels high. For example, outHeight 1000 gives
			// 5, while anything under 200 truncates to 0 and is raised to 1.
			int sampleSize = (int) (options.outHeight / (float) 200);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
			// A web address is no file: read the picture shown on the page.
			if (scanBitmap == null && image_iv.getDrawable() instanceof BitmapDrawable)
				scanBitmap = ((BitmapDrawable) image_iv.getDrawable()).getBitmap();
			if (scanBitmap == null)
				return null;
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			try {
				// When no QR code is found, QRCodeReader throws, and result stays null.
				result = reader.decode(bitmap1, hints);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Clears the view's image first, so the view never draws a recycled bitmap; then frees bm once
	 * and drops the reference.
	 */
	public void recycle() {
		if (image_iv != null) {
			image_iv.setImageBitmap(null);
		}
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set on every view creation and cleared when the fragment becomes visible.
		is_creat = true;
		System.out.println("@@@@@@@@@onCreateView");
		// The inflated view is cached across calls. It may still hang on its previous parent, and
		// a view with a parent cannot be added again, so it is detached first.
		if (contentView == null)
			contentView = inflater.inflate(R.layout.item_gallery1, container,
					false);
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		// Runs on every call, rebinding listeners and restarting the image load on the reused
		// view.
		init();
		return contentView;
	}

	private View contentView;

	private void init() {
		image_iv = (PhotoView) contentView.findViewById(R.id.photoView);
		image_iv.setImageResource(R.drawable.tpjzz);
		image_iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Opens the menu for this fragment's path; returning true consumes the long press,
				// so no click follows.
				dialog.show(path);
				return true;
			}
		});
		image_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		// Loads asynchronously and replaces the placeholder when done.
		ImageLoader.getInstance().displayImage(path, image_iv);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Starts a load only while bm is unset; the task stores its result in bm from a pool thread.
	 */
	public void loadBmp(String url) {
		if (bm == null) {
			Runnable rn = new Runnable() {
				@Override
				public void run() {
					bm = XhdUtil.readImageBitmap(url, false);
				}
			};
			threadPool.submit(rn);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Becoming visible resets the flag that onCreateView sets.
			is_creat = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Set in onCreate; SaveImage reads it as the target directory.
	 */
	String imageTemplePath;

	/**
	 * Downloads path into the save directory and returns a message string, which onPostExecute
	 * shows on the main thread.
	 */
	private class SaveImage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String result;
				// A null imageTemplePath makes new File throw a NullPointerException, which the
				// outer catch turns into a failure message.
				File file = new File(imageTemplePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The extension runs from the last dot after the last slash (empty when there is
				// none), with any query cut off. For example,
				// "x/a.jpg?s=1" gives ".jpg". A '?' can never be at index 0, because ext1 starts
				// with the dot.
				int idx = path.lastIndexOf(".");
				String ext1 = idx > path.lastIndexOf("/") ? path.substring(idx) : "";
				String ext;
				int idx1 = ext1.lastIndexOf("?");
				if (idx1 > 0) {
					ext = ext1.substring(0, idx1);
				} else {
					ext = ext1;
				}
				// Named by the current time in milliseconds, followed by the extension worked out
				// above.
				File file1 = new File(imageTemplePath + new Date().getTime()
						+ ext);
				InputStream inputStream = null;
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				FileOutputStream outStream = null;
				try {
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(20000);
					int code = conn.getResponseCode();
					// Any status other than 200 returns a failure message carrying that code; no
					// file is created, because the output stream is opened only after this check.
					if (code != 200) {
						return "保存失败！" + code;
					}
					inputStream = conn.getInputStream();
					byte[] buffer = new byte[4096];
					int len = 0;
					outStream = new FileOutputStream(file1);
					// Copies in 4096-byte chunks until read returns -1 at end of stream.
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					try {
						if (outStream != null) {
							outStream.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
					} finally {
						conn.disconnect();
					}
				}
				result = "图片已保存至：" + file1.getAbsolutePath();
				// Asks the media scanner to index the new file, so gallery apps can see it.
				FileUtils.scanPhotos(file1.getAbsolutePath(), context);
				return result;
			} catch (Exception e) {
				return "保存失败！" + e.getLocalizedMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so a toast can be shown here.
			ToastUtil.showLong(context, result);
		}
	}
}
