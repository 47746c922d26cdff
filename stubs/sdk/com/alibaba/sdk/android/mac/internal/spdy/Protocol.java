/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The wire protocols a request pipeline can use.
 */
package com.alibaba.sdk.android.mac.internal.spdy;

public enum Protocol {
    HTTP, SPDY
}
