/*
 * Chooses how each URL connection is opened. A plain platform URL connection is used when a system
 * proxy is set, when degradation is forced, or when a rate-limit lockout is active. Otherwise the
 * inherited openConnection is called with a mode value that depends on protocol, port and the host
 * whitelist. The degradation flags are static, so they are shared by all instances. Reaching five
 * tracked requests within 20 seconds sets the lockout flag, and a DegradationResetTask clears it
 * 30 minutes later. init passes the context to the superclass, which reads the system proxy that
 * the degrade check consults.
 */
package com.alibaba.sdk.android.mac.spdyclient;

import android.content.Context;

import com.alibaba.sdk.android.mac.client.ClientRegistry;
import com.alibaba.sdk.android.mac.internal.http.SpdyHttpConnection;
import com.alibaba.sdk.android.mac.spdyutil.SpduClient;
import com.alibaba.sdk.android.mac.spdyutil.SpduLogger;
import com.alibaba.sdk.android.mac.util.SdkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpdcClient extends SpduClient {
    public static SdkUtils sdkUtils = SdkUtils.getInstance();

    /**
     * Set only through setDegradation; because it is static, it affects every instance.
     */
    private static AtomicBoolean forceDegradation = new AtomicBoolean(false);
    /**
     * Package-private so DegradationResetTask can clear it; open sets it when the rate limit is
     * hit.
     */
    static AtomicBoolean degradationActive = new AtomicBoolean(false);
    private static ClientMode mode = ClientMode.ONLINE;
    private Context context;
    /**
     * One timer per instance; each rate-limited open schedules another reset task on it.
     */
    private Timer resetTimer = new Timer();

    public SpdcClient() {
        super();
        ClientRegistry.registerClient(8);
    }

    public static ClientMode getMode() {
        return mode;
    }

    /**
     * Drops timestamps older than 20 s from the front of the tracker's set, then reports whether
     * five or more remain. Example: with entries at now-25s, now-15s, now-10s, now-5s and now-1s,
     * the first is removed, four remain, and the method returns false. It does not record the
     * current request itself.
     */
    protected boolean isRateLimited() {
        //如果单位时间内超过限额
        long now = System.currentTimeMillis();
        while (!RequestTracker.timestamps.isEmpty() && RequestTracker.timestamps.first() + 20000L < now) {
            RequestTracker.timestamps.pollFirst();
        }
        //每20s，只允许5次
        if (RequestTracker.timestamps.size() >= 5) {
            return true;
        }
        return false;
    }

    /**
     * Any one of the three triggers is enough; the proxy comes from getProxy, which updateSysProxy
     * fills from the system settings.
     */
    protected boolean shouldDegrade() {
        //当系统代理或者强制降级的标志位为true时，全部走Http/Https
        return getProxy() != null || forceDegradation.get() || degradationActive.get();
    }

    @Override
    protected void refreshProxy() {
        super.refreshProxy();
        // Wait 10s before refreshing the client status again
        try {
            // Blocks the calling thread for 10 s after the proxy update. If the sleep is
            // interrupted it is cut short, and refreshStatus still runs.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            //ignored
        }
        // Refresh the client status again
        ClientRegistry.refreshStatus();
    }

    @Override
    public synchronized void init(Context context) {
        // Only the first call that passes a non-null context takes effect; later calls are ignored
        // even if they pass a different context. A null context on the first call throws. Being
        // synchronized keeps two concurrent first calls from both initializing.
        if (this.context == null) {
            if (context == null) {
                throw new IllegalArgumentException("The application context can't be null!");
            }
            this.context = context;
            super.init(this.context);

        }
    }

    @Override
    public HttpURLConnection open(URL url) throws IOException {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }

        // getPort returns -1 when the URL names no port, so the scheme default applies: 80 for
        // http and 443 for https.
        int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
        HttpURLConnection connection;          
        // The degrade path skips the rate check entirely.
        if (shouldDegrade()) {
            SpduLogger.debug("SPDU_SpdcClient", "[open] - " + " SysProxy?: " + getProxy()
                    + " force degradation?: " + forceDegradation);
            connection = (HttpURLConnection)url.openConnection();         
        } else {
            if (isRateLimited()) {
                //超过限制后，使用HTTP传输并且打开开关
                //这个开关是在30分钟后再重置
                degradationActive.set(true);
                // 1800000 ms is 30 minutes; until the task runs, every open takes the degrade
                // branch above.
                resetTimer.schedule(new DegradationResetTask(this), 1800000);
                connection = (HttpURLConnection)url.openConnection();
            } else {
                if (!"https".equals(url.getProtocol()) && port == 80
                        && RequestTracker.hostWhiteList.contains(url.getHost())) {
                    //如果是80端口，并且访问的是白名单
                    connection = openConnection(url, 8);
                    ((SpdyHttpConnection)connection).markSpdy();
                } else {
                    SpduLogger.debug("SPDU_SpdcClient", "[open] - " + " inWhiteList?: "
                            + RequestTracker.hostWhiteList.contains(url.getHost()));
                    SpduLogger.debug("SPDU_SpdcClient", "[open] - via http mode: " + url.toString());
                    connection = openConnection(url, 1);
                }
            }
        }
        return connection;
    }

    public synchronized void setDegradation(boolean val) {
        forceDegradation.set(val);
    }
}
