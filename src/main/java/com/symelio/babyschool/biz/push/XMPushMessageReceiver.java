/*
 * Handles Xiaomi push callbacks. Pass-through and notification-arrived messages share the same
 * handling, forwarding content without its "v2#" prefix or an empty string when the content is
 * null or unprefixed. A successful register result binds the stored push id as an alias when a
 * user is signed in and saves the first command argument as the push token. A failed result saves
 * the result code instead, and other commands are ignored.
 */
package com.symelio.babyschool.biz.push;

import android.content.Context;

import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.SpUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XMPushMessageReceiver extends PushMessageReceiver {
	
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage msg) {
	    String data = msg.getContent();
	    // Null content is tested first, so startsWith is never called on null.
	    if (data == null || !data.startsWith("v2#")) {
	        XHDBizProxy.onPushReceive(context, "");
            return;
        }
        data = data.substring(3);
        XHDBizProxy.onPushReceive(context, data);
	}
	
	@Override
    public void onNotificationMessageArrived(Context context, MiPushMessage msg) {
	    String data = msg.getContent();
	    if (data == null || !data.startsWith("v2#")) {
            XHDBizProxy.onPushReceive(context, "");
            return;
        }
        data = data.substring(3);
        XHDBizProxy.onPushReceive(context, data);
    }
	
	@Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage msg) {
        String token = null;
        String command = msg.getCommand();
        
        if ("register".equals(command)) {
            long rstCode = msg.getResultCode();
            if (rstCode == 0) { // 注册成功
                if (!"".equals(SpUtil.getUserId())) {
                    String id = SpUtil.getPushId();
                    if (!"".equals(id) && id != null) {
                        MiPushClient.setAlias(context, id, null);
                    }
                }
                
                List<String> argList = msg.getCommandArguments();
                if (argList != null && argList.size() > 0) {
                    token = argList.get(0);
                }
                
                // When the argument list is null or empty, the stored token is overwritten with
                // null.
                SpUtil.setPushToken(token);
            } else {
                // The long result code is saved as its decimal string through string
                // concatenation.
                SpUtil.setPushRetCode(rstCode + "");
            }
        }
    }
    
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage msg) {
        
    }

}
