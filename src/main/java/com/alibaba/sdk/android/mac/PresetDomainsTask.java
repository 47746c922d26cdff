/*
 * Runnable that presets the given domains on the shared static client from a background thread,
 * catching any Throwable and logging it so nothing escapes the thread.
 */
package com.alibaba.sdk.android.mac;

import com.alibaba.sdk.android.mac.spdyutil.SpduLogger;

class PresetDomainsTask implements Runnable {
    final MACServiceProvider provider;
    final String[]           domains;

    PresetDomainsTask(MACServiceProvider provider, String[] domains) {
        this.provider = provider;
        this.domains = domains;

    }

    @Override
    public void run() {

        try {
            MACServiceProvider.spdcClientDelegate.presetDomains(domains);
        } catch (Throwable e) {
            SpduLogger.logException(e);
        }
    }
}
