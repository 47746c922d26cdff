/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (MobTech's ShareSDK, served only from MobTech's own
 * repository): the entry point that hands out share platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** Nothing to set up: no share service is reachable from here (platform keys would be read here). */
	public static void initSDK(Context context) {
	}

	/** The platform of that name, or null for a name this build does not carry. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		}
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}
}
