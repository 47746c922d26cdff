/*
 * Stand-in for the old WeChat SDK's (libammsdk) com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer to a
 * request, with its error code (0 = OK, -1 = failed, -2 = cancelled by the user).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public String errStr;

	public String transaction;

	/** The command kind (see ConstantsAPI). */
	public abstract int getType();
}
