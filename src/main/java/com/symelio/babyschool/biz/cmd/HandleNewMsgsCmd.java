package com.symelio.babyschool.biz.cmd;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.BizCommand;
import com.symelio.babyschool.biz.MsgContent;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.engine.SendingMsg;
import com.symelio.babyschool.util.DateTimeUtil;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the messages of a listNewMsgs reply in the local tables, the only writer of incoming
 * messages.
 * <p>
 * The listNewMsgs reply (request param "lastmsgid" = SpUtil.getLastMsgId()):
 * <pre>
 * {
 *   "retval": 1,
 *   "msgs": [                          messages with id &gt; lastmsgid, oldest first
 *     {
 *       "id": 1024,                    server message id (long, growing)
 *       "f": "12",                     sender id (may carry "@..." like contact ids)
 *       "fn": "王老师",                 sender name
 *       "j": "34,56",                  receivers as the sender gave them, comma-separated;
 *                                      a message to a group has just the group id here
 *       "n": {"t":"t","m":"你好"},      MsgContent JSON (the sendMsg "msgcontent"), an object
 *                                      or a string holding it
 *       "q": "",                       scratch as sent (optional)
 *       "mt": "rec",                   optional: "rec" marks a growth record, not a chat message
 *       "rt": "2024-05-01 08:30:00"    server time, yyyy-MM-dd HH:mm:ss (optional: now)
 *     }
 *   ],
 *   "hasmores": "1"                    "1" when more messages wait after this batch
 * }
 * </pre>
 * Rules: ids at or below lastmsgid and messages sent by the user are skipped. When "j" is one
 * group of the user's address book the session is that group's (calSessionId of the group id,
 * QUNID = the group id unless it is temporary, preview "sender:text"); otherwise it is made of
 * the sender and the other receivers. A chat message upserts P_LATESTSESSION (UNREADS + 1,
 * DIRECTION 0), adds missing P_SESSION_M members and inserts a P_SESSION_MSG row (FROMER = sender,
 * STATUS 1, READED 0). "mt":"rec" goes to P_RECORD (RECORDER = the content's "wn", else "fn") and
 * sets the new-record mark. A command message
 * (type "c") tells that the user's classes or address book changed and resyncs them through
 * HandleUserLoginCmd. After that, lastmsgid and pushlastmsgid move to the highest id, and
 * XHDBizProxy.hasNewMsg4Loading keeps its value only when "hasmores" is "1".
 */
public class HandleNewMsgsCmd extends BizCommand {

	private Context context;
	private JSONObject reply;
	private AfterInvoker invoker;

	public HandleNewMsgsCmd(Context context, JSONObject reply, AfterInvoker invoker) {
		this.context = context;
		this.reply = reply;
		this.invoker = invoker;
	}

	@Override
	protected void rn() {
		String sid = getCurSid();
		if ("".equals(sid)) {
			notifyInvoker(0, null);
			return;
		}
		long lastMsgId = SpUtil.getLastMsgId();
		long maxMsgId = lastMsgId;
		int newMsgs = 0;
		boolean hasCmd = false;
		boolean hasRec = false;
		List<String> sessions = new ArrayList<String>();
		String notifyTitle = "";
		String notifyText = "";

		JSONArray msgs = reply.getJSONArray("msgs");
		IDbHelper db = DbHelper.getDb(true);
		try {
			SqlBuffer sql = SqlBuffer.build();
			db.beginTran();
			for (int i = 0; msgs != null && i < msgs.size(); i++) {
				JSONObject obj = msgs.getJSONObject(i);
				long msgId = obj.getLongValue("id");
				if (msgId <= lastMsgId) {
					continue;
				}
				if (msgId > maxMsgId) {
					maxMsgId = msgId;
				}
				SendingMsg msg = new SendingMsg();
				msg.parseJSONString(obj.toJSONString());
				String fromer = msg.getSender();
				if (sid.equals(stripId(fromer))) {
					continue;
				}
				String fromerName = obj.getString("fn");
				if (fromerName == null || "".equals(fromerName)) {
					fromerName = memberName(db, sql, sid, fromer);
				}
				String recTime = obj.getString("rt");
				if (recTime == null || "".equals(recTime)) {
					recTime = DateTimeUtil.getFullTime();
				}
				MsgContent mc = msg.getMsgContent();

				if (SendingMsg.MSGTYPE_RECORD.equals(msg.getMsgType())) {
					String recorder = mc.getWriterName();
					if ("".equals(recorder)) {
						recorder = fromerName;
					}
					sql.insert("P_RECORD").fields("SID,RECCONTENT,RECTIME,RECORDER").value(sid)
							.andValue(mc.toJSONObject().toJSONString()).andValue(recTime).andValue(recorder);
					db.execute(sql.toSql());
					hasRec = true;
					continue;
				}
				if (MsgContent.MSGTYPE_CMD.equals(mc.getMsgType())) {
					hasCmd = true;
					continue;
				}

				String receivers = msg.getReceivers();
				if (receivers == null) {
					receivers = "";
				}
				String[] ids = receivers.split(",");
				String qunId = "";
				String groupTitle = null;
				if (ids.length == 1 && !"".equals(ids[0])) {
					sql.select("TITLE,ISTEMP").from("P_TXL_GROUP").where("SID", sid).and("GROUPID", ids[0]);
					CommonVO group = db.querySingle(sql.toSql());
					if (group != null) {
						groupTitle = group.getString("TITLE");
						if (group.getInt("ISTEMP") == 0) {
							qunId = ids[0];
						}
					}
				}

				List<String> memberIds = new ArrayList<String>();
				List<String> memberNames = new ArrayList<String>();
				if (groupTitle != null) {
					memberIds.add(ids[0]);
					memberNames.add(groupTitle);
				} else {
					memberIds.add(fromer);
					memberNames.add(fromerName);
					for (int j = 0; j < ids.length; j++) {
						String id = ids[j].trim();
						if ("".equals(id) || sid.equals(stripId(id)) || stripId(fromer).equals(stripId(id))
								|| memberIds.contains(id)) {
							continue;
						}
						memberIds.add(id);
						memberNames.add(memberName(db, sql, sid, id));
					}
				}
				String sessionId = XHDBizProxy.calSessionId(memberIds.toArray(new String[memberIds.size()]));

				String shortMsg = mc.getShortMsg();
				String msgLabel = shortMsg;
				if (groupTitle != null) {
					msgLabel = fromerName + ":" + shortMsg;
				}
				if (msgLabel.length() > 50) {
					msgLabel = msgLabel.substring(0, 50);
				}

				sql.select("TITLE,UNREADS").from("P_LATESTSESSION").where("SID", sid).and("SESSIONID", sessionId);
				CommonVO session = db.querySingle(sql.toSql());
				String sessionTitle;
				if (session == null) {
					sessionTitle = "";
					for (int j = 0; j < memberNames.size(); j++) {
						if (!"".equals(sessionTitle)) {
							sessionTitle += ",";
						}
						sessionTitle += memberNames.get(j);
						if (sessionTitle.length() > 20) {
							break;
						}
					}
					if (sessionTitle.length() > 20) {
						sessionTitle = sessionTitle.substring(0, 20);
					}
					sql.insert("P_LATESTSESSION")
							.fields("SID,SESSIONID,TITLE,MSGLABEL,LASTTIME,UNREADS,DIRECTION,QUNID,FAILED")
							.value(sid).andValue(sessionId).andValue(sessionTitle).andValue(msgLabel)
							.andValue(recTime).andValue(1).andValue(0).andValue(qunId).andValue(0);
					db.execute(sql.toSql());
				} else {
					sessionTitle = session.getString("TITLE");
					sql.update("P_LATESTSESSION").set("MSGLABEL", msgLabel).andSet("LASTTIME", recTime)
							.andSet("UNREADS", session.getInt("UNREADS") + 1).andSet("DIRECTION", 0)
							.andSet("QUNID", qunId).andSet("FAILED", 0).where("SID", sid)
							.and("SESSIONID", sessionId);
					db.execute(sql.toSql());
				}

				for (int j = 0; j < memberIds.size(); j++) {
					sql.select("SID").from("P_SESSION_M").where("SID", sid).and("SESSIONID", sessionId)
							.and("MEMBERID", memberIds.get(j));
					if (db.selectString(sql.toSql()) == null) {
						sql.insert("P_SESSION_M").fields("SID,SESSIONID,MEMBERID,MEMBERNAME").value(sid)
								.andValue(sessionId).andValue(memberIds.get(j)).andValue(memberNames.get(j));
						db.execute(sql.toSql());
					}
				}

				sql.insert("P_SESSION_MSG").fields("SID,SESSIONID,MSGCONTENT,RECTIME,FROMER,STATUS,READED,QKEY")
						.value(sid).andValue(sessionId).andValue(mc.toJSONObject().toJSONString()).andValue(recTime)
						.andValue(fromer).andValue(1).andValue(0).andValue(shortMsg);
				db.execute(sql.toSql());

				newMsgs++;
				if (!sessions.contains(sessionId)) {
					sessions.add(sessionId);
				}
				notifyTitle = sessionTitle;
				notifyText = msgLabel;
			}
			db.commitTran();
		} catch (Exception e) {
			db.rollbackTran();
			notifyInvoker(0, null);
			return;
		} finally {
			db.close();
		}

		if (maxMsgId > lastMsgId) {
			SpUtil.setLastMsgId("" + maxMsgId);
		}
		if (maxMsgId > SpUtil.getPushLastMsgId()) {
			SpUtil.setPushLastMsgId("" + maxMsgId);
		}
		XHDBizProxy.hasNewMsg4Loading = "1".equals(reply.getString("hasmores"));

		if (hasRec) {
			SpUtil.setNewRec(sid, true);
		}
		if (hasCmd) {
			new HandleUserLoginCmd().execute();
		}
		if (newMsgs > 0) {
			if (sessions.size() > 1 || newMsgs > 1) {
				notifyTitle = sessions.size() > 1 ? "" : notifyTitle;
				notifyText = "收到" + newMsgs + "条新信息";
			}
			Tools.showNotifycation(context, notifyTitle == null ? "" : notifyTitle, notifyText,
					SpUtil.hasNewMsgVoice(sid));
			new HandleDbDataCmd().execute();
		}
		XHDBaseApplication app = XHDBaseApplication.getTheApp();
		if (app != null && (newMsgs > 0 || hasRec)) {
			for (int i = 0; i < sessions.size(); i++) {
				app.newMsgsLoaded(sessions.get(i));
			}
			app.newMsgsLoaded();
		}
		notifyInvoker(1, Integer.valueOf(newMsgs));
	}

	private void notifyInvoker(int retVal, Object ret) {
		if (invoker != null) {
			invoker.notify(retVal, ret);
		}
	}

	/**
	 * Ids may carry "@..." as in the address book; "12@3" and "12" are the same person.
	 */
	private static String stripId(String id) {
		if (id == null) {
			return "";
		}
		int pos = id.indexOf("@");
		return pos > 0 ? id.substring(0, pos) : id;
	}

	/**
	 * Name from the address book, or the id itself when the person is not in it.
	 */
	private static String memberName(IDbHelper db, SqlBuffer sql, String sid, String memberId) {
		sql.select("MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", sid).and("MEMBERID", memberId);
		String name = db.selectString(sql.toSql());
		return name == null ? memberId : name;
	}

	@Override
	public int getCmdId() {
		return CMD_LISTNEWMSGS;
	}
}
