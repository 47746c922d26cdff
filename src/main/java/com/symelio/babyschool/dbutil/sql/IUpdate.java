/*
 * Each set overload opens the assignment chain by returning ISetFields.
 */
package com.symelio.babyschool.dbutil.sql;

public interface IUpdate {
	public ISetFields set(String field, String value);
	public ISetFields set(String field, int vlaue);
	public ISetFields set(String field, long vlaue);
}
