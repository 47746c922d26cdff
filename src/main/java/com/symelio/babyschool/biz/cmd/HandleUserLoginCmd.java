/*
 * Mirrors the server's login data into local tables: the user's children and their classes, the
 * classes the user manages with their members, and the address-book groups with their members. The
 * JSON comes from the constructor or, failing that, from OpenProxyInvoker.getUserLogin. Each table
 * is cleared for the user's SID and refilled inside one transaction, so any exception restores the
 * previous contents. A static timestamp skips runs that start within 5 seconds of the last
 * committed one.
 */
package com.symelio.babyschool.biz.cmd;

import android.util.Log;

import com.ab.util.AbDateUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.biz.BizCommand;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.engine.OpenProxyInvoker;
import com.symelio.babyschool.util.SpUtil;

import java.util.Calendar;

public class HandleUserLoginCmd extends BizCommand {

	private static final String TAG = "HandleUserLogi";
	/**
	 * Shared by all instances and set only after a successful commit, so a failed run never
	 * throttles the next one; 0 means no run has committed yet.
	 */
	private static long lastExecuteTimes = 0;
	/**
	 * When null, rn fetches the data itself and stops if the fetch yields nothing usable.
	 */
	private JSONObject userLogin = null;

	public HandleUserLoginCmd() {

	}

	public HandleUserLoginCmd(JSONObject ul) {
		userLogin = ul;
	}

