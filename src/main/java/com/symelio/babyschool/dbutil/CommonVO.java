/*
 * Holds one row as a map from lower-cased column name to string value, with int and long read by
 * parsing that string and an optional nested VOList of child rows.
 */
package com.symelio.babyschool.dbutil;

import java.util.HashMap;
import java.util.Map;

public class CommonVO {

	private Map<String, String> kvs = new HashMap<String, String>();	
	private VOList subData;
	public String getString(String key)
	{
		// Keys are lower-cased both when stored and when read, so "CHILDID" and "childid" reach
		// the same entry.
		return kvs.get(key.toLowerCase());
	}
	
	public void setString(String key,String value)
	{
		kvs.put(key.toLowerCase(), value);
	}

	public void setInt(String key,int value)
	{
		setString(key,""+value);
	}

	public void setLong(String key,long value)
	{
		setString(key,""+value);
	}
	
	public int getInt(String key)
	{
		// A missing key gives a null string here, which Integer.parseInt rejects with a
		// NumberFormatException.
		return Integer.parseInt(getString(key));
	}
	
	public long getLong(String key)
	{
		return Long.parseLong(getString(key));
	}
	
	public void setSubData(VOList lst)
	{
		subData = lst;
	}
	public VOList getSubData()
	{
		return subData;
	}
}
