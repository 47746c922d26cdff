/*
 * Builds a body holding a class id under "i" and a "list" array of per-student records with "si",
 * "lx" and an optional "bjc"; indexed getters read them back.
 */
package com.symelio.babyschool.engine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ClassConfirm extends BaseEntity {
	public ClassConfirm(String classId){
		super();
		setClassId(classId);
	}
	protected void setClassId(String classId){
		setString("i",classId);
	}
	public String getClassId(){
		return getString("i");
	}
	/**
	 * lx starts as "1", becomes "2" when bjInfo is given, or "0" when it is absent and zcjc is
	 * false; bjc "1" is added whenever zcjc is false, e.g. add("s1", null, false) gives lx "0",
	 * bjc "1".
	 */
	public void add(String stuId,BjEntity bjInfo,boolean zcjc){
		JSONObject data=new JSONObject();
		data.put("si", stuId);//学员编号
		data.put("lx", "1");
		if(bjInfo!=null){
			data.put("bj", bjInfo.toJSONObject());
			data.put("lx", "2");
			if(!zcjc)data.put("bjc", "1");
		}else if(!zcjc){
			data.put("lx", "0");
			data.put("bjc", "1");
		}
		JSONArray list=(JSONArray)getObject("list");
		if(list==null){
			list=new JSONArray();
			setObject("list", list);
		}
		list.add(data);
	}
	/**
	 * Same record shape, with lx fixed to "3" and no bj data.
	 */
	public void addSj(String stuId,boolean zcjc){
		JSONObject data=new JSONObject();
		data.put("si", stuId);//学员编号
		data.put("lx", "3");
		if(!zcjc)data.put("bjc", "1");
		JSONArray list=(JSONArray)getObject("list");
		if(list==null){
			list=new JSONArray();
			setObject("list", list);
		}
		list.add(data);		
	}
	public int count(){
		JSONArray list=(JSONArray)getObject("list");
		return list==null?0:list.size();
	}
	protected JSONObject get(int i){
		JSONArray list=(JSONArray)getObject("list");
		// An index at or past the end gives null, which the getters below turn into null or false.
		return (list!=null && i < list.size())?list.getJSONObject(i):null;
	}
	public String getStuId(int i){
		JSONObject data=get(i);
		return data!=null?data.getString("si"):null;
	}
	public String getLx(int i){
		JSONObject data=get(i);
		return data!=null?data.getString("lx"):null;
	}
	public boolean isBjc(int i){
		JSONObject data=get(i);
		return data!=null?"1".equals(data.getString("bjc")):false;
	}
	public BjEntity getBjInfo(int i){
		JSONObject data=get(i);
		if(data!=null){
			JSONObject bj=data.getJSONObject("bj");
			if(bj!=null){
				BjEntity rtn=new BjEntity();
				rtn.parse(bj);
				return rtn;
			}			
		}
		return null;
	}
}
