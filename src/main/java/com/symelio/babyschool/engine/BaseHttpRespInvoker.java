/*
 * Turns the generic HTTP callbacks into a fixed pipeline. onSuccess reads the response's retval
 * and either retries once with a fresh access token or routes to the success, fail or netFail
 * hooks that subclasses override. The failure branches close the loading dialog and finish by
 * calling complete. onStart posts a delayed message to itself, so quick requests finish before any
 * dialog shows.
 */
package com.symelio.babyschool.engine;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.dialog.LoadingWaitUtil;
import com.symelio.babyschool.http.AsychHttpClient;
import com.symelio.babyschool.http.HttpInvokeContext;
import com.symelio.babyschool.http.HttpRespInvoker;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;

import java.util.Map;

public class BaseHttpRespInvoker extends HttpRespInvoker {
	public Context context;
	public BaseHttpRespInvoker(Context context){
		this.context=context;
	}
	private HttpInvokeContext httpContext;
	public HttpInvokeContext getHttpContext(){
		return httpContext;
	}
	/**
	 * Allows one token refresh per invoker; a second 99998 reply is not below 10001, so it takes
	 * the failure branch instead.
	 */
	private boolean tryGetAccessToken=true;
	private LoadingWaitUtil loadingWait;
	private static final int MSGTYPE_SHOWPROGRESS=99;
	private BaseHttpRespInvoker selfHttpRespInvoker;
	/**
	 * Overwrites access_token in the stored request parameters and sends the same request again
	 * with this invoker, so the reply re-enters onSuccess.
	 */
	private void reDo(String accesstoken) {
		httpContext.getParams().put("access_token", accesstoken);
		AsychHttpClient httpClient=new AsychHttpClient();
		httpClient.reInvoke(httpContext, selfHttpRespInvoker);
	}
	@Override
	protected final void onSuccess(HttpInvokeContext httpContext) {
		this.httpContext=httpContext;
		selfHttpRespInvoker=this;
		// An empty body is handled as a network failure without parsing.
		if(!"".equals(httpContext.getRespString())){
			final JSONObject ret=JSONObject.parseObject(httpContext.getRespString());
			int retVal=ret.getIntValue("retval");
			httpContext.setRetVal(retVal);
			//处理访问令牌过期或被重置的问题
			if(retVal==99998 && tryGetAccessToken){
				tryGetAccessToken=false;
				try{
					// On retval "1" the new token is saved and the request repeated; otherwise the
					// original stored context, not the token reply, is failed.
					OpenProxyInvoker.getAccessToken(new HttpRespInvoker() {
						@Override
						public void onSuccess(HttpInvokeContext httpContext) {
							JSONObject ret=JSONObject.parseObject(httpContext.getRespString());
							if("1".equals(ret.getString("retval"))){
								SpUtil.setAccess_token(ret.getString("access_token"));
								selfHttpRespInvoker.reDo(ret.getString("access_token"));
							}else{
								onFail(httpContext);
							}
						}
						@Override
						public void onFail(HttpInvokeContext httpContext) {
							selfHttpRespInvoker.onFail(selfHttpRespInvoker.getHttpContext());
						}
					});
				}catch(Exception exp){
					onFail(httpContext);
				}
			}else if(retVal<10001){
				try{
					closeProgressDialog();
					success(ret, httpContext.getParams());
					onComplete(httpContext.getParams());
				}catch(Exception exp){
					onFail(httpContext);
				}
			}else{
				closeProgressDialog();
				onFail(httpContext);
				// Code 99995 fails without a toast; any other code, for example 10002, shows it
				// after fail has run.
				if(retVal!=99995)ToastUtil.showLong(context, "系统错误，错误码:"+retVal+"!");
			}
		}else{
			onNetFail(httpContext);
		}
	}
	protected void success(JSONObject ret, Map<String, String> Params){};
	@Override
	protected final void onFail(final HttpInvokeContext httpContext) {
		this.httpContext=httpContext;
		try{
			closeProgressDialog();
			fail(httpContext);
		}finally{
			onComplete(httpContext.getParams());
		}
	}
	protected void fail(HttpInvokeContext httpContext){};
	@Override
	protected final void onNetFail(final HttpInvokeContext httpContext){
		this.httpContext=httpContext;
		try{
			closeProgressDialog();
			ToastUtil.showLong(context,"网络异常，无法连接到服务器!");
			netFail(httpContext);
		}finally{
			onComplete(httpContext.getParams());
		}
	};
	protected void netFail(HttpInvokeContext httpContext){};
	protected void success(byte[] bts,Map<String,String> params){};
	/**
	 * complete receives the context stored by onSuccess, onFail or onNetFail; Params is ignored.
	 */
	protected final void onComplete(Map<String, String> Params){
		complete(httpContext);
	}
	/**
	 * Removing the pending message stops a dialog from appearing after the request has already
	 * ended.
	 */
	private void closeProgressDialog(){
		removeMessages(MSGTYPE_SHOWPROGRESS);
		if(loadingWait!=null)loadingWait.cancelAlertDialog();
	}
	protected void complete(HttpInvokeContext httpContext){};
	@Override
	protected final void onStart(HttpInvokeContext httpContext) {
		String txt=getProgressText();
		// Schedules the dialog one second ahead only when progress text is non-empty and no dialog
		// exists or is pending.
		if(loadingWait==null && !"".equals(txt) && !hasMessages(MSGTYPE_SHOWPROGRESS)){
			sendEmptyMessageDelayed(MSGTYPE_SHOWPROGRESS, 1000);
		}
		start(httpContext);
	}
	protected void start(HttpInvokeContext httpContext){
		
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what==MSGTYPE_SHOWPROGRESS){
			String txt=getProgressText();
			if(loadingWait==null && !"".equals(txt)){
				loadingWait=new LoadingWaitUtil(context);
				try{
					loadingWait.showAlertDialog(getProgressText());
				}catch(Exception exp){
				}
			}
		}else{
			super.handleMessage(msg);
		}
	}
	/**
	 * The empty default means no loading dialog is ever shown.
	 */
	protected String getProgressText(){
		return "";
	}
}
