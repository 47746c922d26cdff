package com.symelio.babyschool.biz.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a listNewMsgs reply lands in the local tables.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleNewMsgsCmdTest {

	@Before
	public void openDb() {
		// As XHDBizProxy.initUser does: the first open creates the tables and clears SpUtil, so it
		// comes before the user is set.
		db().selectString("select SID from P_LATESTSESSION");
	}

	@After
	public void closeDb() {
		// DbHelper keeps one database for the whole process; the next test gets a new one.
		new DbHelper(BaseApplication.getmInstance()).close2();
	}

	/** A message makes a new session; a repeated id is skipped and a new one raises the unread count. */
	@Test
	public void newThenExistingSession() throws Exception {
		SpUtil.setUserId("u1");
		run(reply("0", msg(5, "7", "王老师", "u1", "你好")));

		String sessionId = XHDBizProxy.calSessionId(new String[] { "7" });
		CommonVO session = session("u1", sessionId);
		assertNotNull(session);
		assertEquals("王老师", session.getString("TITLE"));
		assertEquals("你好", session.getString("MSGLABEL"));
		assertEquals(1, session.getInt("UNREADS"));
		assertEquals(0, session.getInt("DIRECTION"));
		assertEquals(1, count("P_SESSION_M", "u1", sessionId));
		CommonVO row = db().querySingle(sql(SqlBuffer.build().select("FROMER,STATUS,READED").from("P_SESSION_MSG")
				.where("SID", "u1").and("SESSIONID", sessionId)));
		assertEquals("7", row.getString("FROMER"));
		assertEquals(1, row.getInt("STATUS"));
		assertEquals(0, row.getInt("READED"));
		assertEquals(5, SpUtil.getLastMsgId());
		assertEquals(5, SpUtil.getPushLastMsgId());
		assertFalse(XHDBizProxy.hasNewMsg4Loading);

		// id 5 again is skipped; id 6 raises the unread count; "hasmores" keeps the poll going
		run(reply("1", msg(5, "7", "王老师", "u1", "你好"), msg(6, "7", "王老师", "u1", "在吗")));
		session = session("u1", sessionId);
		assertEquals(2, session.getInt("UNREADS"));
		assertEquals("在吗", session.getString("MSGLABEL"));
		assertEquals(2, count("P_SESSION_MSG", "u1", sessionId));
		assertEquals(6, SpUtil.getLastMsgId());
		assertTrue(XHDBizProxy.hasNewMsg4Loading);
	}

	/** A group message goes to the group's session as "sender:text"; a repeated id is skipped. */
	@Test
	public void groupMessageGoesToTheGroup() throws Exception {
		SpUtil.setUserId("u2");
		db().execute(sql(SqlBuffer.build().insert("P_TXL_GROUP").fields("SID,GROUPID,TITLE,ISTEMP,SORTID").value("u2")
				.andValue("g1").andValue("大一班").andValue(0).andValue(0)));
		run(reply("0", msg(10, "8", "李妈妈", "g1", "明天见")));

		String sessionId = XHDBizProxy.calSessionId(new String[] { "g1" });
		CommonVO session = session("u2", sessionId);
		assertNotNull(session);
		assertEquals("g1", session.getString("QUNID"));
		assertEquals("大一班", session.getString("TITLE"));
		assertEquals("李妈妈:明天见", session.getString("MSGLABEL"));
		assertEquals(1, count("P_SESSION_MSG", "u2", sessionId));
		assertEquals(0, count("P_LATESTSESSION", "u2", XHDBizProxy.calSessionId(new String[] { "8" })));

		// id 10 again is skipped; another member's message raises the group's unread count
		run(reply("0", msg(10, "8", "李妈妈", "g1", "明天见"), msg(11, "9", "王爸爸", "g1", "好的")));
		session = session("u2", sessionId);
		assertEquals(2, session.getInt("UNREADS"));
		assertEquals("王爸爸:好的", session.getString("MSGLABEL"));
		assertEquals(2, count("P_SESSION_MSG", "u2", sessionId));
	}

	static JSONObject msg(long id, String from, String fromName, String receivers, String text) {
		JSONObject m = new JSONObject();
		m.put("id", id);
		m.put("f", from);
		m.put("fn", fromName);
		m.put("j", receivers);
		JSONObject n = new JSONObject();
		n.put("t", "t");
		n.put("m", text);
		m.put("n", n);
		m.put("rt", "2024-05-01 08:30:00");
		return m;
	}

	static JSONObject reply(String hasMores, JSONObject... msgs) {
		JSONObject r = new JSONObject();
		r.put("retval", 1);
		JSONArray arr = new JSONArray();
		for (JSONObject m : msgs) {
			arr.add(m);
		}
		r.put("msgs", arr);
		r.put("hasmores", hasMores);
		return r;
	}

	static void run(JSONObject reply) {
		new HandleNewMsgsCmd(BaseApplication.getmInstance(), reply, null).run();
	}

	private static String sql(Object chain) {
		return ((SqlBuffer) chain).toSql();
	}

	private static IDbHelper db() {
		return DbHelper.getDb(true);
	}

	private static CommonVO session(String sid, String sessionId) {
		return db().querySingle(sql(SqlBuffer.build().select("TITLE,MSGLABEL,UNREADS,DIRECTION,QUNID")
				.from("P_LATESTSESSION").where("SID", sid).and("SESSIONID", sessionId)));
	}

	private static int count(String table, String sid, String sessionId) {
		return db().selectInteger(sql(SqlBuffer.build().select("count(*)").from(table).where("SID", sid)
				.and("SESSIONID", sessionId)));
	}
}
