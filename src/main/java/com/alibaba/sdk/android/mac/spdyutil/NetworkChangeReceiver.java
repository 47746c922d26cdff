/*
 * Watches connectivity broadcasts for a SpduClient. When a named network appears whose type
 * differs from the stored one, it updates the owner's WiFi flag and runs the owner's
 * networkChangeTask on a new thread. The stored type is overwritten on every non-sticky
 * connectivity broadcast, including when no network is present. A reconnect to the same type after
 * a loss of network therefore still counts as a change.
 */
package com.alibaba.sdk.android.mac.spdyutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {

    final SpduClient owner;

    NetworkChangeReceiver(SpduClient owner_) {
        super();
        this.owner = owner_;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sticky broadcasts delivered on registration are ignored
        if (!isInitialStickyBroadcast() && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            String newNetworkType = owner.currentNetworkType();
            // Only act when a network is present and its type has changed
            if (!newNetworkType.equals("None_Network")) {
                if (!newNetworkType.equalsIgnoreCase(owner.networkType)) {
                    SpduLogger.debug("SPDU_SpduClient", "[BroadcastReceiver.onReceive] - Network state changed.");
                    owner.wifiConnected = newNetworkType.equalsIgnoreCase("WIFI");
                    // A new thread is started for each change, so overlapping changes can run the
                    // task concurrently.
                    new Thread(owner.networkChangeTask).start();
                }
            }

            owner.networkType = newNetworkType;
        }
    }

}
