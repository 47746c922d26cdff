/*
 * Stand-in for a class of Alibaba's MAC (mobile acceleration) library that the partial copy in src/main/java lacks.
 * A listener that can be added to a RequestPipeline. Nothing in this copy of the library runs a pipeline,
 * so the type carries no callbacks.
 */
package com.alibaba.sdk.android.mac.client;

public interface RequestListener {
}
