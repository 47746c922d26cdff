package com.symelio.babyschool.verson;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.symelio.babyschool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK (extra "url") with a progress notification, then opens the
 * installer. One download at a time: is_loading is true while it runs.
 */
public class DownloadService extends Service {
	public static boolean is_loading = false;

	private static final int NOTIFY_ID = 101;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (is_loading || url == null || "".equals(url)) {
			return START_NOT_STICKY;
		}
		is_loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String url) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String appName = getResources().getString(R.string.app_name);
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		File apk = new File(dir, "update.apk");
		HttpURLConnection conn = null;
		try {
			showProgress(nm, appName, 0);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(apk);
				byte[] buf = new byte[8192];
				long done = 0;
				int shown = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						int percent = (int) (done * 100 / total);
						if (percent >= shown + 5) {
							shown = percent;
							showProgress(nm, appName, percent);
						}
					}
				}
			} finally {
				if (out != null)
					out.close();
				in.close();
			}

			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			showDone(nm, appName + "下载完成", "点击安装新版本", PendingIntent.getActivity(this, 0, install,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			startActivity(install);
		} catch (Exception e) {
			showDone(nm, appName + "下载失败", "请稍后再试",
					PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		} finally {
			if (conn != null)
				conn.disconnect();
			is_loading = false;
			stopSelf();
		}
	}

	private void showProgress(NotificationManager nm, String appName, int percent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle("正在下载" + appName);
		builder.setContentText("已下载" + percent + "%");
		builder.setOngoing(true);
		builder.setOnlyAlertOnce(true);
		builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		nm.notify(NOTIFY_ID, builder.getNotification());
	}

	private void showDone(NotificationManager nm, String title, String text, PendingIntent pi) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setAutoCancel(true);
		builder.setContentIntent(pi);
		nm.notify(NOTIFY_ID, builder.getNotification());
	}
}
