/*
 * Stand-in for the old WeChat SDK's (libammsdk) com.tencent.mm.sdk.constants.ConstantsAPI: command kinds.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	int COMMAND_PAY_BY_WX = 5;
}
