/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * Timing settings of the transport.
 */
package com.alibaba.sdk.android.mac.internal.spdy;

public class SpdyConfig {

    /** Base timeout in milliseconds; the connection pool keeps idle connections for 20 times this. */
    private static final long BASE_TIMEOUT_MS = 15000L;

    public static long getBaseTimeout() {
        return BASE_TIMEOUT_MS;
    }
}
