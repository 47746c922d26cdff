/*
 * Lazily creates one process-wide MAC service that forwards connection opening, timeouts,
 * degradation and retry settings to a single SpdcClient held in a static field. getService locks
 * on the class and publishes through a volatile field, so the client is built and initialized with
 * a context before any caller sees the instance. Domain presetting runs on a new thread through
 * PresetDomainsTask, which reads the same static client. The cookie and logging switches change
 * process-wide state instead of the client.
 */
package com.alibaba.sdk.android.mac;

import android.content.Context;

import com.alibaba.sdk.android.mac.spdyclient.SpdcClient;
import com.alibaba.sdk.android.mac.spdyutil.SpduLogger;
import com.alibaba.sdk.android.utils.AMSDevReporter;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class MACServiceProvider implements MACService {
    /**
     * Package-private so PresetDomainsTask can reach it; only the constructor assigns it.
     */
    static SpdcClient spdcClientDelegate;
    private static volatile MACService instance = null;

    private MACServiceProvider() {
        // This replaces the static delegate, so it must not run once a provider is published.
        // getService guarantees that.
        spdcClientDelegate = new SpdcClient();
    }

    public static MACService getService(Context context) {

        // The outer check skips locking once published; the inner check keeps two racing first
        // callers from each building and initializing a client.
        if (instance == null) {
            synchronized (MACServiceProvider.class) {
                if (instance == null) {
                    AMSDevReporter.asyncReport(context, AMSDevReporter.AMSSdkTypeEnum.AMS_MAC);
                    MACServiceProvider provider = new MACServiceProvider();
                    // Only the first successful caller's context is used. Later calls ignore their
                    // context argument.
                    spdcClientDelegate.init(context);
                    instance = provider;
                }
            }
        }
        return instance;
    }



    @Override
    public HttpURLConnection open(URL url) throws IOException {
        return spdcClientDelegate.open(url);
    }

    @Override
    public void presetMACDomains(String[] domains) {
        // Each call starts its own thread and returns at once; errors there are only logged by the
        // task.
        new Thread(new PresetDomainsTask(this, domains)).start();
    }

    @Override
    public void setConnectTimeout(long timeout, TimeUnit unit) {
        spdcClientDelegate.setConnectTimeout(timeout, unit);
    }

    @Override
    public void setCookieEnabled(boolean enable) {
        if (enable) {
            // Replaces the JVM-wide default handler, so other URL connections in the process are
            // affected too.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        } else {
            CookieHandler.setDefault(null);
        }
    }

    @Override
    public void setDegradation(boolean mode) {
        spdcClientDelegate.setDegradation(mode);
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        SpduLogger.setLogEnabled(enabled);
    }


    @Override
    public void setReadTimeout(long timeout, TimeUnit unit) {
        spdcClientDelegate.setReadTimeout(timeout, unit);
    }

    @Override
    public void setSpdyRetryConnectionTime(int retryTime) {
        spdcClientDelegate.setSpdyRetryConnectionTime(retryTime);
    }

}
