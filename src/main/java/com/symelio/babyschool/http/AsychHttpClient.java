/*
 * Runs one HTTP request in the background and reports it through an HttpRespInvoker Handler. Each
 * request method builds an HttpInvokeContext tagged with a method string ("post", "get",
 * "postfile", "postfiles" or "getfile") and then calls startInvoke. startInvoke queues a START
 * message and passes this Runnable to Tools.asychInvoke. run calls run2 up to TRY_TIMES times, and
 * run2 picks the synchronous HttpClientUtil call that matches the tag. The first non-null result
 * is sent as SUCCESS; if no attempt produces one, failNetting sends FAIL_NET. Both fields are
 * shared by all of these methods and replaced on every request, so one instance tracks only its
 * latest request.
 */
package com.symelio.babyschool.http;

import android.os.Message;

import com.symelio.babyschool.util.Tools;

import java.util.Map;

/**
 * 异步网络请求的基础类，包装了网络请求的基本和回调方法。
 * 
 */
public class AsychHttpClient implements Runnable {
	/**
	 * This caps the attempts in run. A request that never succeeds costs three tries plus about
	 * 300 ms of pauses before the net-failure message is sent.
	 */
	public static final int TRY_TIMES=3;
	
	private HttpRespInvoker invoker;
	private HttpInvokeContext httpContext;
	
	

	/**
	 * This reuses an existing context, keeping its method, URL and params. A response or exception
	 * already stored on it stays until run2 or failNetting overwrites it.
	 */
	public void reInvoke(HttpInvokeContext httpContext, HttpRespInvoker invoker) {
		this.httpContext=httpContext;
		this.invoker=invoker;
		startInvoke();
	}
	
	/**
	 * 发起POST异步请求
	 * 
	 * @param url   异步请求的URL
	 * @param params    异步请求的参数
	 * @param ivk   异步请求的回调对象，用来更新显示
	 */
	public void post(String url, Map<String, String> params, HttpRespInvoker ivk) {
		// A fresh context is created for each call, so response data from an earlier request on
		// this instance is not carried over.
		this.httpContext=new HttpInvokeContext();
		this.httpContext.setMethod("post");
		this.httpContext.setUrl(url);
		this.httpContext.setParams(params);
		this.invoker=ivk;
		startInvoke();
	}
	
	/**
	 * 发起上传文件异步请求.
	 * 
	 * @param url    
	 * @param params    
	 * @param ivk   
	 */
	public void postFile(String url, Map<String, String> params, HttpRespInvoker ivk) {
		this.httpContext=new HttpInvokeContext();
		this.httpContext.setMethod("postfile");
		this.httpContext.setUrl(url);
		this.httpContext.setParams(params);
		this.invoker=ivk;
		startInvoke();
	}
	
	/**
	 * 发起上传多个文件异步请求.
	 * 
	 * @param url    
	 * @param params    
	 * @param ivk   
	 */
	public void postFiles(String url, Map<String, String> params, HttpRespInvoker ivk) {
		this.httpContext=new HttpInvokeContext();
		this.httpContext.setMethod("postfiles");
		this.httpContext.setUrl(url);
		this.httpContext.setParams(params);
		this.invoker=ivk;
		startInvoke();
	}
	

	/**
	 * 发起GET异步请求
	 * 
	 * @param url
	 * @param ivk
	 */
	public void get(String url, HttpRespInvoker ivk) {
		// No params are set, because run2's get branch reads only the URL.
		this.httpContext=new HttpInvokeContext();
		this.httpContext.setMethod("get");
		this.httpContext.setUrl(url);
		this.invoker=ivk;
		startInvoke();
	}
	
	/**
	 * 下载文件异步请求.
	 * 
	 * @param url    
	 * @param ivk
	 */
	public void getFile(String url, HttpRespInvoker ivk) {
		this.httpContext=new HttpInvokeContext();
		this.httpContext.setMethod("getfile");
		this.httpContext.setUrl(url);
		this.invoker=ivk;
		startInvoke();
	}
	

	/**
	 * 发起请求
	 */
	protected void startInvoke() {// 发送开始
		// START is queued before the work is handed off, so onStart is queued ahead of the success
		// or failure message for this request.
		Message msg=invoker.obtainMessage(HttpRespInvoker.MSGTYPE_START,httpContext);
		invoker.sendMessage(msg);
		
		Tools.asychInvoke(this);
	}

	/**
	 * 发起尝试。
	 */
	public void run() {
		// run2 returns null when the helper gives no result, or when the method string matches no
		// branch. That case and any exception both count as one failed attempt, followed by a 100
		// ms pause.
		boolean isSuccess=false;
		for (int i=0;i<TRY_TIMES;i++){
			try{
				Message msg=run2();
				if (msg!=null){
					invoker.sendMessage(msg);
					isSuccess=true;
					break;
				}
				else{
					Thread.sleep(100);
				}
			}
			catch (Exception e){
				// An interrupt during the pause is swallowed, and the loop goes on to the next
				// attempt.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					
				}
			}
		}
		if(!isSuccess){
			failNetting();
		}
	}
	
	/**
	 * This stores a generic exception on the shared context before sending FAIL_NET, so onNetFail
	 * can read it. The exceptions thrown by the attempts themselves are not kept.
	 */
	protected void failNetting(){
		httpContext.setException(new Exception("NetWork Unavaibled"));
		Message msg=invoker.obtainMessage(HttpRespInvoker.MSGTYPE_FAIL_NET,
				httpContext);
		invoker.sendMessage(msg);
	}

	/**
	 * 发起尝试。
	 */
	protected Message run2() throws Exception {
		// Each branch stores the result on the context and wraps the context in a SUCCESS message
		// without sending it; run does the sending.
		String ret="";
		if ("post".equals(httpContext.getMethod())){
			ret=HttpClientUtil
					.post(httpContext.getUrl(), httpContext.getParams());
			if(ret!=null){
				httpContext.setRespString(ret);
				return invoker.obtainMessage(HttpRespInvoker.MSGTYPE_SUCCESS,
						httpContext);
			}
		}
		else if ("get".equals(httpContext.getMethod())){
			ret=HttpClientUtil.get(httpContext.getUrl());
			if(ret!=null){
				httpContext.setRespString(ret);
				return invoker.obtainMessage(HttpRespInvoker.MSGTYPE_SUCCESS,
						httpContext);
			}
		}
		else if ("postfile".equals(httpContext.getMethod())){
			ret=HttpClientUtil.postFile(httpContext.getUrl(), httpContext.getParams());
			if(ret!=null){
				httpContext.setRespString(ret);
				return invoker.obtainMessage(HttpRespInvoker.MSGTYPE_SUCCESS,
						httpContext);
			}
		}
		else if ("postfiles".equals(httpContext.getMethod())){
			ret=HttpClientUtil.postFiles(httpContext.getUrl(), httpContext.getParams());
			if(ret!=null){
				httpContext.setRespString(ret);
				return invoker.obtainMessage(HttpRespInvoker.MSGTYPE_SUCCESS,
						httpContext);
			}
		}
		else if ("getfile".equals(httpContext.getMethod())){
			// Downloads fill respBytes instead of respString. getBinary returns null only on 404,
			// so a 500 body still counts as success here.
			byte[] bts=HttpClientUtil.getBinary(httpContext.getUrl());
			if(bts!=null){
				httpContext.setRespBytes(bts);
				return invoker.obtainMessage(HttpRespInvoker.MSGTYPE_SUCCESS,
						httpContext);
			}
		}
		// This is reached for an unmatched method string or a null result.
		return null;
	}
}
