/*
 * Builds share parameters for the ShareSDK library, sends them to the WeChat Moments or WeChat
 * friends platform, and prepares a local picture for sharing. Each share method initializes the
 * SDK and fills one Platform.ShareParams in a fixed order, where each later non-empty input
 * overwrites the share type set by an earlier one. It then attaches a listener that only prints
 * the outcome and calls share. initSharePicPath copies the app icon into a cache directory as a
 * JPEG and publishes its path through the shared static Constantss.TEST_IMAGE, which it sets to
 * null after any failure.
 */
package com.symelio.babyschool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 分享工具类
 * 
 * @Description: 分享
 * @FileName: ShareUtil.java
 * @ClassName: ShareUtil
 * @ClassType: 辅助类
 */
public class ShareUtil {

	/**
	 * 微信朋友圈分享
	 */
	public static void shareWechatMoments(final Context context,
			String shareText, String sharePicPath, String shareLinkUrl,
			String msgtitle) {
		// Runs before getPlatform below, so the platform is looked up only after the SDK has been
		// initialized.
		ShareSDK.initSDK(context);

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(context.getResources().getString(R.string.app_name));
		if (!"".equals(shareText)) {
			sp.setText(shareText);
			sp.setShareType(Platform.SHARE_TEXT);
		}
		sp.setSite(context.getResources().getString(R.string.app_name));
		if (!"".equals(shareLinkUrl)) {
			sp.setUrl(shareLinkUrl);
		}
		// A non-empty link switches the share type to a webpage and replaces the app-name title
		// and site with msgtitle. Any text set above is kept.
		if (!shareLinkUrl.equals("")) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(msgtitle);
			sp.setSite(msgtitle);
			sp.setUrl(shareLinkUrl);
		}
		// This check runs last, so a picture path overrides both the text and the webpage types.
		// For example, text "hi", picture "/a.jpg" and link "" end as SHARE_IMAGE, and adding a
		// link still ends as SHARE_IMAGE.
		if (!"".equals(sharePicPath)) {
			sp.setImagePath(sharePicPath);
			sp.setShareType(Platform.SHARE_IMAGE);
		}

		Platform wechatCircle = ShareSDK.getPlatform(WechatMoments.NAME);
		// The callbacks only write a message to standard output; the caller gets no result back
		// from share.
		wechatCircle.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("分享成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("分享取消");
			}
		});
		wechatCircle.share(sp);

	}

	/**
	 * 微信好友分享
	 */
	public static void shareWechat(final Context context, String shareText,
			String sharePicPath, String shareLinkUrl, String msgtitle) {
		ShareSDK.initSDK(context);

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(context.getResources().getString(R.string.app_name));
		if (!"".equals(shareText)) {
			sp.setText(shareText);
			sp.setShareType(Platform.SHARE_TEXT);
		}
		if (!"".equals(sharePicPath)) {
			sp.setImagePath(sharePicPath);
			sp.setShareType(Platform.SHARE_IMAGE);
		}
		// Here the link is checked after the picture, the reverse of the Moments method. So a
		// non-empty link wins, and the share goes out as SHARE_WEBPAGE even when a picture path is
		// set.
		if (!shareLinkUrl.equals("")) {
			sp.setTitle(msgtitle);
			sp.setSite(msgtitle);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(shareLinkUrl);
		}
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("分享成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("分享取消");
			}
		});
		wechat.share(sp);
	}

	public static void initSharePicPath(Context context) {
		try {
			String sddir = cn.sharesdk.framework.utils.R.getCachePath(context,
					null);
			// 测试图片在缓存目录中的位置
			Constantss.TEST_IMAGE = sddir + "xhd.jpg";

			File file = new File(Constantss.TEST_IMAGE);
			// An existing file is reused as it is, so the icon is decoded and written only when
			// the file is absent.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any Throwable in the block leaves TEST_IMAGE null, so callers must check for null
			// before using the path.
			Constantss.TEST_IMAGE = null;
		}
	}
}