	/**
	 * Only a response with retval 1 is kept. A failure in updateUserInfo is logged, but the
	 * response is still used, while a parse or network failure leaves userLogin null.
	 */
	protected void getUserLogin() {
		OpenProxyInvoker op = new OpenProxyInvoker();

		try {
			String strRet = op.getUserLogin();
			if (strRet != null) {
				JSONObject ret = JSONObject.parseObject(strRet);
				if (ret.getIntValue("retval") == 1) {
					try {
						XHDBizProxy.updateUserInfo(ret);
					} catch (Exception ee) {
						Log.d(TAG, String.valueOf(ee.getMessage()));
					}
					userLogin = ret;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void rn() {
		if (userLogin == null) {
			getUserLogin();
		}

		if (userLogin == null) {
			return;
		}

		IDbHelper db = DbHelper.getDb(true);
		try {
			long nowTimes = Calendar.getInstance().getTimeInMillis();
			// If the last commit was at 10,000 ms, a run at 14,000 ms is skipped because 10,000 >
			// 9,000, while one at 15,001 proceeds. The return sits inside try, so finally still
			// closes the database.
			if (lastExecuteTimes > nowTimes - 5000) {
				return;
			}

			String sid = userLogin.getString("i");

			SqlBuffer sb = SqlBuffer.build();
			db.beginTran();

			JSONArray arr = userLogin.getJSONArray("chs");
			// All children of this SID are removed first, so a missing "chs" array leaves the user
			// with no P_MYCHILD rows.
			sb.delete("P_MYCHILD").where("SID", sid);
			db.execute(sb.toSql());

			if (arr != null) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject child = arr.getJSONObject(i);
					String childid = child.getString("i");

					// SEX is written as 0 and BIRTH as today's date in yyyy-MM-dd; neither value
					// comes from the JSON.
					sb.insert("P_MYCHILD")
					.fields("SID,CHILDID,CHILDNAME,SEX,BIRTH")
					.value(sid)
					.andValue(childid)
					.andValue(child.getString("u"))
					.andValue(0)
					.andValue(AbDateUtil.getCurrentDate("yyyy-MM-dd"));
					db.execute(sb.toSql());

					// Class rows are cleared per CHILDID rather than per SID, replacing that
					// child's classes with the "cs" list.
					sb.delete("P_CHILD_CLASS").where("CHILDID", childid);
					db.execute(sb.toSql());
					JSONArray subArr = child.getJSONArray("cs");
					if (subArr != null) {
						for (int j = 0; j < subArr.size(); j++) {
							JSONObject cl = subArr.getJSONObject(j);
							sb.insert("P_CHILD_CLASS")
							.fields("CHILDID,CLZID,SCHID,TITLE,SORTID")
							.value(childid)
							.andValue(cl.getString("i"))
							.andValue(cl.getString("si"))
							.andValue(cl.getString("t"))
							.andValue(cl.getString("g"));
							db.execute(sb.toSql());
						}
					}
				}
			}

			// 现在才处理老师管理的班级
			sb.delete("P_MYBZRCLASS").where("SID", sid);
			db.execute(sb.toSql());

			// Existing attendance settings must be read before P_CLASS_M is cleared on the next
			// statement, otherwise they could not be carried over to the rebuilt rows.
			sb.select("CLZID,CHILDID,QJTYPE,BJMX,SFJC").from("P_CLASS_M").where("SID", sid);
			VOList kqs = db.query(sb.toSql());

			sb.delete("P_CLASS_M").where("SID", sid);
			db.execute(sb.toSql());

			arr = userLogin.getJSONArray("mc");
			if (arr != null) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject cl = arr.getJSONObject(i);
					String clzId = cl.getString("i");

					sb.insert("P_MYBZRCLASS").fields("SID,CLZID,TITLE,JOINCODE,JOINMODE,STUS").value(sid)
							.andValue(clzId).andValue(cl.getString("t")).andValue(cl.getString("jc"))
							.andValue(cl.getIntValue("jm")).andValue(cl.getIntValue("ss"));
					db.execute(sb.toSql());

					JSONArray subArr = cl.getJSONArray("ms");

					if (subArr != null) {
						for (int j = 0; j < subArr.size(); j++) {
							JSONObject cm = subArr.getJSONObject(j);
							String childid = cm.getString("i");
							// Defaults for a member with no earlier P_CLASS_M row are QJTYPE 2,
							// BJMX empty and SFJC 1.
							int qjType = 2;
							String bjmx = "";
							int sfjc = 1;

							// 沿用该学生原有的考勤设置
							for (int n = 0; n < kqs.count(); n++) {
								CommonVO kq = kqs.get(n);
								if (clzId.equals(kq.getString("clzid")) && kq.getString("childid").equals(childid)) {
									qjType = kq.getInt("qjtype");
									bjmx = kq.getString("bjmx");
									sfjc = kq.getInt("sfjc");
									// A matched row is removed from kqs, so it cannot match again
									// and later searches scan fewer rows.
									kqs.delete(n);
									break;
								}
							}
							

							String s = cm.getString("s");
							int sortId = 0;
							// SORTID falls back to 0 when "s" is missing or empty; otherwise it is
							// read through getIntValue.
							if (!"".equals(s) && s != null) {
							    sortId = cm.getIntValue("s");
							}
							sb.insert("P_CLASS_M")
							.fields("SID,CLZID,CHILDID,STUNAME,QJTYPE,BJMX,SFJC,SORTID")
							.value(sid)
							.andValue(clzId)
							.andValue(childid)
							.andValue(cm.getString("t"))
							.andValue(qjType)
							.andValue(bjmx)
							.andValue(sfjc)
							.andValue(sortId);
							db.execute(sb.toSql());
						}
					}
				}
			}

			sb.delete("P_TXL_GROUP").where("SID", sid);
			db.execute(sb.toSql());

			sb.delete("P_TXL_G_MEMBER").where("SID", sid);
			db.execute(sb.toSql());

			arr = userLogin.getJSONArray("txl");
			if (arr != null) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject cl = arr.getJSONObject(i);
					String txlId = cl.getString("i");

					// Groups were all deleted above, so this check only skips a GROUPID repeated
					// within this "txl" array, and its first occurrence wins.
					sb.select("SID").from("P_TXL_GROUP").where("SID", sid).and("GROUPID", txlId);
					if (db.selectString(sb.toSql()) != null) {
						continue;
					}

					sb.insert("P_TXL_GROUP").fields("SID,GROUPID,TITLE,ISTEMP,SORTID")
							.value(sid).andValue(txlId).andValue(cl.getString("t"))
							.andValue(cl.getIntValue("tmp")).andValue(cl.getIntValue("s"));
					db.execute(sb.toSql());

					JSONArray subArr = cl.getJSONArray("ms");
					if (subArr != null) {
						for (int j = 0; j < subArr.size(); j++) {
							JSONObject cm = subArr.getJSONObject(j);
							String smortid = cm.getString("s");
							// A missing or empty "s" becomes "0". A non-numeric value makes
							// parseInt throw, which rolls back the whole sync.
							if ("".equals(smortid) || smortid == null) {
								smortid = "0";
							}
							sb.insert("P_TXL_G_MEMBER")
							.fields("SID,GID,MEMBERID,MEMBERNAME,SORTID")
							.value(sid)
							.andValue(txlId)
							.andValue(cm.getString("i"))
							.andValue(cm.getString("t"))
							.andValue(Integer.parseInt(smortid));
							db.execute(sb.toSql());
						}
					}
				}
			}

			// The fetch time is saved before the commit, but lastExecuteTimes and the loaded flag
			// are set only after commitTran returns normally.
			SpUtil.setTxlGetTimes();
			db.commitTran();

			lastExecuteTimes = Calendar.getInstance().getTimeInMillis();
			SpUtil.setTxlLoaded(userLogin.getString("i"));
		} catch (Exception e) {
		    db.rollbackTran();
		} finally {
			db.close();
		}
	}

	@Override
	public int getCmdId() {
		return CMD_USERLOGIN;
	}
}
