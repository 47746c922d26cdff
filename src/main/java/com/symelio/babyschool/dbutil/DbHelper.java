/*
 * Opens the app's SQLite database through the platform open helper and runs raw SQL strings
 * against it, turning result rows into CommonVO maps gathered in a VOList. Every instance shares
 * one static connection, which the first call that needs it opens and only close2 releases. Text
 * read back passes through filterDbSpecChar, which undoes the escaping SqlBuffer applies when it
 * builds statements. Creating the schema also wipes stored message files and preferences, and
 * upgrades add columns version by version.
 */
package com.symelio.babyschool.dbutil;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.Tools;

import java.io.File;

public class DbHelper extends SQLiteOpenHelper implements IDbHelper {

	public static final String DATABASE_NAME = "xhd_db";
	public static final int DATABASE_VERSION = 32;
	/**
	 * Static, so a helper made by getDb reuses whatever connection an earlier instance already
	 * opened.
	 */
	private static SQLiteDatabase db = null;
	private boolean bWritabled = true;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	protected boolean isbWritabled() {
		return bWritabled;
	}

	protected void setbWritabled(boolean bWritabled) {
		this.bWritabled = bWritabled;
	}

	/**
	 * Builds a new helper bound to the application context on each call, while the connection
	 * underneath stays the shared static one.
	 */
	public static IDbHelper getDb(boolean writabled) {
		DbHelper dbHelper = new DbHelper(BaseApplication.getmInstance());
		dbHelper.setbWritabled(writabled);
		return dbHelper;
	}

