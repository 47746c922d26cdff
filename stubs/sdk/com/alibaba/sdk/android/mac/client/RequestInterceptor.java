/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * An interceptor that can be added to (and removed from) a RequestPipeline. Nothing in this copy of the
 * library runs a pipeline, so the type carries no callbacks.
 */
package com.alibaba.sdk.android.mac.client;

public interface RequestInterceptor {
}
