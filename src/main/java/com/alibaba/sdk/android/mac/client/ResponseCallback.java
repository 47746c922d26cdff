/*
 * Outcome callback: onComplete carries no data, onError carries a message string.
 */
package com.alibaba.sdk.android.mac.client;

public interface ResponseCallback {
    public void onComplete();

    public void onError(String msg);

}
