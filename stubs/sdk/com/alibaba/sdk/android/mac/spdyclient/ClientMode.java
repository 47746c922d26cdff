/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The mode the client runs in; it is always online here.
 */
package com.alibaba.sdk.android.mac.spdyclient;

public enum ClientMode {
    ONLINE
}
