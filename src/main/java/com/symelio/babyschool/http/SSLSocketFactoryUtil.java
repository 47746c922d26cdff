/*
 * Lazily builds and caches one SSLConnectionSocketFactory. The TLS context is initialized with the
 * default key managers, trust managers and random source. The factory is limited to the listed
 * protocol versions and uses strict hostname verification.
 */
package com.symelio.babyschool.http;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * Safe SSLConnectionSocketFactory
 * 
 */
public class SSLSocketFactoryUtil {
    private static SSLConnectionSocketFactory custSSLSocketFactory = null;

    public static SSLConnectionSocketFactory getInstance() throws Exception {
        // Once built, the same factory is returned on every later call.
        if (custSSLSocketFactory != null)
            return custSSLSocketFactory;
        // If getInstance or init throws, the exception reaches the caller and nothing is cached,
        // so the next call tries again.
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // 使用系统默认的证书校验
        sslcontext.init(
                null, 
                null, 
                null);
        
        //采用TLSv1.2、TLSv1.1、TLSv1加密方式，优先协商较高版本
        custSSLSocketFactory = new SSLConnectionSocketFactory(sslcontext, new String[]{ "TLSv1.2", "TLSv1.1", "TLSv1" }, null, SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER);
        return custSSLSocketFactory;
    }
}
