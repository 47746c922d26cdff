/*
 * fields returns IInsert for chaining; value switches to IValues for further values.
 */
package com.symelio.babyschool.dbutil.sql;

public interface IInsert {
	public IValues value(int value);
	public IValues value(String value);
	public IInsert fields(String fields);
}
