/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (Getui publishes only in its own repository).
 * It behaves as on a device where the Getui push service cannot be reached: the calls are accepted, but
 * no client id is ever assigned, so no alias is bound and no message arrives.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Would connect the app's push service to the Getui server; that server cannot be reached here. */
	public void initialize(Context context, Class<?> serviceClass) {
	}

	/** Would route the callbacks to the app's GTIntentService subclass; none ever come (see the class comment). */
	public void registerPushIntentService(Context context, Class<?> serviceClass) {
	}

	/** Always false: without a client id there is nothing to bind the alias to. */
	public boolean bindAlias(Context context, String alias) {
		return false;
	}

	/** Always false: no alias was ever bound. */
	public boolean unBindAlias(Context context, String alias, boolean isSeft) {
		return false;
	}
}