	/**
	 * Drops each table before creating it so CREATE cannot fail on an existing table. It then
	 * deletes the message folder and clears shared preferences, so no files or settings from an
	 * earlier database remain.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql;

		db.execSQL("drop table if exists P_CHILD_CLASS");
		sql="CREATE TABLE P_CHILD_CLASS("
				+ "CHILDID  VARCHAR(50) not null,"
				+ "CLZID VARCHAR(50) not null,"
				+ "SCHID VARCHAR(50) not null,"
				+ "TITLE VARCHAR(100) not null,"
				+ "SORTID INT not null default 0,"
				+ "MODE VARCHAR(20),"
				+ "primary key (CHILDID,CLZID))";

		
		db.execSQL(sql);		

		db.execSQL("drop table if exists P_CLASS_M");
		sql = "CREATE TABLE P_CLASS_M("
				+ "SID VARCHAR(300) not null,"
				+ "CLZID VARCHAR(50) not null,"
				+ "CHILDID VARCHAR(50) not null,"
				+ "STUNAME VARCHAR(50) not null,"
				+ "QJTYPE SMALLINT default 2,"
				+ "BJMX VARCHAR(200),"
				+ "SFJC int default 1,"
				+ "SORTID int default 0,"
				+ "primary key (SID, CLZID,CHILDID))";
		db.execSQL(sql);

		// 联系人会话
		db.execSQL("drop table if exists P_LATESTSESSION");
		sql = "CREATE TABLE P_LATESTSESSION("
				+ "SID VARCHAR(300) not null,"
				+ "SESSIONID VARCHAR(50) not null,"
				+ "TITLE VARCHAR(100) not null,"
				+ "MSGLABEL VARCHAR(100) not null,"
				+ "LASTTIME DATE not null,"
				+ "UNREADS smallint unsigned not null default 0,"
				+ "DIRECTION int not null,"
				+ "QUNID varchar(100),"
				+ "FAILED unsigned not null default 0,"
				+ "TOPV long default 0,"
				+ "primary key (SID, SESSIONID))";	
		db.execSQL(sql);

		// 班主任班级
		db.execSQL("drop table if exists P_MYBZRCLASS");
		sql = "CREATE TABLE P_MYBZRCLASS("
				+ "SID VARCHAR(300) not null,"
				+ "CLZID VARCHAR(50) not null,"
				+ "TITLE VARCHAR(100) not null,"
				+ "JOINCODE varchar(50) not null,"
				+ "JOINMODE int default 0,"
				+ "STUS int default 30,"
				+ "primary key (SID, CLZID))";
		db.execSQL(sql);

		db.execSQL("drop table if exists P_MYCHILD");
		sql = "CREATE TABLE P_MYCHILD("
				+ "SID VARCHAR(300) not null,"
				+ "CHILDID VARCHAR(50) not null,"
				+ "CHILDNAME VARCHAR(50) not null,"
				+ "SEX INT not null,"
				+ "BIRTH DATE not null,"
				+ "primary key (SID, CHILDID))";
		db.execSQL(sql);

		db.execSQL("drop table if exists P_RECORD");
		sql="create table P_RECORD("+
				"RECID INTEGER PRIMARY KEY autoincrement not null,"+
				"SID VARCHAR(300) not null,"+
				"RECCONTENT VARCHAR(1000) not null,"+
				"RECTIME DATETIME not null,"+
				"RECORDER VARCHAR(50),"+
				"STATUS smallint not null default 1"+
				")";
		db.execSQL(sql);
		sql="create index IDX_P_REC on P_RECORD(SID)";
		db.execSQL(sql);
		
		// 联系人会话的成员
		db.execSQL("drop table if exists P_SESSION_M");
		sql = "CREATE TABLE P_SESSION_M("
				+ "SID VARCHAR(300) not null,"
				+ "SESSIONID VARCHAR(50) not null,"
				+ "MEMBERID VARCHAR(50) not null,"
				+ "MEMBERNAME VARCHAR(100) not null,"				
				+ "primary key (SID, SESSIONID, MEMBERID))";
		
		db.execSQL(sql);

		// 联系人会话里的消息记录
		db.execSQL("drop table if exists P_SESSION_MSG");
		sql = "CREATE TABLE P_SESSION_MSG("
				+ "MSGID INTEGER PRIMARY KEY autoincrement not null,"
				+ "SID VARCHAR(300) not null,"
				+ "SESSIONID VARCHAR(50) not null,"
				+ "MSGCONTENT VARCHAR(1000) not null,"
				+ "RECTIME DATETIME not null,"
				+ "FROMER VARCHAR(50) not null,"
				+ "STATUS smallint not null default 1,"
				+ "READED smallint not null default 1,"
				+ "QKEY VARCHAR(1000) not null)";
		db.execSQL(sql);
		sql = "CREATE INDEX IDX_P_SESSION_MSG on P_SESSION_MSG(SID,SESSIONID)";
		db.execSQL(sql);
		
		//通讯录群组内成员
		db.execSQL("drop table if exists P_TXL_G_MEMBER");
		sql = "CREATE TABLE P_TXL_G_MEMBER(" + "ID INTEGER PRIMARY KEY autoincrement not null,"
				+ "SID VARCHAR(300) not null,"
				+ "GID VARCHAR(50) not null,"
				+ "MEMBERID VARCHAR(50) not null,"
				+ "MEMBERNAME VARCHAR(50) not null,"
				+ "SORTID INT not null default 0)";
		db.execSQL(sql);
		
		sql = "CREATE INDEX IDX_P_TXL_G_MEMBER on P_TXL_G_MEMBER(SID,GID)";
		db.execSQL(sql);

		
		//通讯录群组
		db.execSQL("drop table if exists P_TXL_GROUP");
		sql = "CREATE TABLE P_TXL_GROUP(" + 
			  "SID VARCHAR(300) not null,"+
			  "GROUPID VARCHAR(50) not null,"+
			  "TITLE VARCHAR(100) not null,"+
			  "ISTEMP INT not null,"+
			  "SORTID INT not null default 0,"+
			  "primary key (SID, GROUPID))";
		db.execSQL(sql);
		File f=new File(XHDBaseApplication.getMsgRootPath());
		Tools.delete(f);
		//清空sp
		SpUtil.clear();
	}

	/**
	 * Opens the writable connection once; later calls find the static field set and do nothing.
	 */
	public void open() throws SQLException {
		if (db == null) {
			db = getWritableDatabase();
		}
	}

	/**
	 * Leaves the shared connection open, so callers going through IDbHelper can call it freely;
	 * close2 is the call that actually releases it.
	 */
	public void close() {
	}

	/**
	 * Closes and nulls the shared connection so the next open reconnects.
	 */
	public void close2() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Returns 1 once execSQL completes, not an affected-row count; a failing statement surfaces as
	 * an SQLException.
	 */
	public int execute(String sql) {
		this.open();
		if (db != null) {
			db.execSQL(sql);
			return 1;
		}
		return 0;
	}

	public VOList query(String sql) {
		return this.query(sql, -1);
	}

