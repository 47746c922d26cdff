/*
 * Base client that tracks the device's network type and its system HTTP proxy. init stores the
 * application context in a static field, reads the proxy and records the current network type. It
 * then registers a NetworkChangeReceiver, which re-reads the type and runs networkChangeTask when
 * the type changes. The context, session store and connection pool are static and so shared by all
 * instances. currentNetworkType throws until init has stored a context.
 */
package com.alibaba.sdk.android.mac.spdyutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.alibaba.sdk.android.mac.client.BaseClient;
import com.alibaba.sdk.android.mac.client.ClientRegistry;
import com.alibaba.sdk.android.mac.internal.spdy.SpdyConfig;

import java.net.InetSocketAddress;

public class SpduClient extends BaseClient {

    /**
     * Set to true by detectNetwork, and set either way by the receiver on each detected change.
     */
    boolean wifiConnected = false;
    /**变量networkType暂时在BroadcastReceiver使用，发现了网络状态发生了改变后则会对此变量进行更新**/
    String networkType;
    private BroadcastReceiver networkReceiver;
    /**
     * The receiver starts this on a fresh thread for each detected change.
     */
    protected Runnable networkChangeTask = new NetworkChangeTask(this);

    /**
     * API 14 and later read the proxy from system properties; older versions use the static
     * getters in android.net.Proxy.
     */
    final private static boolean useSystemPropertyProxy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private static Context appContext = null;

    public static SessionStore sessionStore = new SessionStore();
    public static ConnectionPool pool = new ConnectionPool(SpdyConfig.getBaseTimeout() * 20, 5,
            SpdyConfig.getBaseTimeout());

    /**
     * Create a SpduClient instance.
     */

    public SpduClient() {
        super();
        //注册SPDU_SpduClient
        ClientRegistry.registerClient(2);
        setSpdyRetryConnectionTime(2);
    }

    /**
     * Only ever sets wifiConnected to true; a non-WiFi start leaves the previous value.
     */
    private void detectNetwork() {
        networkType = currentNetworkType();
        if (networkType.equalsIgnoreCase("WIFI")) {
            wifiConnected = true;
        }
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Returns the active network's type name, such as WIFI or MOBILE. It falls back to
     * None_Network when there is no active network, when that network is unavailable, or when its
     * name is null.
     */
    final String currentNetworkType() {
        Context ctx = appContext;
        String netType = "None_Network";

        if (ctx == null) {
            throw new IllegalStateException("Context can't be null");
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            netType = info.getTypeName(); // "MOBILE", "WIFI"
            SpduLogger.debug("SPDU_SpduClient", "[detectCurrentNetwork] - " + "Network name:" + netType
                    + " subType name: " + info.getSubtypeName());
            if (netType == null)
                netType = "None_Network";
        }
        return netType;
    }

    protected void refreshProxy() {
        this.updateSysProxy();
    }

    // Reads the system HTTP proxy and applies it to this client
    public void updateSysProxy() {
        String proxyHost;
        int proxyPort;

        try {
            if (useSystemPropertyProxy) {
                // Don't use android.net.Proxy's getHost() method
                proxyHost = System.getProperty("http.proxyHost");
                String portString = System.getProperty("http.proxyPort");
                if (portString == null)
                    portString = "-1";
                proxyPort = Integer.parseInt(portString);
            } else {
                proxyHost = android.net.Proxy.getHost(appContext);
                proxyPort = android.net.Proxy.getPort(appContext);
            }

            if (proxyHost == null || proxyPort == -1) {
                this.setProxy(null);
            } else {
                SpduLogger.debug("SPDU_SpduClient", "[updateSysProxy] - system http proxy: " + proxyHost
                        + " port: " + proxyPort);
                this.setProxy(new ProxyInfo(ProxyType.HTTP, new InetSocketAddress(proxyHost, proxyPort), 0));
            }
        } catch (Throwable e) {
            SpduLogger.warn("SPDU_SpduClient", "[updateSysProxy] - error occurred: " + e.getMessage());
            this.setProxy(null);
        }
    }

    /**
     * The context is stored before anything else because updateSysProxy on older versions, and
     * detectNetwork, read appContext. Each call registers another receiver.
     */
    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context == null");
        }
        appContext = context;

        // Tells Java's default ProxySelector to follow the system proxy settings; the property is
        // JVM-wide.
        System.setProperty("java.net.useSystemProxies", "true");
        this.updateSysProxy();
        // Check and update current network connection state.
        detectNetwork();

        // Register for connectivity change broadcasts
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registration may deliver a sticky connectivity broadcast, which the receiver skips.
        appContext.registerReceiver(networkReceiver, filter);
    }

}
