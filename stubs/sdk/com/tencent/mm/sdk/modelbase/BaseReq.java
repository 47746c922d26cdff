/*
 * Stand-in for the old WeChat SDK's (libammsdk) com.tencent.mm.sdk.modelbase.BaseReq: a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** The command kind (see ConstantsAPI). */
	public abstract int getType();
}
