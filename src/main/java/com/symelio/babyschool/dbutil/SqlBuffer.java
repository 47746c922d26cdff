/*
 * Builds SQL text step by step in one StringBuffer through chained calls, each returning the same
 * object typed as the interface for the clauses allowed next. The starting calls select, insert,
 * update and delete clear the buffer first, while all others append, so one instance can build
 * many statements in turn. String values are escaped and single-quoted on the way in, and toSql
 * gives the finished text to pass to DbHelper.
 */
package com.symelio.babyschool.dbutil;

import com.symelio.babyschool.dbutil.sql.IAndOr;
import com.symelio.babyschool.dbutil.sql.IDelete;
import com.symelio.babyschool.dbutil.sql.IInsert;
import com.symelio.babyschool.dbutil.sql.ISelect;
import com.symelio.babyschool.dbutil.sql.ISetFields;
import com.symelio.babyschool.dbutil.sql.IUpdate;
import com.symelio.babyschool.dbutil.sql.IValues;

public class SqlBuffer implements IDelete, IAndOr, IUpdate, ISetFields,
		ISelect, IInsert, IValues {
	private StringBuffer sql;

	public SqlBuffer() {
		sql = new StringBuffer();
	}

	public void orderBy(String orderBy) {
		this.add(" order by ");
		this.add(orderBy);
	}
	/**
	 * 分组
	 */
	public void groupBy(String groupBy) {
		this.add(" group by ");
		this.add(groupBy);
	}

	/**
	 * Removes the closing parenthesis written by value, then appends a comma, the next value and a
	 * new parenthesis: insert("T").fields("A,B").value("x").andValue(2) gives "insert into T(A,B)
	 * values('x',2)".
	 */
	public IValues andValue(String value) {
		sql.delete(sql.length() - 1, sql.length());
		dh();
		addParam(value);
		add(")");
		return this;
	}

	public IValues andValue(int value) {
		sql.delete(sql.length() - 1, sql.length());
		dh();
		addParam(value);
		add(")");
		return this;
	}

	public IInsert fields(String fields) {
		add("(");
		add(fields);
		add(")");
		return this;
	}

	public IValues value(String value) {
		add(" values(");
		addParam(value);
		add(")");
		return this;
	}

	public IValues value(int value) {
		add(" values(");
		addParam(value);
		add(")");
		return this;
	}

	@Override
	public ISelect from(String tableName) {
		this.add(" from " + tableName);
		return this;
	}

	public IDelete delete(String tableName) {
		this.clear();
		this.add("delete from " + tableName);
		return this;
	}

	public IUpdate update(String tableName) {
		this.clear();
		this.add("update " + tableName);
		return this;
	}

	public ISelect select(String fields) {
		this.clear();
		this.add("select " + fields);
		return this;
	}

	public IInsert insert(String tableName) {
		this.clear();
		this.add("insert into " + tableName);
		return this;
	}

	/**
	 * Starts the assignment list; further columns go through andSet, since a second set call
	 * writes the set keyword again.
	 */
	public ISetFields set(String field, String value) {
		this.add(" set ");
		this.add(field, value);
		return this;
	}

	public ISetFields set(String field, int value) {
		this.add(" set ");
		this.add(field, value);
		return this;
	}

	public ISetFields set(String field, long value) {
		this.add(" set ");
		this.add(field, value);
		return this;
	}

	public ISetFields andSet(String field, String value) {
		this.dh();
		this.add(field, value);
		return this;
	}

	public ISetFields andSet(String field, int value) {
		this.dh();
		this.add(field, value);
		return this;
	}

	public IAndOr and(String fieldName, String paramValue) {
		this.add(" and ");
		this.add(fieldName, paramValue);
		return this;
	}
	/**
	 * The search text is escaped like a string value and wrapped in percent signs to match
	 * anywhere in the field.
	 */
	public IAndOr andLike(String fieldName, String likeValue) {
		this.add(" and ");
		this.add(fieldName);
		this.add(" like '%"+replaceSpecialChar(likeValue)+"%'");
		return this;
	}

	public IAndOr and(String fieldName, int paramValue) {
		this.add(" and ");
		this.add(fieldName, paramValue);
		return this;
	}
	
	public IAndOr and(String fieldName, long paramValue) {
		this.add(" and ");
		this.add(fieldName, paramValue);
		return this;
	}

	public IAndOr or(String fieldName, String paramValue) {
		this.add(" or ");
		this.add(fieldName, paramValue);
		return this;
	}

	public IAndOr or(String fieldName, int paramValue) {
		this.add(" or ");
		this.add(fieldName, paramValue);
		return this;
	}

	/**
	 * @param fieldName
	 *            字段名
	 * @param paramValue
	 *            字段的值
	 */
	public IAndOr or(String fieldName, long paramValue) {
		this.add(" or ");
		this.add(fieldName, paramValue);
		return this;
	}

	/**
	 * 追加括号包裹的 or 子条件
	 */
	public IAndOr or(String subWhere) {
		this.add(" or (");
		this.add(subWhere);
		this.add(") ");
		return this;
	}

	/**
	 * Wraps a raw condition in parentheses; subWhere is appended as given, with no escaping.
	 */
	public IAndOr and(String subWhere) {
		this.add(" and (");
		this.add(subWhere);
		this.add(") ");
		return this;
	}

	public IAndOr where(String fieldName, String paramValue) {
		this.add(" where ");
		this.add(fieldName, paramValue);
		return this;
	}

	public IAndOr where(String fieldName, int paramValue) {
		this.add(" where ");
		this.add(fieldName, paramValue);
		return this;
	}
	
	public IAndOr where(String fieldName, long paramValue) {
		this.add(" where ");
		this.add(fieldName, paramValue);
		return this;
	}

	public IAndOr where(String subWhere) {
		this.add(" where (");
		this.add(subWhere);
		this.add(")");
		return this;
	}

	/**
	 * Starts a buffer holding arbitrary SQL text that the chained methods then extend.
	 */
	public static SqlBuffer build(String partSql) {
		SqlBuffer sb = new SqlBuffer();
		sb.add(partSql);
		return sb;
	}

	public static SqlBuffer build() {
		SqlBuffer sb = new SqlBuffer();
		return sb;
	}

	public SqlBuffer add(String partSql) {
		sql.append(partSql);
		return this;
	}

	public SqlBuffer space() {
		sql.append(" ");
		return this;
	}

	public SqlBuffer dh() {
		sql.append(",");
		return this;
	}

	/**
	 * Writes name=value, with the value passed through filterStrValue so a string is quoted while
	 * a "p:" value is written bare.
	 */
	public SqlBuffer add(String paramName, String paramValue) {
		sql.append(paramName);
		sql.append("=");
		sql.append(this.filterStrValue(paramValue));
		return this;
	}
	
	public SqlBuffer addParam(String paramValue) {
		sql.append(this.filterStrValue(paramValue));
		return this;
	}

	public SqlBuffer add(String paramName, int paramValue) {
		sql.append(paramName);
		sql.append("=");
		sql.append(paramValue);
		return this;
	}
	
	public SqlBuffer add(String paramName, long paramValue) {
		sql.append(paramName);
		sql.append("=");
		sql.append(paramValue);
		return this;
	}
	
	public SqlBuffer addParam(int paramValue) {
		sql.append(paramValue);
		return this;
	}
	
	/**
	 * Escapes the value, then either strips a leading "p:" and writes the rest bare, so
	 * "p:SORTID+1" gives SORTID+1, or wraps it in quotes, so "O'Neil" gives 'O''Neil'. A null
	 * value stays null, and the buffer then appends the word null.
	 */
	protected String filterStrValue(String value)
	{
		if(value!=null)
		{
			value=this.replaceSpecialChar(value);
			if(value.startsWith("p:"))
			{
				value=value.substring(2);
			}
			else value ="'"+value+"'";
		}
		return value;
	}
	
	/**
	 * Slashes are doubled first so the slash markers added afterwards are not doubled again. For
	 * example, "a_b(1)" becomes "a/_b/(1/)".
	 */
	protected String replaceSpecialChar(String value)
	{
		if(value!=null){
			value=value.replace("/", "//");
			value=value.replace("'", "''");
			value=value.replace("[", "/[");
			value=value.replace("]", "/]");
			value=value.replace("%", "/%");
			value=value.replace("&", "/&");
			value=value.replace("_", "/_");
			value=value.replace("(", "/(");
			value=value.replace(")", "/)");
		}
		return value;
	}

	public String toSql() {
		return sql.toString();
	}

	/**
	 * Empties the buffer in place so the same instance can build another statement.
	 */
	public SqlBuffer clear() {
		sql.delete(0, sql.length());
		return this;
	}


}
