package com.symelio.babyschool.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One request and its answer: method ("post", "get", "postfile", "postfiles", "getfile"), url and
 * params going out; reply text or bytes, retval and the failure coming back.
 */
public class HttpInvokeContext {
	private String method = "";
	private String url = "";
	/**
	 * Never null: GET requests set no params, and a token refresh still puts access_token in.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private String respString = "";
	private byte[] respBytes;
	private int retVal;
	private Exception exception;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getRespString() {
		return respString;
	}

	public void setRespString(String respString) {
		this.respString = respString;
	}

	public void setRespBytes(byte[] respBytes) {
		this.respBytes = respBytes;
	}

	public int getRetVal() {
		return retVal;
	}

	public void setRetVal(int retVal) {
		this.retVal = retVal;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
