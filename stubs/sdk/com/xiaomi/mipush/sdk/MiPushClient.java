/*
 * Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient (Xiaomi ships the SDK as a jar
 * outside any registry). It behaves as on a device where the MiPush service cannot be reached: the calls
 * are accepted but registration never completes, so no token or alias is set and no message arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	/** Registration would go to the MiPush service, which is not available; no result is delivered. */
	public static void registerPush(Context context, String appID, String appKey) {
		Logger.log("registerPush: MiPush service not available");
	}

	/** Nothing is registered, so there is nothing to undo. */
	public static void unregisterPush(Context context) {
		Logger.log("unregisterPush: not registered");
	}

	/** Needs a completed registration, which never happens here. */
	public static void setAlias(Context context, String alias, String category) {
		Logger.log("setAlias: not registered");
	}

	/** No user account was set. */
	public static void unsetUserAccount(Context context, String userAccount, String category) {
		Logger.log("unsetUserAccount: not registered");
	}
}
