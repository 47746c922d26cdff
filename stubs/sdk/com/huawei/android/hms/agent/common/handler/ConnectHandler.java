/*
 * Stand-in for Huawei's HMS Agent com.huawei.android.hms.agent.common.handler.ConnectHandler (HMS SDK 2.x,
 * outside any registry): told the result code of HMSAgent.connect.
 */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

	void onConnect(int rst);
}
