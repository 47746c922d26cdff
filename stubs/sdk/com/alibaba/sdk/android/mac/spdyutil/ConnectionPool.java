/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The keep-alive pool. Connections come from the platform's HttpURLConnection, which pools its own
 * sockets (and evicts idle ones on its own schedule); this hands it the limits the client asks for,
 * which take effect if no HttpURLConnection has been opened in the process yet.
 */
package com.alibaba.sdk.android.mac.spdyutil;

public class ConnectionPool {

    public ConnectionPool(long keepAliveDurationMs, int maxIdleConnections, long cleanupIntervalMs) {
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", String.valueOf(maxIdleConnections));
        System.setProperty("http.keepAliveDuration", String.valueOf(keepAliveDurationMs));
    }
}
