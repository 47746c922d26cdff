/*
 * Stand-in for Huawei's HMS Agent com.huawei.android.hms.agent.push.handler.GetTokenHandler (HMS SDK 2.x,
 * outside any registry): told the result code of HMSAgent.Push.getToken.
 */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {

	void onResult(int rst);
}
