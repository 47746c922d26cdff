/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (MobTech's ShareSDK, served only from MobTech's own
 * repository): a share target. The targets the app uses (WeChat friends and moments) need the WeChat app,
 * which this device does not have, so every share ends in onError.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	/** The action number of a share, as passed to the listener. */
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	/** What to share. */
	public static class ShareParams {

		private String title;
		private String titleUrl;
		private String text;
		private String site;
		private String siteUrl;
		private String url;
		private String imagePath;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private PlatformActionListener listener;

	/** The platform's name, as given to ShareSDK.getPlatform. */
	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The share would be handed to the WeChat app; it is not installed, so the listener hears onError (on the main thread). */
	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_SHARE, new IllegalStateException(getName() + ": WeChat client not installed"));
			}
		});
	}
}
