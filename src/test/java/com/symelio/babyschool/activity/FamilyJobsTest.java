/*
 * Exercises the parent's 我的家庭 screens under Robolectric against SchoolServer, and holds the screen
 * helpers that ClassJobsTest imports statically. The helpers follow one pattern: act on a view,
 * let Screens.idle run queued work for a fixed time, then take the next started intent with
 * started and build that screen with Screens.open. Each test seeds the server, logs in through
 * mineRow or MineTabTest.mineTab, and checks shown texts, toasts through answers, and the family
 * or class JSON the server holds. Texts from Screens.texts are matched as bracketed fragments such
 * as "[小明]".
 */
package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.wheel.AbWheelView;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.biz.cmd.HandleUserLoginCmd;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** The intent of the screen the app opened last, checked against the expected screen. */
	static Intent started(Class<?> screen) {
		// Pops the next intent from the shadow application's queue of started activities, so each
		// call consumes one start and a second call sees the one after it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Clicks the view and opens the screen it starts. */
	static Activity click(Activity a, int id, Class<?> screen) throws Exception {
		// Searching from the decor view finds ids anywhere in the window, not only in the content
		// view.
		return click(a.getWindow().getDecorView(), id, screen);
	}

	/**
	 * The half-second idle lets the click's work queue the start before started checks it.
	 */
	static Activity click(View a, int id, Class<?> screen) throws Exception {
		a.findViewById(id).performClick();
		Screens.idle(500);
		return Screens.open(started(screen));
	}

	/** Logs in and opens the 我 tab's row. */
	static Activity mineRow(String phone, int row, Class<?> screen) throws Exception {
		// Logs in, clicks the row on the 我 tab, and waits a second after opening the screen so its
		// server load can show.
		MineTabTest.mineTab((MainActivity) Screens.login(phone)).findViewById(row).performClick();
		Activity a = Screens.open(started(screen));
		Screens.idle(1000);
		return a;
	}

	/**
	 * setText replaces the whole text and runs the field's text watchers, as typing would.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and checks the toast it brings. */
	static void answers(Activity a, int id, String toast) throws Exception {
		// The 1.5 s idle lets the request and its reply run before the check. showedToast matches
		// any toast shown so far, and the assertion message prints the latest one.
		a.findViewById(id).performClick();
		Screens.idle(1500);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(toast));
	}

	/**
	 * Joins every text in the window, the form the tests search with contains.
	 */
	static String shown(Activity a) {
		return Screens.texts(a.getWindow().getDecorView());
	}

	/** Taps (or long-presses) the row at position as the finger would. */
	static void row(ListView lv, int position, boolean longPress) throws Exception {
		// Only laid-out rows are children, so the position is shifted by the first visible one. A
		// long press goes to the row view itself, while a tap goes through performItemClick so the
		// item click listener gets the position and id.
		Screens.idle(200);
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		if (longPress)
			v.performLongClick();
		else
			lv.performItemClick(v, position, lv.getItemIdAtPosition(position));
		Screens.idle(500);
	}

	/** Clicks a view of the dialog on top. */
	static void dialog(int id) throws Exception {
		// Asserts the latest dialog is still showing before clicking in it, then waits 1.5 s for
		// whatever the button sends.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		Screens.idle(1500);
	}

	/** 我的家庭 shows the child, the other parent with relation and the family code; the relation set is kept in the app and on the server. */
	@Test
	public void myFamily() throws Exception {
		String me = SchoolServer.addUser("13800000002", "李妈妈");
		SchoolServer.addChild(me, "小明");
		// The other parent is added with relation 1, which the family screen shows as 爸爸 after the
		// name.
		SchoolServer.addToFamily(me, SchoolServer.addUser("13800000003", "李先生"), "1");
		Activity fam = mineRow("13800000002", R.id.home_layout, MyFamilyActivity.class);
		String s = shown(fam);
		assertTrue(s, s.contains("[小明]") && s.contains("[李先生(爸爸)]") && s.contains("[13800000003]"));
		// Tapping num_layout loads the family code, which must be exactly six digits.
		fam.findViewById(R.id.num_layout).performClick();
		Screens.idle(1000);
		assertTrue(((TextView) fam.findViewById(R.id.num_tv)).getText().toString().matches("\\d{6}"));
		// Position 2 of the relation dialog is 奶奶; the app keeps that position as the string 2,
		// both in SpUtil and in the server's p2s.
		fam.findViewById(R.id.guanxi_tv).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		row(choices, 2, false);
		Screens.idle(1000);
		assertEquals("奶奶", ((TextView) fam.findViewById(R.id.guanxi_tv2)).getText().toString());
		assertEquals("2", SpUtil.getP2S());
		assertEquals("2", SchoolServer.family(me).getString("p2s"));
	}

	/** A child is added (empty name refused, birthday picked, wrong join code: no class), renamed and removed. */
	@Test
	public void addEditRemoveChild() throws Exception {
		String me = SchoolServer.addUser("13800000002", "李妈妈");
		Activity fam = mineRow("13800000002", R.id.home_layout, MyFamilyActivity.class);
		Activity add = click(fam, R.id.layout1, AddChildActivity.class);
		// Saving with no name is refused before anything else is checked.
		answers(add, R.id.right_iv1, "请输入孩子的姓名");
		type(add, R.id.name_et, "小红");
		add.findViewById(R.id.time_tv).performClick();
		// The three wheels are set directly, and okBtn writes them as year-month-day with
		// two-digit month and day, so 6 becomes 06.
		Dialog picker = ShadowDialog.getLatestDialog();
		((AbWheelView) picker.findViewById(R.id.wheelView1)).setCurrentValue(2021);
		((AbWheelView) picker.findViewById(R.id.wheelView2)).setCurrentValue(6);
		((AbWheelView) picker.findViewById(R.id.wheelView3)).setCurrentValue(15);
		picker.findViewById(R.id.okBtn).performClick();
		assertEquals("2021-06-15", ((TextView) add.findViewById(R.id.time_tv)).getText().toString());
		// A wrong join code still saves the child but with no class: cs stays empty and the toast
		// reports only the failed join.
		type(add, R.id.num_et, "000000");
		answers(add, R.id.right_iv1, "由于加入码错误，无法加入到班级!");
		// Screens.result carries add's result back to the family screen, which then lists the new
		// child.
		Screens.result(fam, add);
		JSONObject child = SchoolServer.family(me).getJSONArray("chs").getJSONObject(0);
		assertEquals("小红", child.getString("u"));
		assertTrue(child.getJSONArray("cs").isEmpty());
		assertTrue(shown(fam).contains("[小红]"));

		ListView kids = (ListView) fam.findViewById(R.id.listView);
		// A long press on the child row opens a menu dialog whose edit_tv starts
		// EditChildActivity.
		row(kids, 0, true);
		dialog(R.id.edit_tv);
		Activity edit = Screens.open(started(EditChildActivity.class));
		type(edit, R.id.name_et, "小红红");
		answers(edit, R.id.right_iv1, "孩子资料修改成功!");
		Screens.result(fam, edit);
		assertTrue(shown(fam).contains("[小红红]"));
		assertEquals("小红红", SchoolServer.family(me).getJSONArray("chs").getJSONObject(0).getString("u"));

		// Delete asks again, and button2 confirms; afterwards the server's chs list is empty and
		// the screen no longer shows the child.
		row(kids, 0, true);
		dialog(R.id.delete_tv);
		dialog(R.id.button2);
		assertTrue(SchoolServer.family(me).getJSONArray("chs").isEmpty());
		assertFalse(shown(fam).contains("小红"));
	}

	/** The only child removed: the empty-list hint shows. */
	@Test
	public void removeOnlyChild() throws Exception {
		SchoolServer.addChild(SchoolServer.addUser("13800000002", "李妈妈"), "小明");
		Activity fam = mineRow("13800000002", R.id.home_layout, MyFamilyActivity.class);
		// Deleting the one child leaves the list empty, and null_tv becomes visible in its place.
		row((ListView) fam.findViewById(R.id.listView), 0, true);
		dialog(R.id.delete_tv);
		dialog(R.id.button2);
		assertEquals(View.VISIBLE, fam.findViewById(R.id.null_tv).getVisibility());
	}

	/** Parent numbers are answered; an added parent shows after the next poll, one is removed, and the old householder is refused. */
	@Test
	public void parents() throws Exception {
		String me = SchoolServer.addUser("13800000002", "李妈妈");
		SchoolServer.addUser("13800000003", "李先生");
		SchoolServer.addToFamily(me, SchoolServer.addUser("13800000004", "王奶奶"), "2");
		View mine = MineTabTest.mineTab((MainActivity) Screens.login("13800000002"));
		Activity fam = click(mine, R.id.home_layout, MyFamilyActivity.class);
		Activity add = click(fam, R.id.layout2, AddParentActivity.class);
		// The number checks run in order: empty, too short, then unknown to the server. Only a
		// registered number with a relation is added, and the screen then finishes.
		answers(add, R.id.right_iv1, "请输入对方的手机号码");
		type(add, R.id.tel_et, "1380000");
		answers(add, R.id.right_iv1, "请输入正确的手机号码");
		type(add, R.id.tel_et, "13900000009");
		answers(add, R.id.right_iv1, "家长号码未注册,请先让其下载客户端并注册!");
		type(add, R.id.tel_et, "13800000003");
		add.findViewById(R.id.guanxi_tv).performClick();
		// Position 1 of the relation dialog is chosen, which the family screen later shows as 爸爸.
		row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 1, false);
		answers(add, R.id.right_iv1, "添加成功");
		assertTrue(add.isFinishing());
		// A push brings the next poll. The app drops a resync within 5 s (real clock) of the
		// last: that time has passed.
		Field last = HandleUserLoginCmd.class.getDeclaredField("lastExecuteTimes");
		last.setAccessible(true);
		last.set(null, 0L);
		XHDBizProxy.onPushReceive(fam, "");
		Screens.idle(2000);
		fam.finish();
		fam = click(mine, R.id.home_layout, MyFamilyActivity.class);
		assertTrue(shown(fam), shown(fam).contains("[李先生(爸爸)]"));

		// Row 0 is the parent who was already in the family; edit_tv followed by button2 removes
		// that parent from the screen and from the server's ops.
		ListView parents = (ListView) fam.findViewById(R.id.plistView);
		row(parents, 0, true);
		dialog(R.id.edit_tv);
		dialog(R.id.button2);
		assertFalse(shown(fam).contains("王奶奶"));
		assertFalse(SchoolServer.family(me).getString("ops").contains("王奶奶"));
		// After the removal, row 0 is the parent just added. Its delete_tv makes the server's
		// hzphone that parent's number, and the former householder is then refused a new child.
		row(parents, 0, true);
		dialog(R.id.delete_tv);
		assertEquals("13800000003", SchoolServer.family(me).getString("hzphone"));
		answers(fam, R.id.layout1, "您不是户主，不能添加孩子");
	}

	/** A child's classes: a wrong code refused, an approval class leaves the child pending and tells the teacher, an open class joined and left. */
	@Test
	public void childClasses() throws Exception {
		String teacher = SchoolServer.addUser("13800000001", "王老师");
		String kid = SchoolServer.addChild(SchoolServer.addUser("13800000002", "李妈妈"), "小明");
		String open = SchoolServer.addClass("阳光幼儿园", "大一班", teacher);
		String strict = SchoolServer.addClass("阳光幼儿园", "大二班", teacher);
		// Only strict gets setClass value 1, so the approval reply below comes from that class and
		// not from open.
		SchoolServer.setClass(strict, teacher, 1);
		Activity fam = mineRow("13800000002", R.id.home_layout, MyFamilyActivity.class);
		// Tapping the child opens that child's own class list.
		row((ListView) fam.findViewById(R.id.listView), 0, false);
		Activity classes = Screens.open(started(MyChildClassActivity.class));
		Activity add = click(classes, R.id.ok_layout, AddClassActivity.class);
		type(add, R.id.num_et, "1234");
		answers(add, R.id.right_iv1, "加入码错误，无法加入班级！");
		// The approval class does not take the child in: its id waits in pending, and the head
		// teacher gets a message naming the child and the class.
		type(add, R.id.num_et, SchoolServer.joinCode(strict));
		answers(add, R.id.right_iv1, "您的申请信息已发给对方，请通知对方通过客户端进行确认！");
		assertEquals(kid, SchoolServer.classState(strict).getJSONArray("pending").getString(0));
		assertTrue(SchoolServer.messagesFor(teacher).toJSONString().contains("申请让孩子小明加入大二班"));
		// The add screen is still open after the pending reply, so a second code can be tried; the
		// open class takes the child at once.
		type(add, R.id.num_et, SchoolServer.joinCode(open));
		answers(add, R.id.right_iv1, "成功加入!");
		Screens.result(classes, add);
		assertTrue(shown(classes).contains("[大一班]"));
		assertTrue(SchoolServer.classState(open).getJSONArray("kids").contains(kid));

		// The joined class row opens QuitActivity; quitting needs button2 to confirm, and the
		// server's kids list is empty afterwards.
		row((ListView) classes.findViewById(R.id.listView), 0, false);
		Activity quit = Screens.open(started(QuitActivity.class));
		quit.findViewById(R.id.quit).performClick();
		dialog(R.id.button2);
		assertTrue(ShadowToast.showedToast("成功退出！") && quit.isFinishing());
		assertTrue(SchoolServer.classState(open).getJSONArray("kids").isEmpty());
	}

	/** Join-code answers: a closed class, a same-named child, a class of the same school year, approval without a teacher. */
	@Test
	public void joinCodeAnswers() throws Exception {
		String me = SchoolServer.addUser("13800000002", "李妈妈");
		String kid = SchoolServer.addChild(me, "小明");
		// None of these classes has a head teacher. setClass gives closed the value 99 and noHead
		// the value 1, and the expected toasts below follow them in that order.
		String closed = SchoolServer.addClass("阳光幼儿园", "大一班", null);
		SchoolServer.setClass(closed, null, 99);
		String same = SchoolServer.addClass("阳光幼儿园", "大二班", null);
		// A child of the same name from another family is already in same, so joining that class
		// is refused by name.
		SchoolServer.addToClass(SchoolServer.addChild(SchoolServer.addUser("13800000005", "张妈妈"), "小明"), same);
		String noHead = SchoolServer.addClass("星星幼儿园", "小一班", null);
		SchoolServer.setClass(noHead, null, 1);
		Activity fam = mineRow("13800000002", R.id.home_layout, MyFamilyActivity.class);
		row((ListView) fam.findViewById(R.id.listView), 0, false);
		Activity add = click(Screens.open(started(MyChildClassActivity.class)), R.id.ok_layout, AddClassActivity.class);
		// codes and toasts are parallel arrays; each entry is a class id, turned into that class's
		// join code before typing.
		String[] codes = { closed, same, noHead, SchoolServer.addClass("星星幼儿园", "小二班", null) };
		String[] toasts = { "班级停止学生加入，请联系班主任！", "由于已经存在同名孩子，无法加入班级！",
				"班级不存在或者被停用，无法加入班级！", "孩子已经在同一学年相同学段的班级加入，不能再加入新班级！" };
		for (int i = 0; i < codes.length; i++) {
			if (i == 3) // meanwhile the child is in a class of this school year
				SchoolServer.addToClass(kid, SchoolServer.addClass("阳光幼儿园", "大三班", null));
			type(add, R.id.num_et, SchoolServer.joinCode(codes[i]));
			answers(add, R.id.right_iv1, toasts[i]);
		}
		// Every code was refused, so the child holds only the class it was put in directly on the
		// server, and the add screen stays open.
		assertEquals(1, SchoolServer.family(me).getJSONArray("chs").getJSONObject(0).getJSONArray("cs").size());
		assertFalse(add.isFinishing());
	}

	/** Access cards of the child's class: none listed, one bound and listed, then reported lost. */
	@Test
	public void cards() throws Exception {
		// The card screen lists the cards of the child's class; with none bound it shows 暂未设置门禁卡.
		String kid = SchoolServer.addChild(SchoolServer.addUser("13800000002", "李妈妈"), "小明");
		SchoolServer.addToClass(kid, SchoolServer.addClass("阳光幼儿园", "大一班", null));
		Activity set = click(mineRow("13800000002", R.id.home_layout, MyFamilyActivity.class), R.id.layout3,
				SetCardActivity.class);
		Screens.idle(1000);
		assertTrue(shown(set), shown(set).contains("[暂未设置门禁卡]"));
		type(set, R.id.card_et, "12345678");
		type(set, R.id.px_et, "李妈妈");
		// Binding sends the card number and holder; the list header and the number then appear,
		// and the server's cards for the child is that number.
		answers(set, R.id.ok_layout, "添加成功!");
		assertTrue(shown(set).contains("[已绑卡列表]") && shown(set).contains("[12345678]"));
		assertEquals("12345678", SchoolServer.cards(kid));
		((ListView) set.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.cha_layout).performClick();
		// cha_layout on the first card row asks to report the card lost; button2 confirms, after
		// which the server's cards for the child is empty.
		dialog(R.id.button2);
		assertTrue(ShadowToast.showedToast("挂失成功!"));
		assertEquals("", SchoolServer.cards(kid));
		assertTrue(shown(set).contains("[暂未设置门禁卡]"));
	}

	/** Card checks: an empty card or holder is asked for, a malformed card and one another child holds are refused. */
	@Test
	public void cardChecks() throws Exception {
		String me = SchoolServer.addUser("13800000002", "李妈妈");
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", null);
		String first = SchoolServer.addChild(me, "小明"), second = SchoolServer.addChild(me, "小红");
		SchoolServer.addToClass(first, clz);
		SchoolServer.addToClass(second, clz);
		Activity set = click(mineRow("13800000002", R.id.home_layout, MyFamilyActivity.class), R.id.layout3,
				SetCardActivity.class);
		// The checks run in order: card number, then holder, then the number's form, where 12ab is
		// refused as illegal.
		answers(set, R.id.ok_layout, "请输入门禁卡卡号");
		type(set, R.id.card_et, "12ab");
		answers(set, R.id.ok_layout, "请输入持卡人信息");
		type(set, R.id.px_et, "李妈妈");
		answers(set, R.id.ok_layout, "非法门禁卡,无法绑定!");
		type(set, R.id.card_et, "12345678");
		answers(set, R.id.ok_layout, "添加成功!");
		// namelayout opens a popup listing the children; the second row's view is built from the
		// adapter and clicked to switch the screen to the second child.
		set.findViewById(R.id.namelayout).performClick();
		ListView kids = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		kids.getAdapter().getView(1, null, kids).performClick();
		Screens.idle(1000);
		assertTrue(shown(set).contains("[小红]"));
		type(set, R.id.card_et, "12345678");
		type(set, R.id.px_et, "李妈妈");
		// The number is still bound to the first child, so binding it for the second is refused
		// and the second keeps no card.
		answers(set, R.id.ok_layout, "该门禁卡正在使用,无法再次绑定!");
		assertEquals("", SchoolServer.cards(second));
	}
}
