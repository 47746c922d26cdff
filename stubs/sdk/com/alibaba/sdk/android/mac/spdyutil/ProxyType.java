/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * Kinds of proxy (SPDY has no java.net.Proxy counterpart).
 */
package com.alibaba.sdk.android.mac.spdyutil;

public enum ProxyType {
    DIRECT, HTTP, SOCKS, SPDY
}
