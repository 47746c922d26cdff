/*
 * Holds one outgoing chat message and converts it to and from a compact JSON form with
 * single-letter keys: f for sender, j for receivers, n for content, q for scratch and mt for type.
 * Only those five fields take part in serialization. The noResp flag and the lazily created
 * attribute map stay local to the object.
 */
package com.symelio.babyschool.engine;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.biz.MsgContent;

import java.util.HashMap;
import java.util.Map;

public class SendingMsg {
	public static final String MSGTYPE_RECORD = "rec";
	private MsgContent msgContent;
	/**
	 * Created on the first addAttr call and never serialized, so attributes are lost in a JSON
	 * round trip.
	 */
	private Map<String,String> attrs = null;//属性
	private String msgType = "";//"rec", 标记消息的类型
	private String sender = "";
	private boolean noResp = false;
	private String receivers = "";//接收人

	private String scratch = "";//透传参数

	public MsgContent getMsgContent() {
		return this.msgContent;
	}

	public void setMsgContent(MsgContent mc) {
		this.msgContent = mc;
	}

	// 用纯文本构造消息内容
	public void setMsgContent(String txtMsg) {
		this.msgContent = new MsgContent();
		this.msgContent.setText(txtMsg);
	}

	public String getReceivers() {
		return this.receivers;
	}

	public void setReceivers(String receviers) {
		this.receivers = receviers;
	}

	public String getScratch() {
		return this.scratch;
	}

	public void setScratch(String scratch) {
		this.scratch = scratch;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * msgContent must be set first, because its toJSONObject result is embedded as a nested object
	 * under n.
	 */
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("f", this.getSender());
		obj.put("j", this.getReceivers());
		obj.put("n",this.getMsgContent().toJSONObject());
		// Scratch and type are written only when they are not empty, so with their "" defaults a
		// message produces just f, j and n.
		if(!"".equals(this.getScratch())) {
			obj.put("q", this.getScratch());
		}
		if (!"".equals(this.getMsgType()))
			obj.put("mt", this.getMsgType());
		return obj.toJSONString();
	}

	/**
	 * Reads n back as its JSON text and parses it into a new MsgContent. Sender and receivers are
	 * always overwritten, becoming null when their keys are missing.
	 */
	public void parseJSONString(String jsonStr) {
		JSONObject obj = JSONObject.parseObject(jsonStr);
		this.setSender(obj.getString("f"));
		MsgContent mc = new MsgContent();
		mc.parse(obj.getString("n"));
		this.setMsgContent(mc);
		// Scratch and type are assigned only when their keys are present, so otherwise the values
		// already held are kept.
		if(obj.containsKey("q")) {
			this.setScratch(obj.getString("q"));
		}
		if (obj.containsKey("mt"))
			this.setMsgType(obj.getString("mt"));
		this.setReceivers(obj.getString("j"));
	}

	public String getMsgType() {
		return this.msgType;
	}

	public boolean isNoResp() {
		return this.noResp;
	}

	public void setNoResp(boolean noResp) {
		this.noResp = noResp;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * Adding a key that already exists replaces its earlier value.
	 */
	public void addAttr(String key,String value) {
		if(attrs == null) {
			attrs = new HashMap<String,String>();
		}
		attrs.put(key,value);
	}

	/**
	 * Returns null both when no attribute was ever added and when the key is absent.
	 */
	public String getAttr(String key) {
		return (attrs == null)?null:attrs.get(key);
	}
}
