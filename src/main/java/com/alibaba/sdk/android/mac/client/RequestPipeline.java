/*
 * Configuration surface for requests: setProtocol returns the pipeline for chaining, listeners are
 * added, and interceptors can be added or removed.
 */
package com.alibaba.sdk.android.mac.client;

import com.alibaba.sdk.android.mac.internal.spdy.Protocol;

public abstract interface RequestPipeline
{
  public abstract RequestPipeline setProtocol(Protocol protocol);

  public abstract void addListener(RequestListener listener);

  public abstract void addInterceptor(RequestInterceptor interceptor);

  public abstract void removeInterceptor(RequestInterceptor interceptor);
}
