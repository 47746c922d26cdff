/*
 * Each andValue returns IValues, so values can be appended one after another.
 */
package com.symelio.babyschool.dbutil.sql;

public interface IValues {

	public IValues andValue(String value);
	public IValues andValue(int value);
}
