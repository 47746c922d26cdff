/*
 * Static HTTP helpers in two forms. The synchronous methods each build their own client, run one
 * request, return the body on success and shut the client's connection manager down in a finally
 * block, with exceptions passing to the caller. The overloads that take an HttpRespInvoker return
 * at once: they create an AsychHttpClient, which later calls back into the synchronous methods and
 * reports through the invoker. Responses are decoded as UTF-8.
 */
package com.symelio.babyschool.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	/**
	 * A new client is built for every request and discarded by the shutdown in each caller's
	 * finally block, so no connection is reused. The connect timeout is 1000 ms and the read
	 * timeout is 60000 ms.
	 */
	private static HttpClient getInstance() throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				1000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				60000);
		
		return httpClient;
	}

	private static final String HTTP_CHARSET="UTF-8";

	/**
	 * 发起POST异步请求
	 * 
	 * @param url   异步请求的URL
	 * @param params    异步请求的参数
	 * @param invoker   异步请求的回调对象，用来更新显示
	 */
	public static void post(String url, Map<String, String> params,
			HttpRespInvoker invoker) throws Exception {
		// The result reaches the invoker through its messages, not through a return value.
		AsychHttpClient httpClient = new AsychHttpClient();
		httpClient.post(url, params, invoker);
	}

	/**
	 * 向url发送post请求，获得返回值
	 * 
	 * @param url
	 *            返回请求页面完整url
	 * @param params
	 *            请求参数
	 * @return 请求返回值
	 * @throws Exception
	 */
	public static String post(String url, Map<String, String> params)
			throws Exception {
		HttpPost hp=new HttpPost(url);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Every map entry becomes one form field, in map iteration order. A null params map throws
		// NullPointerException here, before any request is sent.
		for (Iterator<String> item=params.keySet().iterator();item.hasNext();){
			String key=item.next();
			formparams.add(new BasicNameValuePair(key, params.get(key)));
		}
		UrlEncodedFormEntity entity=
				new UrlEncodedFormEntity(formparams, HTTP_CHARSET);
		hp.setEntity(entity);
		HttpClient hc=getInstance();
		try {
		HttpResponse resp = hc.execute(hp);

		// Any status other than 200, including other 2xx codes, yields null, which AsychHttpClient
		// treats as a failed attempt.
		if(resp.getStatusLine().getStatusCode()==200){
			return EntityUtils.toString(resp.getEntity(), HTTP_CHARSET);
		}
		else
		{
			return null;
		}
		} finally {
			// The return expression is evaluated before the finally block runs, so the body is
			// fully read before shutdown. Shutdown also runs when execute throws.
			hc.getConnectionManager().shutdown();
		}
	}

	/**
	 * 同步上传文件，文件路径取自参数 "file".
	 * 
	 * @param url    
	 * @param params    
	 */
	public static String postFile(String url, Map<String, String> params)
			throws Exception {
		MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

		// The "file" param must hold a local path, and a null value makes new File throw
		// NullPointerException.
		FileBody bin = new FileBody(new File(params.get("file")));
		reqEntity.addPart("file" , bin);
		// The loop does not skip any key, so "file" is also sent as a text part carrying the path
		// string.
		for (Iterator<String> item=params.keySet().iterator();item.hasNext();){
		     String key=item.next();
		     // Text parts here use text/plain with an explicit UTF-8 charset, as postFiles does.
		     StringBody comment= new StringBody(params.get(key),
		             ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), Charset.forName(HTTP_CHARSET)));
			 reqEntity.addPart(key, comment);
		  }
		
		HttpPost hp=new HttpPost(url);
		hp.setEntity(reqEntity.build());
		HttpClient hc=getInstance();
		try {
		HttpResponse resp = hc.execute(hp);

		if(resp.getStatusLine().getStatusCode()==200){
			return EntityUtils.toString(resp.getEntity(), HTTP_CHARSET);
		}
		else
		{
			return null;
		}
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 同步上传多个文件，文件路径取自参数 "filelist"，以逗号分隔.
	 * 
	 * @param url    
	 * @param params    
	 */
	public static String postFiles(String url, Map<String, String> params)
			throws Exception {
		MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();

		// The "filelist" value is split on commas without trimming. For example, "a.jpg,b.jpg"
		// becomes parts file0 and file1, while "a.jpg, b.jpg" gives a second path that starts with
		// a space. A missing filelist throws NullPointerException.
		String[] files = params.get("filelist").split(",");
		for (int i=0; i<files.length;i++){

			FileBody bin = new FileBody(new File(files[i]));
			reqEntity.addPart("file" + i, bin);
		}
		// As in postFile, every param, filelist included, is also added as a text part, but here
		// StringBody is built from the charset alone.
		for (Iterator<String> item=params.keySet().iterator();item.hasNext();){
		     String key=item.next();
		     StringBody comment= new StringBody(params.get(key), Charset.forName(HTTP_CHARSET));
			 reqEntity.addPart(key, comment);
		}
		
		HttpPost hp=new HttpPost(url);
		hp.setEntity(reqEntity.build());
		HttpClient hc=getInstance();
		try {
		HttpResponse resp = hc.execute(hp);

		if(resp.getStatusLine().getStatusCode()==200){
			return EntityUtils.toString(resp.getEntity(), HTTP_CHARSET);
		}
		else
		{
			return null;
		}
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 发起上传文件异步请求.
	 * 
	 * @param url    
	 * @param params    
	 * @param invoker   
	 */
	public static void postFile(String url, Map<String, String> params,
			HttpRespInvoker invoker) throws Exception {
		// This uses the method tag "postfile", which run2 routes to the synchronous postFile.
		AsychHttpClient httpClient = new AsychHttpClient();
		httpClient.postFile(url, params, invoker);
	}

	/**
	 * 向url发送get请求，获得返回值
	 * 
	 * @param url
	 *            返回请求页面完整url
	 * @return 请求返回值
	 * @throws Exception
	 */
	public static String get(String url) throws Exception {
		// The same 200-or-null rule as post applies here.
		HttpGet hg=new HttpGet(url);
		HttpClient hc=getInstance();
		try {
		HttpResponse resp=hc.execute(hg);
		if(resp.getStatusLine().getStatusCode()==200){
			return EntityUtils.toString(resp.getEntity(), HTTP_CHARSET);
		}
		else
		{
			return null;
		}
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}

	/**
	 * 发起GET异步请求
	 * 
	 * @param url
	 * @param invoker
	 */
	public static void get(String url, HttpRespInvoker invoker) throws Exception {
		AsychHttpClient httpClient = new AsychHttpClient();
		httpClient.get(url, invoker);
	}

	/**
	 * 获得url的内容，适用于下载图片或按字节存储文件，无编码转换
	 * 
	 * @param url
	 * @return 内容字节，404时为null
	 * @throws Exception
	 */
	public static byte[] getBinary(String url) throws Exception {
		HttpGet hg=new HttpGet(url);
		HttpClient hc=getInstance();
		try {
		HttpResponse resp=hc.execute(hg);
		// Only a 404 maps to null. Any other status, such as 500, returns its body bytes, so
		// callers cannot tell an error page from content.
		if (resp.getStatusLine().getStatusCode()==404){
			return null;
		}
		HttpEntity he=resp.getEntity();

		// The bytes are returned raw, with no charset decoding.
		byte[] bs=EntityUtils.toByteArray(he);
		return bs;
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}

	/**
	 * 发起GETFile异步请求
	 * 
	 * @param url
	 * @param invoker
	 */
	public static void getBinary(String url, HttpRespInvoker invoker)
			throws Exception {
		// This uses the method tag "getfile", which run2 routes back to the synchronous getBinary.
		AsychHttpClient httpClient = new AsychHttpClient();
		httpClient.getFile(url, invoker);
	}

}
