/*
 * Stand-in for Huawei's HMS Agent com.huawei.android.hms.agent.HMSAgent (source Huawei ships with HMS SDK
 * 2.x, outside any registry). It behaves as on a device without HMS (Huawei Mobile Services): connecting
 * and token calls report an error code to their handlers, no push token is ever issued and no message
 * arrives.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

	/** Result code given to every handler: HMS is not available on this device. */
	private static final int RESULT_HMS_UNAVAILABLE = -1000;

	private HMSAgent() {
	}

	/** Sets up the agent; with HMS absent there is nothing of it to prepare, so this succeeds at once. */
	public static boolean init(Application app) {
		return true;
	}

	/** Reports (on the main thread) that no connection to HMS can be made. */
	public static void connect(Activity activity, final ConnectHandler callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onConnect(RESULT_HMS_UNAVAILABLE);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** The push part of the agent. */
	public static final class Push {

		private Push() {
		}

		/** Reports (on the main thread) that no token can be had; PushReceiver.onToken is never called. */
		public static void getToken(final GetTokenHandler handler) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onResult(RESULT_HMS_UNAVAILABLE);
				}
			});
		}

		/** Reports (on the main thread) that the token could not be deleted. */
		public static void deleteToken(String token, final DeleteTokenHandler handler) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onResult(RESULT_HMS_UNAVAILABLE);
				}
			});
		}
	}
}
