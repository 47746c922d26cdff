package com.symelio.babyschool.biz.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the push poll and of the session list's order. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** A push polls unless its id is at or below the last one polled; one without an id always polls. */
	@Test
	public void pushPollsUnlessTheIdIsOld() throws Exception {
		String me = SchoolServer.addUser("13800000031", "张妈妈");
		String teacher = SchoolServer.addUser("13900000032", "王老师");
		Screens.login("13800000031");
		SpUtil.setPushRetCode("GT");
		long id = SchoolServer.sendMessage(teacher, me, "一");
		XHDBizProxy.onPushReceive(BaseApplication.getmInstance(), "{\"mi\":" + id + "}");
		Screens.idle(1000);
		assertEquals(1, stored(teacher));
		assertTrue(SpUtil.isPushReged());
		assertEquals("", SpUtil.getPushRetCode());

		SchoolServer.sendMessage(teacher, me, "二");
		XHDBizProxy.onPushReceive(BaseApplication.getmInstance(), "{\"mi\":" + id + "}");
		Screens.idle(1000);
		assertEquals(1, stored(teacher));
		XHDBizProxy.onPushReceive(BaseApplication.getmInstance(), "");
		Screens.idle(1000);
		assertEquals(2, stored(teacher));
	}

	/** Pinned sessions come first, then the newest; at the same time more unread first. */
	@Test
	public void sessionsPinnedThenNewest() throws Exception {
		DbHelper.getDb(true).selectString("select SID from P_LATESTSESSION");
		SpUtil.setUserId("u3");
		HandleNewMsgsCmdTest.run(HandleNewMsgsCmdTest.reply("0", at(1, "7", "王老师", "2024-05-01 08:00:00"),
				at(2, "8", "李老师", "2024-05-02 08:00:00"), at(3, "9", "赵老师", "2024-05-02 09:00:00"),
				at(4, "6", "孙老师", "2024-05-02 09:00:00"), at(5, "6", "孙老师", "2024-05-02 09:00:00")));
		assertEquals("孙老师 2,赵老师 1,李老师 1,王老师 1,", sessions());
		XHDBizProxy.setSessionTop(XHDBizProxy.calSessionId(new String[] { "7" }), true);
		assertEquals("王老师 1 [置顶]1,孙老师 2,赵老师 1,李老师 1,", sessions());
		XHDBizProxy.setSessionTop(XHDBizProxy.calSessionId(new String[] { "7" }), false);
		assertEquals("孙老师 2,赵老师 1,李老师 1,王老师 1,", sessions());
	}

	/** A text message with its id as text, received at the time. */
	static JSONObject at(long id, String from, String name, String time) {
		JSONObject m = HandleNewMsgsCmdTest.msg(id, from, name, "u3", "" + id);
		m.put("rt", time);
		return m;
	}

	/** listSessions as "title unreads", a pinned one with its label. */
	static String sessions() throws Exception {
		VOList lst = XHDBizProxy.listSessions(BaseApplication.getmInstance());
		String s = "";
		for (int i = 0; i < lst.count(); i++) {
			String label = lst.get(i).getString("MSGLABEL");
			s += lst.get(i).getString("TITLE") + " " + lst.get(i).getString("UNREADS")
					+ (label.startsWith("[置顶]") ? " " + label : "") + ",";
		}
		return s;
	}

	/** Messages from the sender stored for the logged-in user. */
	static int stored(String from) {
		return DbHelper.getDb(false).selectInteger(((SqlBuffer) SqlBuffer.build().select("count(*)")
				.from("P_SESSION_MSG").where("SID", SpUtil.getUserId()).and("FROMER", from)).toSql());
	}
}
