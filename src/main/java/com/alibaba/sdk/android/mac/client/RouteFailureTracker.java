/*
 * Synchronized record of failed routes, kept in insertion order, used to tell whether a route
 * should currently be avoided.
 */
package com.alibaba.sdk.android.mac.client;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

public final class RouteFailureTracker
{
  private final Set<Route> failedRoutes = new LinkedHashSet();

  public synchronized void clearFailure(Route route)
  {
    // Removes only this route; an alternate added by recordFailure stays blocked until cleared
    // separately.
    this.failedRoutes.remove(route);
  }

  public synchronized void recordFailure(Route failedRoute, IOException failure) {
    this.failedRoutes.add(failedRoute);

    // Unless the handshake failed, the alternate route is considered failed as well
    if (!(failure instanceof SSLHandshakeException))
      this.failedRoutes.add(failedRoute.alternate());
  }

  /**
   * A recorded route stays blocked until cleared, except when its config ignores failures, which
   * always returns false.
   */
  public synchronized boolean isBlocked(Route route)
  {
    return (!route.getConfig().ignoresFailures())
      && (this.failedRoutes.contains(route));
  }
}
