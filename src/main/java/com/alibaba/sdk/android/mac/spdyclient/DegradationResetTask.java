/*
 * Timer task that clears the degradation flag shared by every SpdcClient, so open stops sending
 * all requests over plain URL connections; any exception is logged rather than thrown.
 */
package com.alibaba.sdk.android.mac.spdyclient;

import com.alibaba.sdk.android.mac.spdyutil.SpduLogger;

import java.util.TimerTask;

class DegradationResetTask extends TimerTask {
    final SpdcClient owner;

    DegradationResetTask(SpdcClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            SpdcClient.degradationActive.set(false);
        } catch (Throwable e) {
            SpduLogger.logException(e);
        }
    }

}
