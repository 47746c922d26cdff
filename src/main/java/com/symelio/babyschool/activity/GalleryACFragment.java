/*
 * Shows one full-screen image of a swipeable gallery and offers a long-press menu for sharing,
 * saving, or reading a QR code from it. onCreate reads the "position" and "path" arguments and
 * builds the menu dialog. onCreateView reuses one inflated view and calls init, which wires the
 * PhotoView gestures and then calls displayBmp. The bitmap lives in the bm field: displayBmp and
 * loadBmp fill it from a path, setIma shows it, and recycle releases it so a later display reloads
 * it. loadBmp reads on a thread pool shared by every instance, whereas displayBmp reads through a
 * Handler post on the calling thread.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.util.AbStrUtil;
import com.symelio.babyschool.BaseActivity;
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
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GalleryACFragment extends Fragment {

	private Context context;
	PhotoView image_iv;
	String path;
	private int position;// 当前页

	private View contentView;
	// 线程池最大线程数
	private static final ExecutorService threadPool = Executors
			.newFixedThreadPool(12);// 固定线程池12
	/**
	 * Decoded image for this page; null means not yet loaded or already recycled, which displayBmp
	 * and loadBmp take as the cue to read the file again.
	 */
	Bitmap bm;
	ImageMenuDialog dialog;

	BitmapCache cache;

	/**
	 * 设置缓存
	 */

	public GalleryACFragment() {
	}

	/**
	 * Only stores the cache; onCreate calls getInt on getArguments() without a null check, so the
	 * "position" and "path" arguments must be set before the fragment is created.
	 */
	public GalleryACFragment(BitmapCache cache) {
		this.cache = cache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		Bundle bundle = getArguments();
		// A missing position becomes -1; path stays null if absent, and every menu action and
		// image load uses it.
		position = bundle.getInt("position", -1);
		path = bundle.getString("path");
		dialog = new ImageMenuDialog(context);
		// Each menu entry is matched by its displayed label text, so these strings must equal the
		// labels ImageMenuDialog passes to onClick.
		dialog.setOnDialogClickListener(new ImageMenuDialog.OnDialogClickListener() {
			@Override
			public void onClick(String btn) {
				if ("分享到微信".equals(btn)) {
					ShareUtil.shareWechat(context, "", path, "", "");
				} else if ("分享到微信朋友圈".equals(btn)) {
					ShareUtil.shareWechatMoments(context, "", path, "", "");
				} else if ("分享到成长记录".equals(btn)) {
					Constantss.is_refuse_growup = true;
					String content = "";
					try {
						XHDBizProxy.sendRecord(context, content, path, "",
								new AfterInvoker() {
									@Override
									protected void afterInvoker(int retVal,
											Object ret) {
										// retVal 1 gives the success toast and 0 the failure
										// toast; any other value shows nothing.
										if (retVal == 1) {
											// 分享成功
											ToastUtil.showLong(context, "分享成功");
										}
										if (retVal == 0) {
											// 分享失败
											ToastUtil.showLong(context, "分享失败");
										}
									}
								});
					} catch (Exception e) {
						// An exception thrown by sendRecord itself is also reported as a failed
						// share.
						e.printStackTrace();
						ToastUtil.showLong(context, "分享失败");
					}
				} else if ("保存到本地".equals(btn)) {

					// The target directory is the SD card path followed by the app name and a
					// slash; a null SD path aborts the save before any file work.
					String imageTemplePath = DeviceInfo.getSDPath() == null ? null
							: DeviceInfo.getSDPath() + "/"
									+ getResources().getString(R.string.app_name) + "/";
					if (imageTemplePath == null) {
						ToastUtil.showLong(context, "保存失败");
						return;
					}

					String imagepath = "";
					// Takes the file name after the last slash, e.g. "/storage/pics/a.jpg" gives
					// "a.jpg"; if the only slash is at index 0 or there is none, the name stays
					// empty.
					int start = path.lastIndexOf("/");
					if (start > 0) {
						imagepath = path.substring(start + 1);
					}
					String path1 = imageTemplePath + imagepath;
					// The directory is created first so the copy has a folder to write into.
					FileUtils.creatFile(imageTemplePath);
					boolean bl = FileUtils.copyFile(path, path1);
					if (bl) {
						ToastUtil.showLong(context, "已保存到" + imageTemplePath
								+ "目录下");
					} else {
						ToastUtil.showLong(context, "保存失败");
					}
					// 更新本地相册
					FileUtils.scanPhotos(path1, context);
				} else if ("解析二维码".equals(btn)) {
					// A null result covers an empty path, a file that cannot be decoded, and an
					// image with no readable QR code.
					Result r = scanningImage(path);
					if (r != null) {
						String qrcode = r.getText();
						boolean b = false;		//	判断业务二维码是否在app内处理
						try {
							// viewQrCode reports whether the app handled the code itself; if it
							// throws, b stays false and the text falls through to the generic
							// handling below.
							b = XHDBizProxy.viewQrCode(context, qrcode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(!b && qrcode != null && !qrcode.equals("")){
							// Text beginning with "http" opens in WebActivity; any other non-empty
							// text is copied to the clipboard and the confirmation dialog is
							// shown.
							if (qrcode.startsWith("http") || qrcode.startsWith("https")){	//	判断是否是网络地址
								Intent intent = new Intent(context,WebActivity.class);
								intent.putExtra("url", qrcode);
								context.startActivity(intent);
							}else{
								Copy(qrcode);
								showCodeDialog(qrcode);
							}
						}
					} else {
						ToastUtil.showLong(context, "该图片不是二维码");
					}

				}
			}
		});
	}
	
	public void showCodeDialog(String msg){
		 final NiftyDialogBuilder1 dialogBuilder=NiftyDialogBuilder1.getInstance(context);
		 dialogBuilder
		 .setTitle("已复制到剪切板")
		 .setNegativeButtonText("确定")
		 .setNegativeButtonClick(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			 	 dialogBuilder.dismiss();
			 }
		 }).show();
	}
	@SuppressWarnings("deprecation")
	private void Copy(String str) {
		// Uses the android.text ClipboardManager, whose setText takes plain text, hence the
		// deprecation warning being suppressed.
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(str);
	}

	/**
	 * 扫描二维码图片的方法
	 */
	protected Result scanningImage(String path) {
		Result result = null;
		// Returns null for an empty path, for a file BitmapFactory cannot decode, or when decoding
		// the QR code throws.
		if (!AbStrUtil.isEmpty(path)) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
			// 先获取原大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // 获取新的大小
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
			// returns no bitmap, so this first pass allocates no pixel memory.
			Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true
			// Aims for a decoded height near 200 px: a 1000 px tall image gives inSampleSize 5,
			// while anything under 200 px gives 0, which is raised to 1 below.
			int sampleSize = (int) (options.outHeight / (float) 200);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			scanBitmap = BitmapFactory.decodeFile(path, options);
			if (scanBitmap == null) {
				return result;
			}
			// The downsampled bitmap becomes luminance data, HybridBinarizer turns it black and
			// white, and QRCodeReader decodes it with UTF-8 as the character set hint.
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			try {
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
	 * The view is cleared before the bitmap is recycled so it never draws a recycled bitmap; bm is
	 * then nulled so the next displayBmp or loadBmp reads the file again.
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
		is_creat = true;
		System.out.println("@@@@@@@@@onCreateView");
		// The inflated view is kept across onCreateView calls, so the layout is inflated once per
		// fragment instance.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_gallery1, container,
					false);
		}
		// 获取父组件
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// A reused view may still be attached to its previous container, and Android refuses to
		// add a view that already has a parent.
		if (parent != null) {
			parent.removeView(contentView);
		}
		// init runs on every onCreateView, rebinding the listeners and redisplaying the image in
		// the reused PhotoView.
		init();
		return contentView;
	}

	private void init() {
		// 图片信息
		image_iv = (PhotoView) contentView.findViewById(R.id.photoView);
		// Placeholder shown until setIma puts the loaded bitmap in place.
		image_iv.setImageResource(R.drawable.no_pic);
		image_iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dialog.show(path);
				return true;
			}
		});
		// A single tap finishes the hosting activity, so the context must be an Activity.
		image_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();

			}
		});

		image_iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				// Returning false passes every touch on to PhotoView's zoom handling and the click
				// listeners.
				return false;
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		displayBmp();
	}

	boolean is_show = false;
	boolean is_creat = false;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 显示图片
	 */
	public void displayBmp() {

		// The Runnable is posted to a Handler on the calling thread. The file read therefore runs
		// after onCreateView returns but still on that thread, and the Runnable shows the bitmap
		// itself.
		if (bm == null) {
			Runnable rn = new Runnable() {
				@Override
				public void run() {
					bm = XhdUtil.readImageBitmap(path, false);
					setIma();
				}
			};
			Handler handler = new Handler();
			handler.post(rn);
		} else {
			setIma();
		}

	}

	private void setIma() {
		if (bm != null) {
			// Images larger than a third of the screen width in either dimension get CENTER_CROP,
			// and smaller ones stay unscaled in the centre. E.g. on a 1080 px screen the limit is
			// 360, so 400x300 is cropped and 300x300 is centred.
			if (bm.getWidth() > BaseActivity.screenWidth / 3
					|| bm.getHeight() > BaseActivity.screenWidth / 3) {

				image_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				image_iv.setScaleType(ImageView.ScaleType.CENTER);
			}
			image_iv.setImageBitmap(bm);
		}
	}

	/**
	 * setIma runs before the read is submitted, so it changes nothing while bm is null. The pooled
	 * task only assigns bm, and the image appears the next time setIma runs, e.g. from displayBmp.
	 */
	public void loadBmp(final String url) {
		if (bm == null) {
			Runnable rn = new Runnable() {
				@Override
				public void run() {
					bm = XhdUtil.readImageBitmap(url, false);
				}
			};
			setIma();
			threadPool.submit(rn);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible clears is_creat, which onCreateView sets to true.
		if (isVisibleToUser)
			is_creat = false;

		super.setUserVisibleHint(isVisibleToUser);
	}

}
