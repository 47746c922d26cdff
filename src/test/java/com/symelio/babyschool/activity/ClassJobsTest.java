/*
 * Drives the head teacher's class screens under Robolectric against SchoolServer. Each screen test
 * seeds users, classes and children on the server, logs in and clicks through the activities with
 * helpers imported from FamilyJobsTest. It then checks both the bracketed texts on screen and the
 * JSON state the server recorded. classSettings and sheetRow are reused across tests, and
 * Screens.reset runs before every test. One test builds ClassConfirm entries directly, with no
 * screen involved.
 */
package com.symelio.babyschool.activity;

import static com.symelio.babyschool.activity.FamilyJobsTest.answers;
import static com.symelio.babyschool.activity.FamilyJobsTest.click;
import static com.symelio.babyschool.activity.FamilyJobsTest.dialog;
import static com.symelio.babyschool.activity.FamilyJobsTest.mineRow;
import static com.symelio.babyschool.activity.FamilyJobsTest.row;
import static com.symelio.babyschool.activity.FamilyJobsTest.shown;
import static com.symelio.babyschool.activity.FamilyJobsTest.started;
import static com.symelio.babyschool.activity.FamilyJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.engine.BjEntity;
import com.symelio.babyschool.engine.ClassConfirm;
import com.symelio.babyschool.server.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** The head teacher's 我的班级 opens the class settings of a class. */
	static Activity classSettings(String phone) throws Exception {
		// mineRow logs in with the phone and opens the 我的班级 row; the list must already show 大一班,
		// which the caller seeded on the server with this phone's user as head teacher.
		Activity my = mineRow(phone, R.id.class_layout, MyClassActivity.class);
		assertTrue(shown(my).contains("[大一班]"));
		// Tapping the first class starts ClassSetActivity. started checks that intent before
		// Screens.open builds the screen, and the one-second idle lets its load finish.
		row((ListView) my.findViewById(R.id.listView), 0, false);
		Activity set = Screens.open(started(ClassSetActivity.class));
		Screens.idle(1000);
		return set;
	}

	/** Class settings: join mode, student count and group chat reach the server; the class page opens in WebActivity. */
	@Test
	public void headTeacherSettings() throws Exception {
		// The class is created with this teacher as head, so logging in with the same phone
		// reaches its settings; clz is the id used to read server state back.
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", SchoolServer.addUser("13800000001", "王老师"));
		Activity set = classSettings("13800000001");
		String s = shown(set);
		// A fresh class shows no approval and 30 students; the message argument prints every shown
		// text if either is missing.
		assertTrue(s, s.contains("[不需要审核]") && s.contains("[30]"));
		// The join row opens a choice dialog, and picking sh_tv switches the class to approval,
		// which the server then holds as jm 1.
		set.findViewById(R.id.join_layour).performClick();
		dialog(R.id.sh_tv);
		assertTrue(shown(set).contains("[需要审核]"));
		assertEquals(1, SchoolServer.classState(clz).getIntValue("jm"));

		// The count screen hands its value back through an activity result: after Screens.result
		// passes count's result to set, both the label and the server's ss read 25.
		Activity count = click(set, R.id.stucou_layour, StudentCountActivity.class);
		type(count, R.id.et, "25");
		count.findViewById(R.id.right_iv1).performClick();
		Screens.idle(1500);
		Screens.result(set, count);
		assertTrue(shown(set).contains("[25]"));
		assertEquals(25, SchoolServer.classState(clz).getIntValue("ss"));

		// seek_iv is the group-chat switch. Its first tap sets closed and shows the open drawable,
		// and the second clears closed and shows the close drawable, compared by the resource each
		// was created from.
		ImageView chat = (ImageView) set.findViewById(R.id.seek_iv);
		assertEquals(View.VISIBLE, chat.getVisibility());
		answers(set, R.id.seek_iv, "设置成功!");
		assertTrue(SchoolServer.classState(clz).getBooleanValue("closed"));
		assertEquals(R.drawable.open, shadowOf(chat.getDrawable()).getCreatedFromResId());
		set.findViewById(R.id.seek_iv).performClick();
		Screens.idle(1500);
		assertFalse(SchoolServer.classState(clz).getBooleanValue("closed"));
		assertEquals(R.drawable.close, shadowOf(chat.getDrawable()).getCreatedFromResId());

		// The class page is not a native screen: the intent carries a URL made of the server base,
		// /wxy/clzmanage and the class id.
		set.findViewById(R.id.gllayour).performClick();
		Intent web = started(WebActivity.class);
		assertEquals(Macro.getXYServerUrl() + "/wxy/clzmanage?clzid=" + clz, web.getStringExtra("url"));
	}

	/** The row of the attendance sheet at position (after its header). */
	static View sheetRow(Activity sheet, int position) throws Exception {
		// Waits for layout, then turns a data position into a child index. Headers come first
		// among the children and only visible rows exist, so position 0 with one header and first
		// visible 0 is child 1.
		Screens.idle(200);
		ListView lv = (ListView) sheet.findViewById(R.id.listView);
		return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/**
	 * A chosen attendance option is drawn with white text, so comparing the text colour to
	 * R.color.white tells whether that option is marked on the row.
	 */
	static boolean marked(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		return tv.getCurrentTextColor() == tv.getResources().getColor(R.color.white);
	}

	/** 今日考勤: leave and sick leave with details go with 提交 and stay on reopening; a teacher no longer head is refused. */
	@Test
	public void attendance() throws Exception {
		String teacher = SchoolServer.addUser("13800000001", "王老师");
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", teacher);
		String ming = SchoolServer.addChild(SchoolServer.addUser("13800000002", "李妈妈"), "小明");
		String hong = SchoolServer.addChild(SchoolServer.addUser("13800000003", "张妈妈"), "小红");
		SchoolServer.addToClass(ming, clz);
		SchoolServer.addToClass(hong, clz);
		Activity set = classSettings("13800000001");
		Activity sheet = click(set, R.id.bj_layour, KaoqinActivity.class);
		Screens.idle(500);
		// Both children are listed, in the order they were added to the class.
		assertTrue(shown(sheet), shown(sheet).contains("[共2人]"));
		assertTrue(shown(sheet).indexOf("[小明]") < shown(sheet).indexOf("[小红]"));
		// Row 0 gets leave through sj_tv; row 1 gets sick leave through bj_tv, which starts
		// BjmxActivity for the details.
		sheetRow(sheet, 0).findViewById(R.id.sj_tv).performClick();
		sheetRow(sheet, 1).findViewById(R.id.bj_tv).performClick();
		Activity details = Screens.open(started(BjmxActivity.class));
		details.findViewById(R.id.jz_layout).performClick();
		// The details screen picks from list dialogs: position 1 for the visit (门诊) and position 2
		// for the illness (手足口), the same numbers the server later holds as jy and jb.
		row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 1, false);
		details.findViewById(R.id.jb_layout).performClick();
		row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 2, false);
		assertTrue(shown(details).contains("[门诊]") && shown(details).contains("[手足口]"));
		details.findViewById(R.id.back_iv).performClick();
		Screens.result(sheet, details);
		// 提交 sends one entry per child: lx 3 for the leave, lx 2 for the sick leave with its bj
		// object, whose fields join to id/2/0/1/2 in the check below.
		answers(sheet, R.id.right_iv1, "提交成功!");
		JSONArray kq = SchoolServer.classState(clz).getJSONObject("kq").getJSONArray("list");
		assertEquals(2, kq.size());
		assertEquals(ming, kq.getJSONObject(0).getString("si"));
		assertEquals("3", kq.getJSONObject(0).getString("lx"));
		JSONObject sick = kq.getJSONObject(1);
		assertEquals(hong + "/2/0/1/2", sick.getString("si") + "/" + sick.getString("lx") + "/"
				+ sick.getJSONObject("bj").getString("z") + "/" + sick.getJSONObject("bj").getString("jy") + "/"
				+ sick.getJSONObject("bj").getString("jb"));

		// Reopening the sheet loads the submitted entries back: on each row the chosen option is
		// marked and the other is not.
		sheet.finish();
		sheet = click(set, R.id.bj_layour, KaoqinActivity.class);
		assertTrue(marked(sheetRow(sheet, 0), R.id.sj_tv) && !marked(sheetRow(sheet, 0), R.id.bj_tv));
		assertTrue(marked(sheetRow(sheet, 1), R.id.bj_tv) && !marked(sheetRow(sheet, 1), R.id.sj_tv));

		// Handing the class to another head teacher takes the right from the logged-in one; the
		// refused submit leaves the first stored entry unchanged.
		SchoolServer.setClass(clz, SchoolServer.addUser("13800000009", "赵老师"), 0);
		answers(sheet, R.id.right_iv1, "您对当前班级操作权限不够,提交失败!");
		assertEquals(ming, SchoolServer.classState(clz).getJSONObject("kq").getJSONArray("list").getJSONObject(0)
				.getString("si"));
	}

	/** The entries ClassConfirm builds: sick leave with details (lx 2), absence (0), attended (1), leave (3); bjc marks not attending. */
	@Test
	public void attendanceEntries() {
		// Two zz values and one jyqk value; getZz later reads the zz values back joined by a
		// comma, as "0,3".
		BjEntity bj = new BjEntity();
		bj.addZz("0");
		bj.addZz("3");
		bj.setJyqk("1");
		ClassConfirm cc = new ClassConfirm("30001");
		// With details add gives lx 2; without details it gives 0 when its flag is false and 1
		// when true; addSj gives 3 either way. In every call bjc is the opposite of the flag.
		cc.add("1", bj, false);
		cc.add("2", null, false);
		cc.add("3", null, true);
		cc.addSj("4", true);
		cc.addSj("5", false);
		assertEquals("30001", cc.getClassId());
		assertEquals(5, cc.count());
		String[] lx = { "2", "0", "1", "3", "3" };
		boolean[] bjc = { true, true, false, false, true };
		// Entries keep the order they were added in, so index i holds student id i+1.
		for (int i = 0; i < 5; i++) {
			assertEquals("" + (i + 1), cc.getStuId(i));
			assertEquals(lx[i], cc.getLx(i));
			assertEquals(bjc[i], cc.isBjc(i));
		}
		assertEquals("0,3", cc.getBjInfo(0).getZz());
		assertEquals("1", cc.getBjInfo(0).getJyqk());
		// Only the entry added with a BjEntity has bj info; the second entry's is null.
		assertEquals(null, cc.getBjInfo(1));
	}

	/** 通讯录: the class group and its parents, search by name and by number, and the stored book when the server is gone. */
	@Test
	public void phoneBook() throws Exception {
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", SchoolServer.addUser("13800000001", "王老师"));
		SchoolServer.addToClass(SchoolServer.addChild(SchoolServer.addUser("13800000002", "李妈妈"), "小明"), clz);
		SchoolServer.addToClass(SchoolServer.addChild(SchoolServer.addUser("13800000003", "张妈妈"), "小红"), clz);
		// The book is reached from the 我 tab of the logged-in head teacher, kept as mine so the
		// same tab can open it again later.
		View mine = MineTabTest.mineTab((MainActivity) Screens.login("13800000001"));
		Activity book = click(mine, R.id.tel_layout, ContactsActivity.class);
		Screens.idle(1000);
		String s = shown(book);
		// Each parent is listed as the child's name plus 家长, with the phone number, under the
		// group named school plus class.
		assertTrue(s, s.contains("[阳光幼儿园大一班]") && s.contains("[小明家长]") && s.contains("[13800000003]"));
		// Results go to the separate search_listView; a child's name matches only that child's
		// parent.
		type(book, R.id.search_et, "小红");
		Screens.idle(500);
		String found = Screens.texts(book.findViewById(R.id.search_listView));
		assertTrue(found, found.contains("[小红家长]") && !found.contains("小明"));
		// A digit fragment matches by phone: 0002 appears only in the first parent's number.
		type(book, R.id.search_et, "0002");
		Screens.idle(500);
		found = Screens.texts(book.findViewById(R.id.search_listView));
		assertTrue(found, found.contains("[小明家长]") && !found.contains("小红"));
		book.finish();

		// With the server stopped the reload gets the network toast, yet the book still lists the
		// group and both parents from the first load.
		SchoolServer.start().stop();
		book = click(mine, R.id.tel_layout, ContactsActivity.class);
		Screens.idle(1000);
		assertTrue(ShadowToast.showedToast("网络异常，无法连接到服务器!"));
		s = shown(book);
		assertTrue(s, s.contains("[阳光幼儿园大一班]") && s.contains("[小明家长]") && s.contains("[小红家长]"));
	}
}
