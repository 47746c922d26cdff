/*
 * Broadcast-based Getui receiver that dispatches on the integer "action" extra and follows the
 * same alias and token rules as GTIntentServiceImp. Unlike that service, a pass-through payload
 * without the "v2#" prefix is dropped here instead of being forwarded as an empty string.
 */
package com.symelio.babyschool.biz.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.SpUtil;
import com.igexin.sdk.PushManager;

public class GeTuiPushReceiverImp extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Bundle.getInt returns 0 when "action" is absent, which falls to the default branch and
		// does nothing.
		switch (bundle.getInt("action")) {
		case 10001: // 透传消息
			byte[] data = bundle.getByteArray("payload");
			String strData = "";
			if (data != null) {
			    strData = new String(data);
			}
			
			if (strData.startsWith("v2#")) {
                strData = strData.substring(3);
                XHDBizProxy.onPushReceive(context, strData);
            }
			break;
		case 10002: // 获得clientid

			if (!"".equals(SpUtil.getUserId())) {
				String id = SpUtil.getPushId();
				if (!"".equals(id) && id != null) {
					PushManager.getInstance().bindAlias(context, id);
				}
			}

			String token = SpUtil.getPushToken();
			if (!"".equals(token) && token != null) {
				// The client id is read from the "clientid" extra, and the token becomes "gt_"
				// followed by that value.
				String cid = bundle.getString("clientid");
				SpUtil.setPushToken("gt_" + cid);
				SpUtil.setPushRetCode("GT");
			}
			break;
		default:
			break;
		}
	}

}
