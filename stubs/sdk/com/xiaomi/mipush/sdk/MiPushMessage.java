/*
 * Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushMessage (Xiaomi ships the SDK as a jar
 * outside any registry): a pushed message and its content text.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

	private final String content;

	public MiPushMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
