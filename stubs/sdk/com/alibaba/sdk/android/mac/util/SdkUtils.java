/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * Holder of the library's process-wide helper state; a single instance.
 */
package com.alibaba.sdk.android.mac.util;

public class SdkUtils {

    private static final SdkUtils instance = new SdkUtils();

    private SdkUtils() {
    }

    public static SdkUtils getInstance() {
        return instance;
    }
}
