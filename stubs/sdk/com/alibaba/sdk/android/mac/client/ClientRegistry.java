/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * Which client kinds exist in the process (2 = SPDU base client, 8 = SPDY client), and the refresh of
 * their shared state after the network changed.
 */
package com.alibaba.sdk.android.mac.client;

import com.alibaba.sdk.android.mac.spdyclient.RequestTracker;
import com.alibaba.sdk.android.mac.spdyutil.SpduLogger;

public class ClientRegistry {

    public static final int KIND_SPDU = 2;
    public static final int KIND_SPDY = 8;

    private static int registeredKinds = 0;

    public static synchronized void registerClient(int kind) {
        registeredKinds |= kind;
    }

    public static synchronized boolean isRegistered(int kind) {
        return (registeredKinds & kind) != 0;
    }

    /**
     * Connection failures seen on the previous network say nothing about the new one, so the SPDY
     * client's failure log starts afresh.
     */
    public static synchronized void refreshStatus() {
        if (isRegistered(KIND_SPDY)) {
            RequestTracker.timestamps.clear();
        }
        SpduLogger.debug("SPDU_ClientRegistry", "[refreshStatus] - kinds: " + registeredKinds);
    }
}
