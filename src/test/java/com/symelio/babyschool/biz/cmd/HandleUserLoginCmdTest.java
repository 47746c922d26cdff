package com.symelio.babyschool.biz.cmd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.symelio.babyschool.Screens;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.server.SchoolServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the login reply (children, their classes, the classes one heads, the address book) is stored. */
@RunWith(RobolectricTestRunner.class)
public class HandleUserLoginCmdTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		allowNextRun();
	}

	/** A run within 5 s of the last one is skipped; an earlier test's login must not hold this one back. */
	static void allowNextRun() throws Exception {
		// The throttle timestamp is a private static field, so it is reached by reflection and set
		// with a null target.
		Field f = HandleUserLoginCmd.class.getDeclaredField("lastExecuteTimes");
		f.setAccessible(true);
		f.set(null, 0L);
	}

	/**
	 * Flattens the named columns, each followed by a comma, with a semicolon after each row: one
	 * child row gives "id,刘禅,;".
	 */
	static String rows(VOList l, String... cols) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.count(); i++) {
			for (String c : cols)
				b.append(l.get(i).getString(c)).append(',');
			b.append(';');
		}
		return b.toString();
	}

	@Test
	public void loginStoresChildrenClassesAndAddressBook() throws Exception {
		String teacher = SchoolServer.addUser("13700000001", "陈红");
		String me = SchoolServer.addUser("13800000010", "刘备");
		String child = SchoolServer.addChild(me, "刘禅");
		String big = SchoolServer.addClass("阳光幼儿园", "大一班", teacher);
		SchoolServer.addToClass(child, big);
		String small = SchoolServer.addClass("阳光幼儿园", "小二班", me);
		String other = SchoolServer.addChild(SchoolServer.addUser("13800000011", "孙权"), "孙登");
		SchoolServer.addToClass(other, small);

		Activity main = Screens.login("13800000010");

		assertEquals(child + ",刘禅,;", rows(XHDBizProxy.listMyChildren(), "CHILDID", "CHILDNAME"));
		assertEquals(big + ",大一班,;", rows(XHDBizProxy.listChildClasses(child), "CLZID", "TITLE"));
		assertEquals(small + ",小二班," + SchoolServer.joinCode(small) + ",;",
				rows(XHDBizProxy.listMyClasses(), "CLZID", "TITLE", "JOINCODE"));
		// Before any confirmation, a student in the headed class starts with QJTYPE 2 and SFJC 1.
		assertEquals(other + ",孙登,2,1,;", rows(XHDBizProxy.prepareClassKQ(small), "CHILDID", "STUNAME", "QJTYPE", "SFJC"));
		VOList groups = XHDBizProxy.listReceivers(main);
		assertEquals(2, groups.count());
		for (int i = 0; i < groups.count(); i++) {
			CommonVO g = groups.get(i);
			// The group of the child's class lists its teacher with the suffix 老师; the headed
			// class lists the other child's parent as the child's name plus 家长.
			assertEquals(g.getString("GROUPID").equals(big) ? teacher + ",陈红老师,;" : SchoolServer.userIdByPhone("13800000011")
					+ ",孙登家长,;", rows(g.getSubData(), "MEMBERID", "MEMBERNAME"));
		}

		// A later sync replaces the lists but keeps each remaining student's attendance marks.
		VOList kqs = new VOList();
		CommonVO kq = new CommonVO();
		kq.setString("childid", other);
		kq.setInt("status", 0);
		kq.setString("sfjc", "0");
		kq.setString("bjinfo", "");
		kqs.add(kq);
		XHDBizProxy.confirmKQ(main, small, kqs, null);
		String added = SchoolServer.addChild(me, "刘永");
		SchoolServer.addToClass(added, small);
		Screens.idle(1000);
		// Without this the second login, well within 5 s of the first, would be skipped.
		allowNextRun();
		XHDBizProxy.getUserLogin(main);
		Screens.idle(1000);
		assertEquals(2, XHDBizProxy.listMyChildren().count());
		// The confirmed student keeps status 0 and sfjc 0, while the newly added child gets the
		// defaults 2 and 1.
		assertEquals(other + ",0,0,;" + added + ",2,1,;", rows(XHDBizProxy.prepareClassKQ(small), "CHILDID", "QJTYPE", "SFJC"));
	}
}
