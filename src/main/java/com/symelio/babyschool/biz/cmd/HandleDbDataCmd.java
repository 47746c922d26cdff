/*
 * Prunes the signed-in user's locally stored chat data. Sessions with no unread messages are
 * ranked newest LASTTIME first. The first 100 keep at most 300 messages each, and every later
 * session loses its messages, its P_SESSION_M and P_LATESTSESSION rows and its message file. All
 * deletes share one transaction, and nothing runs when SpUtil reports an empty user id.
 */
package com.symelio.babyschool.biz.cmd;

import com.symelio.babyschool.biz.BizCommand;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.util.SpUtil;

import java.io.File;

public class HandleDbDataCmd extends BizCommand {

	@Override
	public void rn() {
		
		String sid = SpUtil.getUserId();
		if ("".equals(sid)) {
			return;
		}
		
		IDbHelper db = DbHelper.getDb(true);
		try {
			
			SqlBuffer sb = SqlBuffer.build();
			
			sb.select("SESSIONID").from("P_LATESTSESSION").where("SID", sid)
							.and("UNREADS", 0).orderBy("LASTTIME desc");
			// The session list is read before the transaction begins, and each session's position
			// in this LASTTIME-descending list alone decides whether it is trimmed or purged.
			VOList lst = db.query(sb.toSql());
			
			db.beginTran();
			
			for (int i = 0; i < lst.count(); i++) {
				CommonVO session = lst.get(i);
				
				if (i < 100) { //保留最近使用少于100条的消息
					sb.select("MSGID").from("P_SESSION_MSG").where("SID", sid)
					        .and("SESSIONID", session.getString("SESSIONID")).orderBy("MSGID asc");
					VOList msgs = db.query(sb.toSql());
					
					// Messages are sorted by ascending MSGID, so with 350 messages the loop runs
					// for j = 0..49 and removes the 50 lowest MSGIDs, leaving the 300 highest.
					if (msgs.count() > 300) {	//保留最多300条消息，多余消息删除
						int msgCount = msgs.count();
						for (int j = 0; j < msgCount - 300; j++) {
							CommonVO msg = msgs.get(j);
							sb.delete("P_SESSION_MSG").where("MSGID", msg.getLong("MSGID"));
							db.execute(sb.toSql());
						}
					}
					
				} else { //超过100条的对话全部删除
					
					sb.delete("P_SESSION_MSG").where("SID", sid)
					        .and("SESSIONID", session.getString("SESSIONID"));
					db.execute(sb.toSql());
					
					sb.delete("P_SESSION_M").where("SID", sid)
	                        .and("SESSIONID", session.getString("SESSIONID"));
                    db.execute(sb.toSql());					
					
					sb.delete("P_LATESTSESSION").where("SID", sid)
	                        .and("SESSIONID", session.getString("SESSIONID"));
                    db.execute(sb.toSql());
                    
                    // The file path is the message directory path joined directly with the session
                    // id, and the result of delete() is not checked.
                    File f = new File(XHDBaseApplication.getMyMsgFilesPath() + session.getString("SESSIONID"));
                    if (f.exists()) {
                        f.delete();
                    }
				}
				
			}
			
			db.commitTran();
			
		}catch(Exception e) {
			// Any exception undoes every delete made in this run and is neither logged nor
			// rethrown.
			db.rollbackTran();
		}finally {
			db.close();
		}
		
	}

	@Override
	public int getCmdId() {
		return CMD_HANDLEDBDATA;
	}

}
