/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * The service interface: opens URL connections through the library and sets it up.
 */
package com.alibaba.sdk.android.mac;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public interface MACService {

    HttpURLConnection open(URL url) throws IOException;

    /** Hosts to be served over the accelerated (SPDY) path. */
    void presetMACDomains(String[] domains);

    void setConnectTimeout(long timeout, TimeUnit unit);

    void setReadTimeout(long timeout, TimeUnit unit);

    void setCookieEnabled(boolean enable);

    /** true forces plain HTTP(S) for every request. */
    void setDegradation(boolean mode);

    void setLogEnabled(boolean enabled);

    /** How many times a connection on the accelerated path is tried before it fails. */
    void setSpdyRetryConnectionTime(int retryTime);
}
