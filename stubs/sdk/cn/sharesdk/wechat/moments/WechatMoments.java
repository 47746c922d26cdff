/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (MobTech's ShareSDK, served only from
 * MobTech's own repository): sharing to WeChat Moments (朋友圈).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
