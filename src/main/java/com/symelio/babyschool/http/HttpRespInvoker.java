/*
 * Android Handler base that routes each request message, by its what code, to one of four hooks
 * that do nothing by default. Subclasses override the hooks they need. Every message carries the
 * HttpInvokeContext in obj, and because the class is a Handler, the hooks run on the Looper thread
 * it is bound to.
 */
package com.symelio.babyschool.http;

import android.os.Handler;
import android.os.Message;

/**
 * 网络请求的响应更新显示回调类的基本类实现，用来接收线程发过来的请求。
 * 
 */
public class HttpRespInvoker extends Handler {
    public static final int MSGTYPE_START=1;
    public static final int MSGTYPE_SUCCESS=2;
    /**
     * The codes are not consecutive: 3 has no case, so a message with what 3 is ignored.
     */
    public static final int MSGTYPE_FAIL=4;
    
    public static final int MSGTYPE_FAIL_NET=5;

    /**
     * 处理收到的消息，并根据不同的消息类型来调用不同的消息处理函数。
     */
    @Override
    public void handleMessage(Message msg) {
        // A what value with no matching case is dropped without any callback.
        switch (msg.what) {
        case MSGTYPE_START: {
            // If onStart throws, the exception is caught and onFail is called with the same
            // context. An exception thrown by onFail itself is not caught.
            HttpInvokeContext httpContext = (HttpInvokeContext) msg.obj;
            try {
                onStart(httpContext);
            } catch (Exception e) {
               onFail(httpContext);
            }
        }
            break;
        case MSGTYPE_SUCCESS: {
            // Any exception thrown in a subclass's onSuccess becomes an onFail call, so it does
            // not escape handleMessage.
            HttpInvokeContext httpContext = (HttpInvokeContext) msg.obj;
            try {
                onSuccess(httpContext);
            } catch (Exception e) {
                onFail(httpContext);
            }
        }
            break;
        case MSGTYPE_FAIL: {
            HttpInvokeContext httpContext = (HttpInvokeContext) msg.obj;
            onFail(httpContext);
            }
            break;
            
        case MSGTYPE_FAIL_NET: {
            // Network failures go to onNetFail, not onFail, so a subclass that overrides only
            // onFail never sees them.
            HttpInvokeContext httpContext = (HttpInvokeContext) msg.obj;
            onNetFail(httpContext);
            }
            break;
            
        }
        
    }

    /**
     * 开始发送请求的处理函数。
     * 
     * @param httpContext
     *            请求上下文
     */
    protected void onStart(HttpInvokeContext httpContext) {
    }

    /**
     * 请求成功后的处理函数。
     * 
     * @param httpContext
     *            请求上下文，含返回内容
     */
    protected void onSuccess(HttpInvokeContext httpContext) {
    }

    /**
     * 请求失败的处理函数。
     * 
     * @param httpContext
     *            请求上下文
     */
    protected void onFail(HttpInvokeContext httpContext) {
    }
    
    /**
     * 请求接口失败的处理函数。
     * 
     * @param httpContext
     *            请求上下文，含失败的异常对象
     */
    protected void onNetFail(HttpInvokeContext httpContext) {
    }
}
