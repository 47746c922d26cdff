/*
 * Wraps a lazily created fastjson JSONObject so subclasses can read and write named fields; reads
 * return null until something is set or parsed, and each parse replaces the whole backing object.
 */
package com.symelio.babyschool.engine;

import com.alibaba.fastjson.JSONObject;

public class BaseEntity {
	private JSONObject entity;
	protected String getString(String name){
		return entity!=null?entity.getString(name):null;
	}
	protected void setString(String name,String value){
		setObject(name,value);
	}
	protected void setObject(String name,Object object){
		if(entity==null)entity=new JSONObject();
		entity.put(name, object);
	}
	protected Object getObject(String name){
		return entity==null?null:entity.get(name);
	}
	public void parse(String json){
		entity=JSONObject.parseObject(json);
	}
	public void parse(JSONObject json){
		entity=json;
	}
	/**
	 * Gives an empty string, not "null", when nothing has been set or parsed.
	 */
	public String toJSONString(){
		return entity!=null?entity.toJSONString():"";
	}
	public JSONObject toJSONObject(){
		return entity;
	}
}
