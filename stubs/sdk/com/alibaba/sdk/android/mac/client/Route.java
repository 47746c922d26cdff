/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * A way to reach a server: its address, the proxy used (null for none) and whether the accelerated
 * (SPDY) protocol is spoken on it. alternate() is the same way with the other protocol.
 */
package com.alibaba.sdk.android.mac.client;

import com.alibaba.sdk.android.mac.spdyutil.ProxyInfo;

import java.net.InetSocketAddress;

public final class Route {

    /** How failures of a route are treated. */
    public static final class Config {

        private final boolean ignoresFailures;

        public Config(boolean ignoresFailures) {
            this.ignoresFailures = ignoresFailures;
        }

        /** True when failures must never block this route. */
        public boolean ignoresFailures() {
            return ignoresFailures;
        }
    }

    private final InetSocketAddress address;
    private final ProxyInfo proxy;
    private final boolean spdy;
    private final Config config;

    public Route(InetSocketAddress address, ProxyInfo proxy, boolean spdy, Config config) {
        this.address = address;
        this.proxy = proxy;
        this.spdy = spdy;
        this.config = config;
    }

    public Route alternate() {
        return new Route(address, proxy, !spdy, config);
    }

    public Config getConfig() {
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Route))
            return false;
        Route other = (Route) o;
        return address.equals(other.address) && spdy == other.spdy
                && (proxy == null ? other.proxy == null : proxy.equals(other.proxy));
    }

    @Override
    public int hashCode() {
        return address.hashCode() * 31 + (spdy ? 1 : 0);
    }
}
