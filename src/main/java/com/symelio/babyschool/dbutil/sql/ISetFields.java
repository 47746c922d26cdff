/*
 * andSet returns ISetFields to add assignments; where ends them and continues with IAndOr
 * conditions.
 */
package com.symelio.babyschool.dbutil.sql;

public interface ISetFields {

	public IAndOr where(String field, String value);
	public IAndOr where(String field, int value);
	public ISetFields andSet(String field, String value);
	public ISetFields andSet(String field, int value);
}
