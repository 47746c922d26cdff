/*
 * Handles the server reply to a join-class request. On result 1 it records the child-class link in
 * the local database, confirms with a toast, notifies the next callback and refreshes the user's
 * login data. Codes 0, 2, 4, 5 and 6 each map to their own explanatory toast.
 */
package com.symelio.babyschool.biz;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.util.ToastUtil;

import java.util.Map;

class JoinClassHttpInvoker extends JxBaseHttpRespInvoker {

	final JoinClassAfterInvoker owner;
	private final String childId;
	private final AfterInvoker invoker;
	
	JoinClassHttpInvoker(JoinClassAfterInvoker o,Context context, String s,AfterInvoker invoker) {
		super(context);
		this.owner = o;
		this.childId = s;
		this.invoker = invoker;
	}

	@Override
	protected void success(JSONObject ret, Map<String, String> params) {
		int retVal = ret.getIntValue("retval");
		if(retVal == 1) {
			String clzId= ret.getString("clzid");
			String clzTitle = ret.getString("clztitle");
			String schId = ret.getString("schid");
			IDbHelper db = DbHelper.getDb(true);
			try {
				SqlBuffer sql = SqlBuffer.build();
				// Looks for an existing row for this child and class first, so joining the same
				// class again does not insert a second row.
				sql.select("CHILDID").from("P_CHILD_CLASS").where("CHILDID",childId).and("CLZID",clzId);
				String str = db.selectString(sql.toSql());
				if(str==null) {
					sql.insert("P_CHILD_CLASS").fields("CHILDID,CLZID,SCHID,TITLE,SORTID")
							.value(childId).andValue(clzId).andValue(schId).andValue(clzTitle).andValue(0);
					db.execute(sql.toSql());
				}
			} finally {
				// The database handle is closed even if the lookup or the insert throws.
				db.close();
			}
			ToastUtil.showShort(context, "成功加入班级!");
			if(invoker!=null)
				invoker.notify(retVal, ret);
			//刷新下用户信息
			try {
				// A failure of this refresh is only logged, so it cannot undo the toast and
				// callback already given.
				XHDBizProxy.getUserLogin(context);
			} catch(Exception e) {Log.d("xhdbizproxy",String.valueOf(e.getMessage()));}
		}else if(retVal == 0) {
			ToastUtil.showLong(context, "孩子信息有误或者您不是户主,无法提交班级加入!");
		}else if(retVal==2) {
			ToastUtil.showLong(context, "班级加入码错误,无法加入");
		}else if(retVal==4) {
			ToastUtil.showLong(context, "班级目前禁止学生加入，请联系班主任");
		}else if(retVal==5) {
			ToastUtil.showLong(context, "加入申请已经提交给班主任，等待其审核");
		}else if(retVal==6) {
			ToastUtil.showLong(context, "班级被设置为需要审核才能加入，但目前未设置班主任，无法加入");
		}
	}

}
