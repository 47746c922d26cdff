/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * Run on its own thread after the network type changed: re-reads the system proxy for the client.
 */
package com.alibaba.sdk.android.mac.spdyutil;

class NetworkChangeTask implements Runnable {

    final SpduClient owner;

    NetworkChangeTask(SpduClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.refreshProxy();
        } catch (Throwable e) {
            SpduLogger.logException(e);
        }
    }
}
