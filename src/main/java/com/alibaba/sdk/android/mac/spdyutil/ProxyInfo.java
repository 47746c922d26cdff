package com.alibaba.sdk.android.mac.spdyutil;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyInfo {

    private ProxyType type = ProxyType.DIRECT;
    private InetSocketAddress address = new InetSocketAddress("0.0.0.0", 0);
    private ProxyProtocol protocol = ProxyProtocol.HTTP;

    /**
     * Bit 1 takes priority: flags 3 give HTTP, 2 gives SPDY, and 0 gives DEFAULT. For non-direct
     * types the flags are ignored and the protocol stays HTTP. A null address keeps the default.
     */
    public ProxyInfo(ProxyType type_, InetSocketAddress address_, int protocol_) {
        if (address_ != null)
            address = address_;
        type = type_;

        // For DIRECT proxies the flags select the protocol: 1 = HTTP, 2 = SPDY
        if (type == ProxyType.DIRECT) {
            if ((protocol_ & 1) != 0)
                protocol = ProxyProtocol.HTTP;
            else
                if ((protocol_ & 2) != 0)
                    protocol = ProxyProtocol.SPDY;
                else
                    protocol = ProxyProtocol.DEFAULT;
        }
    }

    /**
     * The protocol stays HTTP for every Proxy type. A null address, as with Proxy.NO_PROXY, keeps
     * the default, and any other address must be an InetSocketAddress or the cast throws.
     */
    public ProxyInfo(Proxy proxy) {
        if (proxy.address() != null)
            this.address = (InetSocketAddress) proxy.address();
        if (proxy.type() == Proxy.Type.DIRECT) {
            this.type = ProxyType.DIRECT;
            this.protocol = ProxyProtocol.HTTP;
        } else {
            if (proxy.type() == Proxy.Type.HTTP)
                this.type = ProxyType.HTTP;
            else
                if (proxy.type() == Proxy.Type.SOCKS)
                    this.type = ProxyType.SOCKS;
        }
    }

    /**
     * Direct proxies, and any type other than HTTP or SOCKS such as SPDY, map to NO_PROXY; the
     * protocol is not carried over.
     */
    public static Proxy toJavaProxy(ProxyInfo proxy) {
        Proxy.Type t = Proxy.Type.DIRECT;
        if (proxy.getType() == ProxyType.DIRECT) {
            t = Proxy.Type.DIRECT;
        } else {
            if (proxy.getType() == ProxyType.HTTP)
                t = Proxy.Type.HTTP;
            else
                if (proxy.getType() == ProxyType.SOCKS)
                    t = Proxy.Type.SOCKS;
        }
        if (t == Proxy.Type.DIRECT)
            return Proxy.NO_PROXY;
        return new Proxy(t, proxy.address);
    }

    public boolean isUsable() {
        return protocol != ProxyProtocol.DEFAULT && !address.toString().equals("/0.0.0.0:0");
    }

    public ProxyProtocol getProtocol() {
        return protocol;
    }

    public ProxyType getType() {
        return type;
    }

    public void setType(ProxyType type_) {
        type = type_;
    }

    public void update(ProxyType type_, ProxyProtocol protocol_, InetSocketAddress address_) {
        type = type_;
        protocol = protocol_;
        address = address_;
    }

    public void setAddress(InetSocketAddress address_) {
        address = address_;
    }

    /**
     * True for a SPDY type, or for a direct or HTTP type whose protocol is SPDY; SOCKS is never
     * SPDY.
     */
    public boolean usesSpdy() {
        return (type == ProxyType.DIRECT && protocol == ProxyProtocol.SPDY) || type == ProxyType.SPDY
                || (type == ProxyType.HTTP && protocol == ProxyProtocol.SPDY);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProxyInfo))
            return false;
        ProxyInfo obj = (ProxyInfo) o;
        // Because && binds tighter than ||, the protocol is compared only when both types are
        // DIRECT; HTTP proxies that differ only in protocol are equal.
        if (this.type != obj.type || this.type == ProxyType.DIRECT && this.protocol != obj.protocol)
            return false;
        if (!address.equals(obj.address))
            return false;
        return true;
    }

}
