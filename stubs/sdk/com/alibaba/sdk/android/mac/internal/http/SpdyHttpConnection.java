/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The connection of the accelerated path. It runs over a plain HttpURLConnection from the client: the
 * settings made on it are handed over at connect(), the connect is tried up to the client's
 * SPDY retry count, and a connection marked SPDY that still fails is counted in RequestTracker (enough
 * failures make SpdcClient fall back to plain HTTP).
 */
package com.alibaba.sdk.android.mac.internal.http;

import com.alibaba.sdk.android.mac.client.BaseClient;
import com.alibaba.sdk.android.mac.spdyclient.RequestTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpdyHttpConnection extends HttpURLConnection {

    private final BaseClient client;
    private final Map<String, List<String>> requestProperties = new LinkedHashMap<String, List<String>>();
    private HttpURLConnection delegate;
    private boolean spdy;

    public SpdyHttpConnection(URL url, BaseClient client) {
        super(url);
        this.client = client;
    }

    /** Marks this connection as one on the accelerated path (its failures are counted). */
    public void markSpdy() {
        spdy = true;
    }

    @Override
    public void connect() throws IOException {
        if (connected)
            return;
        int attempts = Math.max(1, client.getSpdyRetryConnectionTime());
        IOException failure = null;
        for (int i = 0; i < attempts; i++) {
            HttpURLConnection c = client.openHttp(url);
            copySettingsTo(c);
            try {
                c.connect();
                delegate = c;
                connected = true;
                return;
            } catch (IOException e) {
                failure = e;
                c.disconnect();
            }
        }
        if (spdy)
            RequestTracker.recordFailure();
        throw failure;
    }

    private void copySettingsTo(HttpURLConnection c) throws IOException {
        c.setRequestMethod(method);
        c.setDoInput(doInput);
        c.setDoOutput(doOutput);
        c.setUseCaches(useCaches);
        c.setAllowUserInteraction(allowUserInteraction);
        c.setIfModifiedSince(ifModifiedSince);
        c.setInstanceFollowRedirects(instanceFollowRedirects);
        if (getConnectTimeout() > 0)
            c.setConnectTimeout(getConnectTimeout());
        if (getReadTimeout() > 0)
            c.setReadTimeout(getReadTimeout());
        if (fixedContentLengthLong != -1)
            c.setFixedLengthStreamingMode(fixedContentLengthLong);
        else if (fixedContentLength != -1)
            c.setFixedLengthStreamingMode(fixedContentLength);
        else if (chunkLength > 0)
            c.setChunkedStreamingMode(chunkLength);
        for (Map.Entry<String, List<String>> e : requestProperties.entrySet())
            for (String value : e.getValue())
                c.addRequestProperty(e.getKey(), value);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        super.setRequestProperty(key, value);
        List<String> values = new ArrayList<String>();
        values.add(value);
        requestProperties.put(key, values);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        super.addRequestProperty(key, value);
        List<String> values = requestProperties.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            requestProperties.put(key, values);
        }
        values.add(value);
    }

    @Override
    public String getRequestProperty(String key) {
        List<String> values = requestProperties.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return Collections.unmodifiableMap(requestProperties);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        return delegate.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        connect();
        return delegate.getOutputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return delegate == null ? null : delegate.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return delegate.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        connect();
        return delegate.getResponseMessage();
    }

    @Override
    public String getHeaderField(String name) {
        try {
            connect();
        } catch (IOException e) {
            return null;
        }
        return delegate.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        try {
            connect();
        } catch (IOException e) {
            return null;
        }
        return delegate.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        try {
            connect();
        } catch (IOException e) {
            return null;
        }
        return delegate.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            connect();
        } catch (IOException e) {
            return Collections.emptyMap();
        }
        return delegate.getHeaderFields();
    }

    @Override
    public void disconnect() {
        if (delegate != null)
            delegate.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return delegate != null && delegate.usingProxy();
    }
}
