/*
 * Wraps Huawei HMS push registration. reg initialises HMSAgent, connects and requests a token. The
 * token itself arrives later through HWPushReceiver.onToken, which calls handleToken to report it
 * to the server. The raw token is stored only after the server accepts it, and unReg asks HMS to
 * delete that stored token.
 */
package com.symelio.babyschool.biz.push;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.biz.JxBaseHttpRespInvoker;
import com.symelio.babyschool.engine.OpenProxyInvoker;
import com.symelio.babyschool.util.SpUtil;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

import java.util.Map;

public class HWPushProxy {
    
    protected static String getPriorToken() {
        return SpUtil.getHwPushToken();
    }
    
    /**
     * Registration is skipped when the user id is empty. The connect and getToken result codes are
     * ignored, since the token is delivered asynchronously to the receiver.
     */
    public void reg(Activity activity) {
        String uid = SpUtil.getUserId();
        if ("".equals(uid)) {
            return;
        }
        HMSAgent.init(BaseApplication.mInstance);
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                HMSAgent.Push.getToken(new GetTokenHandler() {
                    @Override
                    public void onResult(int rst) {
                    }
                });
            }
        });
    }
    
    public static void unReg(Context context) {
        HMSAgent.Push.deleteToken(getPriorToken(), new DeleteTokenHandler() {
            @Override
            public void onResult(int rst) {
            }
        });
    }
    
    public static void handleToken(Context context, String token) {
        if (token != null) {
            final String hwToken = token;
            OpenProxyInvoker op = new OpenProxyInvoker();
            // With brand "B", model "M", SDK 29 and token "t" this yields "hw#B#M29#t"; the model
            // and SDK level are joined with no separator.
            String newToken = "hw#" + Build.BRAND + "#" + Build.MODEL + Build.VERSION.SDK_INT + "#" + token;
            try {
                op.setPhoneType(newToken, new JxBaseHttpRespInvoker(context) {
                    @Override
                    protected void success(JSONObject ret, Map<String, String> params) {
                        // Saving only in the success callback means getPriorToken returns the last
                        // token the server accepted. An exception from setPhoneType is swallowed
                        // and leaves the stored token unchanged.
                        SpUtil.setHwPushToken(hwToken);
                    }
                });
            } catch (Exception e) {
                
            }
            
        }
    }

}
