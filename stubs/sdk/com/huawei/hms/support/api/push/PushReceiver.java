/*
 * Stand-in for Huawei HMS Push's com.huawei.hms.support.api.push.PushReceiver (HMS SDK 2.x, outside any
 * registry). The app subclasses it for the token and pass-through callbacks, which HMS would trigger
 * through a broadcast; HMS is not available on this device (see HMSAgent), so none is ever sent.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/** A pass-through message; returns whether it was handled. */
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	/** A newly issued push token. */
	public void onToken(Context context, String token, Bundle bundle) {
	}
}