	/**
	 * Each row becomes a CommonVO keyed by column name, with every column read as a string and
	 * unescaped; no rows gives an empty VOList, never null.
	 */
	public VOList query(String sql,int maxRow) {
		this.open();
		VOList lst = new VOList();
		if (db != null) {
			String realSql=sql;
			// A maxRow of zero or less adds no limit; maxRow 5 turns "select * from T" into
			// "select * from T limit 0,5", so sql must not already end in its own limit.
			if(maxRow>0)realSql=sql+" limit 0,"+maxRow;
			Cursor mCursor = db.rawQuery(realSql, null);
			try {
				if (mCursor.moveToFirst()) {

					String[] fields = mCursor.getColumnNames();
					do {
						CommonVO vo = new CommonVO();
						for (int i = 0; i < fields.length; i++) {
							String field = fields[i];
							String value = mCursor.getString(i);
							value=filterDbSpecChar(value);
							
							vo.setString(field, value);
						}
						lst.add(vo);
					} while (mCursor.moveToNext());
				}
			}finally{
				mCursor.close();
			}
		}
		return lst;
	}
	/**
	 * Reverses SqlBuffer.replaceSpecialChar. Values with no slash return untouched. Doubled
	 * slashes collapse last so an escaped slash is not taken for a marker: "///(" becomes "//("
	 * and then "/(".
	 */
	protected String filterDbSpecChar(String value)
	{
		if(value==null || "".equals(value))return value;
		if(value.indexOf("/")<0)return value;
		
		value=value.replace("/)", ")");
		value=value.replace("/(", "(");
		value=value.replace("/_", "_");
		value=value.replace("/&", "&");
		value=value.replace("/%", "%");
		value=value.replace("/]", "]");
		value=value.replace("/[", "[");
		value=value.replace("''", "'");
		value=value.replace("//", "/");
		return value;
	}

	/**
	 * Fetches at most one row through query and returns null, not an empty row, when nothing
	 * matches.
	 */
	public CommonVO querySingle(String sql) {
		VOList lst = this.query(sql,1);
		if (lst == null || lst.count() == 0)
			return null;
		return lst.get(0);
	}

	/**
	 * Appends its own limit, so sql must not contain one; gives null when no row matches and the
	 * unescaped first column otherwise.
	 */
	public String selectString(String sql) {
		String s = null;
		this.open();
		if (db != null) {
			Cursor mCursor = db.rawQuery(sql+" limit 0,1", null);
			try {
				if (mCursor.moveToFirst()) {
					return filterDbSpecChar(mCursor.getString(0));
				}
			}finally{
				mCursor.close();	
			}
		}
		return s;
	}

	/**
	 * Reads the first column of the first row as an int and gives -1 when no row matches.
	 */
	public int selectInteger(String sql) {
		this.open();
		if (db != null) {
			Cursor mCursor = db.rawQuery(sql+" limit 0,1", null);
			try {
				if (mCursor.moveToFirst()) {
					return mCursor.getInt(0);
				}
			}finally{
				mCursor.close();
			}
		}
		return -1;
	}

	/**
	 * Opens first so the transaction runs on the same shared connection that execute and query
	 * then use.
	 */
	public void beginTran() {
		this.open();
		db.beginTransaction();
	}

	/**
	 * Marks the transaction successful before ending it, so its changes are kept.
	 */
	public void commitTran() {
		if (db != null) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Ends without marking success, which makes SQLite discard every change made since beginTran.
	 */
	public void rollbackTran() {
		if (db != null) {
			db.endTransaction();
		}
	}

	/**
	 * Adds each missing column in version order: a database at version 29 skips the first block
	 * and gets JOINMODE, STUS, TOPV and MODE. Fresh installs already get these columns from
	 * onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		if (oldVersion < 29) {
			sql = "alter table P_CLASS_M add COLUMN SORTID int default 0";
			db.execSQL(sql);
		}
		if (oldVersion < 30) {
			sql = "alter table P_MYBZRCLASS add COLUMN JOINMODE int default 0";
			db.execSQL(sql);
			sql = "alter table P_MYBZRCLASS add COLUMN STUS int default 30";
			db.execSQL(sql);
		}
		if (oldVersion < 31) {
			sql = "alter table P_LATESTSESSION add COLUMN TOPV long default 0";
			db.execSQL(sql);
		}
		if (oldVersion < 32) {
			sql = "alter table P_CHILD_CLASS add COLUMN MODE VARCHAR(20)";
			db.execSQL(sql);
		}
	}
}
