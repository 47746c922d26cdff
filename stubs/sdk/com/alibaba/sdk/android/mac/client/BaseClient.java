/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The transport client: opens HttpURLConnections with its proxy and timeouts. Mode 1 is a plain HTTP(S)
 * connection; mode 8 is the accelerated (SPDY) path, which here also runs over plain HTTP but is tried
 * setSpdyRetryConnectionTime times and its failures are counted (see SpdyHttpConnection).
 */
package com.alibaba.sdk.android.mac.client;

import android.content.Context;

import com.alibaba.sdk.android.mac.internal.http.SpdyHttpConnection;
import com.alibaba.sdk.android.mac.spdyclient.RequestTracker;
import com.alibaba.sdk.android.mac.spdyutil.ProxyInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public abstract class BaseClient {

    public static final int MODE_HTTP = 1;
    public static final int MODE_SPDY = 8;

    private volatile ProxyInfo proxy;
    private volatile int connectTimeoutMs = 0;
    private volatile int readTimeoutMs = 0;
    private volatile int spdyRetryConnectionTime = 1;

    public BaseClient() {
    }

    public abstract void init(Context context);

    /** The proxy in use, or null for direct connections. */
    public ProxyInfo getProxy() {
        return proxy;
    }

    public void setProxy(ProxyInfo proxy) {
        this.proxy = proxy;
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        connectTimeoutMs = (int) unit.toMillis(timeout);
    }

    public void setReadTimeout(long timeout, TimeUnit unit) {
        readTimeoutMs = (int) unit.toMillis(timeout);
    }

    public void setSpdyRetryConnectionTime(int retryTime) {
        spdyRetryConnectionTime = retryTime;
    }

    public int getSpdyRetryConnectionTime() {
        return spdyRetryConnectionTime;
    }

    public HttpURLConnection open(URL url) throws IOException {
        return openConnection(url, MODE_HTTP);
    }

    protected HttpURLConnection openConnection(URL url, int mode) throws IOException {
        if (mode == MODE_SPDY) {
            return new SpdyHttpConnection(url, this);
        }
        return openHttp(url);
    }

    /** A plain connection through the client's proxy (if any), with its timeouts. */
    public HttpURLConnection openHttp(URL url) throws IOException {
        ProxyInfo p = proxy;
        HttpURLConnection connection = (HttpURLConnection) (p == null ? url.openConnection(Proxy.NO_PROXY)
                : url.openConnection(ProxyInfo.toJavaProxy(p)));
        if (connectTimeoutMs > 0)
            connection.setConnectTimeout(connectTimeoutMs);
        if (readTimeoutMs > 0)
            connection.setReadTimeout(readTimeoutMs);
        return connection;
    }

    /**
     * Puts the hosts on the accelerated path and looks their addresses up now, so the first request
     * does not wait for DNS. A host that cannot be resolved stays listed; its requests will fail and
     * be counted like any other failure.
     */
    public void presetDomains(String[] domains) {
        if (domains == null)
            return;
        for (String domain : domains) {
            if (domain == null || domain.length() == 0)
                continue;
            RequestTracker.hostWhiteList.add(domain);
            try {
                InetAddress.getAllByName(domain);
            } catch (IOException e) {
                // Left to the request itself.
            }
        }
    }
}
