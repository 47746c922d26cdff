/*
 * Shows one full-screen photo from a local file path in a paged gallery, with a selection toggle,
 * back and confirm buttons, and a long-press menu to share, save or read a QR code from the image.
 * The host passes position, count and path as arguments. onCreate reads them and builds the menu,
 * then onCreateView inflates or reuses the layout, and init wires the views and loads the bitmap.
 * Button presses are reported to the host through OnFragmentClickListener. The decoded bitmap is
 * held in bm: loadBmp can fill it early on a shared thread pool, displayBmp shows it, and recycle
 * releases it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClassPhoneGalleryACFragment extends Fragment {
	private Context context;
	private int position;
	boolean is_show = false;
	boolean is_creat = false;
	TextView headerTitle;
	ImageView choice_iv;
	Button gallery_back;
	PhotoView image_iv;

	Bitmap bm;

	BitmapCache cache;

	private View contentView;

	OnFragmentClickListener onFragmentClickListener;
	/**
	 * Static, so all instances share one pool of 12 threads for the background bitmap reads
	 * started by loadBmp.
	 */
	private static final ExecutorService thrs = Executors.newFixedThreadPool(12);

	public ClassPhoneGalleryACFragment() {
	}

	public ClassPhoneGalleryACFragment(BitmapCache cache) {
		this.cache = cache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		Bundle bundle = getArguments();
		// getArguments is dereferenced directly, so arguments must be set. A missing position or
		// count defaults to -1, which would show "0/-1" in the header.
		position = bundle.getInt("position", -1);
		count = bundle.getInt("count", -1);
		path = bundle.getString("path");
		// Menu labels are matched below by exact string, so each branch runs only for that text,
		// and a label matching none does nothing.
		dialog = new ImageMenuDialog(context);
		dialog.setOnDialogClickListener(new ImageMenuDialog.OnDialogClickListener() {

			@Override
			public void onClick(String name) {

				if ("分享到微信".equals(name)) {
					ShareUtil.shareWechat(context, "", path, "", "");
				}

				if ("分享到微信朋友圈".equals(name)) {
					ShareUtil.shareWechatMoments(context, "", path, "", "");
				}

				if ("分享到成长记录".equals(name)) {
					// The flag is raised before the upload starts and lowered again only when
					// sendRecord throws; the callback leaves it unchanged and shows a toast only
					// for 1 or 0.
					Constantss.is_refuse_growup = true;
					try {
						XHDBizProxy.sendRecord(context, "", path, "",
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
						e.printStackTrace();
						Constantss.is_refuse_growup = false;
						ToastUtil.showLong(context, "分享失败");
					}

				}

				if ("保存到本地".equals(name)) {

					String path1 = null;
					// Without external storage the save stops before any file work; otherwise the
					// target directory is the storage root plus a folder named after the app.
					if (DeviceInfo.getSDPath() == null) {
						path1 = null;
						ToastUtil.showLong(context, "保存失败");
						return;
					} else {
						path1 = DeviceInfo.getSDPath()
								+ "/"
								+ getResources().getString(R.string.app_name)
								+ "/";
					}
					String name1 = "";
					// The file name is the part after the last slash, e.g. /a/b/c.jpg gives c.jpg.
					// When there is no slash, or it is at index 0, the name stays empty and path2
					// is just the directory.
					int index = path.lastIndexOf("/");
					if (index > 0) {
						name1 = path.substring(index + 1);
					}

					String path2 = path1 + name1;
					// The directory must exist before copyFile writes into it.
					FileUtils.creatFile(path1);

					boolean is_copy = FileUtils.copyFile(path, path2);
					if (is_copy) {
						ToastUtil.showLong(context, "已保存到" + path1 + "目录下");
					} else {
						ToastUtil.showLong(context, "保存失败");
					}

					// scanPhotos is called with path2 whether or not the copy succeeded.
					FileUtils.scanPhotos(path2, context);
				}
				if ("解析二维码".equals(name)) {
					Result result = scanningImage(path);
					String strResult;
					if (result != null) {
						strResult = result.getText();
						boolean is_success = false;
						try {
							// true from viewQrCode ends handling here. On false or an exception,
							// text starting with http opens in WebActivity, and other text is
							// copied to the clipboard and confirmed in a dialog. Null or empty
							// text is dropped without a message.
							is_success = XHDBizProxy.viewQrCode(context,
									strResult);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!is_success) {
							if (strResult != null && !strResult.equals("")) {
								if (strResult.startsWith("http")
										|| strResult.startsWith("https")) {
									Intent intent = new Intent(context,
											WebActivity.class);
									intent.putExtra("url", strResult);
									context.startActivity(intent);
								} else {
									Copy(strResult);
									showCodeDialog(strResult);
								}
							}
						}

					} else {
						ToastUtil.showLong(context, "该图片不是二维码");
					}

				}
			}
		});
	}

	/**
	 * The builder comes from NiftyDialogBuilder1.getInstance, and its single button only dismisses
	 * it; the title assumes Copy already ran.
	 */
	public void showCodeDialog(final String ret) {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1
				.getInstance(context);

		dialogBuilder.setTitle("已复制到剪切板")
				.setNegativeButtonText("确定")
				.setNegativeButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * Uses the android.text ClipboardManager, whose setText replaces the current clip with plain
	 * text.
	 */
	private void Copy(String copy) { // 复制功能

		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(copy);

	}

	/**
	 * 扫描二维码图片的方法
	 * 
	 * @param path
	 * @return
	 */
	protected Result scanningImage(String path) {

		// Returns null for an empty path, a file BitmapFactory cannot decode, or an image where
		// the reader finds no QR code, since decode exceptions are only printed.
		Result result = null;
		if (!AbStrUtil.isEmpty(path)) {

			QRCodeReader reader = null;
			BinaryBitmap bitmap = null;
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // 先获取原大小
			// This first pass reads only the dimensions into options.outHeight, without allocating
			// pixels.
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false; // 获取新的大小
			// Downsamples so the decoded height is near 200 px. A 1000-px-tall image gives 5, and
			// anything under 200 px gives 0, which is raised to 1 for full size; the decoder may
			// round the value down to a power of two.
			int sampleSize = (int) (options.outHeight / (float) 200);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
			if (scanBitmap == null) {
				return result;
			}
			// The bitmap is converted to luminance, binarized by HybridBinarizer, then decoded
			// with the UTF-8 character set hint.
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			bitmap = new BinaryBitmap(new HybridBinarizer(source));
			reader = new QRCodeReader();
			try {
				result = reader.decode(bitmap, hints);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Clears the view's bitmap before recycling it, so the view does not keep drawing recycled
	 * pixels. After recycling, bm is null, so the next displayBmp reads the file again.
	 */
	public void recycle() {
		if (image_iv != null) {
			image_iv.setImageBitmap(null);
		}
		if (bm != null) {
			if (!bm.isRecycled()) {
				bm.recycle();
				bm = null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set on each view creation and cleared in setUserVisibleHint when the page becomes
		// visible.
		is_creat = true;
		System.out.println("@@@@@@@@@onCreateView");
		// The inflated view is kept across view re-creation. A view may have only one parent, so
		// the kept view is removed from its old container before it is returned again.
		if (this.contentView == null) {
			this.contentView = inflater.inflate(R.layout.item_classphonegallery1,
					container, false);
		} else {
			ViewGroup group = (ViewGroup) contentView.getParent();
			if (group != null) {
				group.removeView(contentView);
			}
		}
		// Runs on every call, re-binding all listeners and reloading the image into the reused
		// view.
		init();

		return contentView;
	}

	int count;
	String path;

	boolean is_choice = true;

	ImageMenuDialog dialog;
	Button send_button;

	private void init() {
		headerTitle = (TextView) contentView.findViewById(R.id.headerTitle);
		// The header is one-based, e.g. position 0 of 8 shows "1/8".
		headerTitle.setText((position + 1) + "/" + count);
		choice_iv = (ImageView) contentView.findViewById(R.id.choice_iv);
		choice_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_choice starts true and lives in the fragment, so init restores the matching
				// icon after the view is re-created. Each toggle reports this page's position to
				// the host.
				is_choice = !is_choice;
				if (is_choice) {
					choice_iv.setImageResource(R.drawable.xiao_check_s);
				} else {
					choice_iv.setImageResource(R.drawable.xiao_check);
				}
				if (onFragmentClickListener != null) {
					onFragmentClickListener.onClick(position);
				}
			}
		});
		gallery_back = (Button) contentView.findViewById(R.id.gallery_back);
		gallery_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFragmentClickListener != null) {
					onFragmentClickListener.onClick(10000);
				}
			}
		});
		image_iv = (PhotoView) contentView.findViewById(R.id.photoView);
		// Placeholder shown until displayBmp sets the decoded bitmap.
		image_iv.setImageResource(R.drawable.no_pic);
		image_iv.setOnLongClickListener((new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// Returning true marks the long press as handled.
				dialog.show(path);
				return true;
			}
		}));
		// A single tap closes the hosting activity, cast from the context captured in onCreate.
		image_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();

			}
		});

		image_iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both branches return false, so touches are never consumed here and still reach
				// the view's own handling and click listeners.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					return false;
				}

				return false;
			}
		});

		// An empty click listener makes the root clickable, so taps outside the photo are absorbed
		// here instead of passing to views behind it.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		send_button = (Button) contentView.findViewById(R.id.send_button);
		// The confirm button is forced visible and clickable with the label 确定, whatever the
		// layout declares.
		send_button.setVisibility(View.VISIBLE);
		send_button.setClickable(true);
		send_button.setText("确定");
		send_button.setBackgroundResource(R.drawable.ima_send_select);
		send_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onFragmentClickListener != null) {
					onFragmentClickListener.onClick(10001);
				}
			}
		});

		displayBmp();
		if (is_choice) {
			choice_iv.setImageResource(R.drawable.xiao_check_s);
		} else {
			choice_iv.setImageResource(R.drawable.xiao_check);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void displayBmp() {
		// When bm is null, the read is posted through a Handler created on the calling thread, so
		// it runs after the current message on that same thread, both reading the file and setting
		// the view there. Otherwise a bitmap already loaded by loadBmp or an earlier call is shown
		// at once.
		if (bm == null) {
			Runnable rn = new Runnable() {

				@Override
				public void run() {
					ClassPhoneGalleryACFragment.this.bm = XhdUtil.readImageBitmap(
							ClassPhoneGalleryACFragment.this.path, false);
					ClassPhoneGalleryACFragment.this.image_iv
							.setImageBitmap(ClassPhoneGalleryACFragment.this.bm);
				}
			};

			Handler handler = new Handler();
			handler.post(rn);

		} else {

			image_iv.setImageBitmap(bm);
		}

	}

	public void loadBmp(String url) {
		// Prefetches into bm on the shared pool without touching any view; displayBmp shows the
		// result if it has been stored by the time it is called.
		if (bm == null) {
			Runnable rn = new Runnable() {

				@Override
				public void run() {
					ClassPhoneGalleryACFragment.this.bm = XhdUtil.readImageBitmap(
							ClassPhoneGalleryACFragment.this.path, false);
				}
			};
			thrs.submit(rn);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 不可见-->可见
		if (isVisibleToUser) {
			// Becoming visible clears is_creat, which onCreateView sets; becoming hidden leaves it
			// unchanged.
			is_creat = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Receives either the page position from the selection toggle or the codes 10000 for back and
	 * 10001 for confirm.
	 */
	public interface OnFragmentClickListener {
		void onClick(int position);
	}

	public void setOnFragmentClickListener(
			OnFragmentClickListener onFragmentClickListener) {
		// Only one listener is held, so setting another replaces it, and every notification is
		// skipped while it is null.
		this.onFragmentClickListener = onFragmentClickListener;
	}

}
