/*
 * Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.Logger (Xiaomi ships the SDK as a jar outside
 * any registry): installs the app's logger; MiPushClient writes its lines there.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	private static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
		if (logger != null) {
			logger.setTag("MiPush");
		}
	}

	static void log(String content) {
		if (logger != null) {
			logger.log(content);
		}
	}
}
