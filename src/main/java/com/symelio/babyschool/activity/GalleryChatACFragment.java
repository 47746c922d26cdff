/*
 * Shows one chat image full-screen in a zoomable view and offers a long-press menu to share it,
 * save a copy to the app folder on the SD card, or read a QR code from it. The image path and
 * position come from the fragment arguments in onCreate, which also builds the menu dialog;
 * onCreateView then inflates or reuses the layout and init wires the clicks and starts the bitmap
 * load. The decoded bitmap is kept in bm, which displayBmp and loadBmp fill only while it is null
 * and recycle clears. QR decoding reads a downscaled copy of the file and hands the text to the
 * business layer, the clipboard or a web page.
 */
package com.symelio.babyschool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

/**
 * gallery聊天详情界面fragment
 * 
 */
@SuppressLint("ValidFragment") 
public class GalleryChatACFragment extends Fragment {

	private Context context;

	private int position;
	/**
	 * Filled by init each time the view is created, and cleared by recycle.
	 */
	PhotoView image_iv;
	String path;
	/**
	 * Shared by displayBmp, loadBmp and recycle; a non-null value lets a recreated view show the
	 * bitmap without decoding it again.
	 */
	Bitmap bm;
	RelativeLayout layout;

	boolean is_show=false;
	/**
	 * Set in onCreateView and reset in setUserVisibleHint once the page becomes visible.
	 */
	boolean is_creat=false;
	/**
	 * Kept across view recreation so the layout is inflated only once per fragment instance.
	 */
	private View contentView;

	ImageMenuDialog dialog;
	private boolean isClick=false;

	private float clickX=0;

	// 加载图片的线程池，最多12个线程同时工作
	private static final ExecutorService thrs = Executors
			.newFixedThreadPool(12);

