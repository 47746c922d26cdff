/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The protocol spoken to a proxy or, for DIRECT, to the server; DEFAULT means none was chosen.
 */
package com.alibaba.sdk.android.mac.spdyutil;

public enum ProxyProtocol {
    HTTP, SPDY, DEFAULT
}
