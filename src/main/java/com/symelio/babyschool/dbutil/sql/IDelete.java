/*
 * Every where overload returns IAndOr, so a delete continues with and/or conditions.
 */
package com.symelio.babyschool.dbutil.sql;

public interface IDelete {
	public IAndOr where(String field, String value);
	public IAndOr where(String condition);
	public IAndOr where(String field, long value);
	public IAndOr where(String field, int value);
}
