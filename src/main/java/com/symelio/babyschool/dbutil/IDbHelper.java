/*
 * Declares the SQL operations callers use: raw execution, queries returning row lists,
 * single-value selects, and explicit transaction begin, commit and rollback.
 */
package com.symelio.babyschool.dbutil;

public interface IDbHelper {
	public void close();

	public int execute(String sql);

	public VOList query(String sql);
	public VOList query(String sql,int maxRow);

	public CommonVO querySingle(String sql);

	public String selectString(String sql);

	public int selectInteger(String sql);

	public void beginTran();

	public void commitTran();

	public void rollbackTran();
}
