/*
 * Chained condition contract: each and/or overload returns IAndOr so further conditions can
 * follow, while orderBy and groupBy return void and end the chain.
 */
package com.symelio.babyschool.dbutil.sql;

public interface IAndOr {

	public IAndOr and(String field, String value);
	public IAndOr and(String condition);
	public IAndOr and(String field, long value);
	public IAndOr and(String field, int value);
	public IAndOr andLike(String field, String value);
	public IAndOr or(String field, String value);
	public IAndOr or(String field, long value);
	public IAndOr or(String field, int value);
	public void orderBy(String fields);
	public void groupBy(String fields);
	public IAndOr or(String condition);
	
	
}
