/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The store of SPDY sessions. This stand-in has no SPDY transport (the accelerated path runs over plain
 * HTTP), so no session is ever kept in it.
 */
package com.alibaba.sdk.android.mac.spdyutil;

public class SessionStore {

    public SessionStore() {
    }
}
