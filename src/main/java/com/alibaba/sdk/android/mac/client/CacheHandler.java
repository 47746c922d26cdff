/*
 * Contract for a response cache used by the client: get and put take the same arguments as
 * java.net.ResponseCache lookups and stores, while the record methods note the response's source,
 * the request made and the response received.
 */
package com.alibaba.sdk.android.mac.client;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;

public abstract interface CacheHandler
{
  public abstract void recordSource(CacheSource source);

  public abstract void recordRequest(String method, URI uri);

  public abstract void recordResponse(CacheResponse cacheResponse, HttpURLConnection connection);

  public abstract CacheResponse get(URI uri, String method, Map headers) throws IOException;

  public abstract CacheRequest put(URI uri, URLConnection connection) throws IOException;

  public abstract void flush();
}
