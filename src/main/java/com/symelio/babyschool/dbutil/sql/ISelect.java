/*
 * from returns ISelect so it can precede where, which hands off to IAndOr.
 */
package com.symelio.babyschool.dbutil.sql;

public interface ISelect  {
	public IAndOr where(String field, String value);
	public IAndOr where(String conditions);
	public IAndOr where(String field, int value);
	public ISelect from(String from);
}
