/*
 * Handles the Getui push SDK's service callbacks. When a client id arrives, the stored push id is
 * bound as an alias if a user is signed in. The push token is replaced with "gt_" plus the client
 * id only when a token is already stored. Payloads starting with "v2#" reach
 * XHDBizProxy.onPushReceive without that prefix, and any other payload produces a call with an
 * empty string.
 */
package com.symelio.babyschool.biz.push;

import android.content.Context;

import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.SpUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GTIntentServiceImp extends GTIntentService {

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveClientId(Context context, String clientId) {
		if (!"".equals(SpUtil.getUserId())) {
			String id = SpUtil.getPushId();
			if (!"".equals(id) && id != null) {
				PushManager.getInstance().bindAlias(context, id);
			}
		}
		
		String token = SpUtil.getPushToken();
		// An empty or null stored token leaves the token and return code untouched, so the client
		// id is recorded only when a token already exists.
		if (!"".equals(token) && token != null) {
			SpUtil.setPushToken("gt_" + clientId);
			SpUtil.setPushRetCode("GT");
		}
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] data = msg.getPayload();
        String strData = "";
        if (data != null) {
            // The bytes are decoded with the platform default charset.
            strData = new String(data);
        }

        if (strData.startsWith("v2#")) {
            // Dropping three characters removes exactly "v2#", so "v2#abc" is forwarded as "abc".
            strData = strData.substring(3);
            XHDBizProxy.onPushReceive(context, strData);
        } else {
            XHDBizProxy.onPushReceive(context, "");
        }
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
	}

}
