/*
 * Stand-in for Huawei's HMS Agent com.huawei.android.hms.agent.push.handler.DeleteTokenHandler (HMS SDK
 * 2.x, outside any registry): told the result code of HMSAgent.Push.deleteToken.
 */
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {

	void onResult(int rst);
}