	private Handler showDlg=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			dialog.show(path);
		}

	};

	BitmapCache cache;

	@SuppressLint("ValidFragment")
	public GalleryChatACFragment(BitmapCache cache) {
		super();
		this.cache=cache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		// Arguments must have been set before the fragment is added, because they are read here
		// without a null check.
		Bundle args = getArguments();
		// Falls back to -1 when no position was passed.
		position = args.getInt("position", -1);
		path=args.getString("path");
		dialog=new ImageMenuDialog(context);
		dialog.setOnDialogClickListener(new ImageMenuDialog.OnDialogClickListener() {

			@Override
			public void onClick(String name) {
				// The menu reports the chosen item by its label, so these strings must match the
				// labels ImageMenuDialog shows.
				if("分享到微信".equals(name)){
					ShareUtil.shareWechat(context, "",path, "", "");
				}else if("分享到微信朋友圈".equals(name)){
					ShareUtil.shareWechatMoments(context, "",path, "", "");
				}else if("分享到成长记录".equals(name)){
					// This flag is set before sending, so it stays set even if the send throws.
					Constantss.is_refuse_growup = true;
					String text="";
					try{
						XHDBizProxy.sendRecord(context, text,path, "", new AfterInvoker() {
							@Override
							protected void afterInvoker(int retVal, Object ret) {
								// Only 1 and 0 produce a toast; any other return value is silent.
								if(retVal==1){
									ToastUtil.showLong(context, "分享成功");
								}
								if(retVal==0){
									ToastUtil.showLong(context, "分享失败");
								}
							}
						});
					}catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showLong(context, "分享失败");

					}
				}else if("保存到本地".equals(name)){


					String sourceFile ="";

					// Builds SD root + "/" + app name + "/", or null when no SD path is available.
					sourceFile=DeviceInfo.getSDPath()==null?null:DeviceInfo.getSDPath()+"/"+getResources().getString(R.string.app_name)+"/";
					if(sourceFile==null){
						ToastUtil.showLong(context,"保存失败");
						return;
					}

					String filename = "";
					// For "/sdcard/a/b.jpg" this yields "b.jpg"; a path with no slash, or only a
					// leading one, leaves the name empty.
					int pos = path.lastIndexOf("/");
					if (pos > 0) {
						filename = path.substring(pos + 1);
					}

					// 存入本地
					String toFile=sourceFile+filename;
					// The folder has to exist before the copy can write into it.
					FileUtils.creatFile(sourceFile);// 先创建App文件夹
					boolean b=FileUtils.copyFile(path, toFile); // 再将文件copy过来


					if(b){
						ToastUtil.showLong(context,"已保存到"+sourceFile+"目录下");
					}else{
						ToastUtil.showLong(context,"保存失败");
					}



					// Runs whether or not the copy succeeded, so the media scanner sees any new
					// file.
					FileUtils.scanPhotos(toFile,context);
				}else if("解析二维码".equals(name)){

					Result result=scanningImage(path);
					if (result!=null) {
						String code = result.getText();
						boolean b=false;
						try {
							// The business layer may handle the code itself; a true result skips
							// the fallbacks below.
							b=XHDBizProxy.viewQrCode(context, code);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(!b&&code!=null&&!code.equals("")){
							// Any code starting with "http" (which also covers "https") opens in
							// WebActivity; everything else is copied and shown in a dialog.
							if(!code.startsWith("http")&&!code.startsWith("https")){
								Copy(code);
								showCodeDialog(code);
							}else{
								Intent intent=new Intent(context,WebActivity.class);
								intent.putExtra("url", code);
								 context.startActivity(intent);
							}

						}
					}else {
						ToastUtil.showLong(context, "该图片不是二维码");
					}
				}
			}

		});
	}

	 public void showCodeDialog(String code) {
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

	private void Copy(String str) {
		// Uses the older android.text ClipboardManager, which takes plain text through setText.
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(str);
	}

	/**
     * 扫描二维码图片的方法
     */
    protected Result scanningImage(String path) {
        if (AbStrUtil.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true; // 先获取原大小
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales by height against 200 px: a 1000 px tall image gives 5, and anything under 200 px
        // gives 0, which is raised to 1 below.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        // Any decode failure, including no QR code found, ends in null, which the caller reports
        // as "not a QR code".
        try {
            return reader.decode(bitmap1, hints);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * 释放资源
	 */
	public void recycle() {
		if (image_iv != null) {

			// The view is detached first so it never draws a bitmap that has already been
			// recycled.
			image_iv.setImageBitmap(null);
		}

		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		is_creat=true;

		System.out.println("@@@@@@@@@onCreateView");
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_gallery1, container, false);
		}
		// The cached view may still be attached to the previous container; a view can have only
		// one parent, so it is removed before being returned again.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		init();
		return contentView;
	}
	private void init() {
		layout = (RelativeLayout) contentView.findViewById(R.id.layout);
		image_iv=(PhotoView)contentView.findViewById(R.id.photoView);
		// A placeholder drawable shows until the real bitmap is set.
		image_iv.setImageResource(R.drawable.tpjzz);
		image_iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press opens the share/save/QR menu for this fragment's path.
				dialog.show(path);
				return true;
			}
		});

		image_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		displayBmp();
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
		if (bm == null) {

			// The runnable is posted to a Handler bound to the calling thread, so both the decode
			// and setImageBitmap run on that thread after the current message.
			Runnable rn = new Runnable() {


				@Override
				public void run() {
					bm=XhdUtil.readImageBitmap(path, false);
					image_iv.setImageBitmap(bm);
				}
			};

			Handler handler=new Handler();
			handler.post(rn);


		} else {
			image_iv.setImageBitmap(bm);
		}
	}

	/**
	 * Decodes on the shared 12-thread pool and only stores the result in bm; it does not touch the
	 * view.
	 */
	public void loadBmp(final String url) {


		if (bm==null) {
			Runnable rn = new Runnable() {
				@Override
				public void run() {
					bm=XhdUtil.readImageBitmap(url, false);
				}
			};

			thrs.submit(rn);

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 判断fragment是否可见
		if (isVisibleToUser) {
			is_creat=false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

}
