/*
 * Where a response comes from; only CONDITIONAL_CACHE and NETWORK need the network.
 */
package com.alibaba.sdk.android.mac.client;

public enum CacheSource
{
  CACHE, CONDITIONAL_CACHE, NETWORK;

  public boolean needsNetwork()
  {
    return (this == CONDITIONAL_CACHE) || (this == NETWORK);
  }
}
