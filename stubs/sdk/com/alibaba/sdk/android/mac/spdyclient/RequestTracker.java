/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * Shared request state of the SPDY client: the hosts to send over the accelerated path, and the times
 * (ms) at which a connection on that path failed. SpdcClient drops times older than 20 s and switches to
 * plain HTTP for 30 minutes when 5 remain.
 */
package com.alibaba.sdk.android.mac.spdyclient;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class RequestTracker {

    public static final ConcurrentSkipListSet<Long> timestamps = new ConcurrentSkipListSet<Long>();

    public static final Set<String> hostWhiteList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** Notes a failed connection on the accelerated path, now. */
    public static void recordFailure() {
        long now = System.currentTimeMillis();
        // The set keeps one entry per value, so failures in the same millisecond are spread apart.
        while (!timestamps.add(now)) {
            now++;
        }
    }
}
