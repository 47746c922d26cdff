/*
 * Receives Huawei push callbacks. Message bytes are decoded as UTF-8 and handed to
 * XHDBizProxy.onPushReceive, with the "v2#" prefix removed or as an empty string when the prefix
 * is absent. New tokens are passed to HWPushProxy.handleToken.
 */
package com.symelio.babyschool.biz.push;

import android.content.Context;
import android.os.Bundle;

import com.symelio.babyschool.biz.XHDBizProxy;
import com.huawei.hms.support.api.push.PushReceiver;

public class HWPushReceiver extends PushReceiver {
    
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        String data = "";
        if (msg != null) {
            try {
                // A decoding failure leaves data empty, so the message is treated as lacking the
                // prefix.
                data = new String(msg, "UTF-8");
            } catch (Exception ee) {

            }
        }

        if (data.startsWith("v2#")) {
            data = data.substring(3);
            XHDBizProxy.onPushReceive(context, data);
        } else {
            XHDBizProxy.onPushReceive(context, "");
        }
        // True is returned whether or not the payload had the prefix.
        return true;
    }
    
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        HWPushProxy.handleToken(context, token);
    }

}
