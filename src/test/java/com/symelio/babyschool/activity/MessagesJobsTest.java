/*
 * Robolectric tests of the 信息 tab's jobs. Each test adds users and messages on SchoolServer, logs
 * in with Screens, and then works the UI: pull-to-refresh, push receivers taken from the manifest,
 * session rows and their long-press menu, the + popup, the update dialog, the download service,
 * the recipient chooser and search. Results are checked in three places: the local P_SESSION_MSG
 * table read through DbHelper, SpUtil values, and Robolectric shadows of notifications, toasts,
 * dialogs and started activities or services. The static helpers home, rows, row, stored,
 * receiver, longPress and download are shared by the tests, and MainScreenTest.pull supplies the
 * drag.
 */
package com.symelio.babyschool.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.ZXing.CaptureActivity;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.biz.push.HWPushReceiver;
import com.symelio.babyschool.biz.push.XMPushMessageReceiver;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.verson.DownloadService;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages from the 信息 tab: receiving, push, the session list, update offer, new message and search. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
	/**
	 * The application, set in setUp after the reset. getui and title use it, and so do the
	 * notification and started-intent checks.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Shows the 信息 tab as a tap on the tab bar does; returns its session list. */
	static ListView home(MainActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(1).performClick();
		// Gives the tab switch 500 ms of Screens.idle before the list is looked up.
		Screens.idle(500);
		return (ListView) main.homeFragment.getView().findViewById(R.id.listView);
	}

	/** The visible texts of each row of a list. */
	static List<String> rows(AdapterView<?> list) {
		// Each row comes from getView(i, null, list), a fresh view with no recycling, so rows that
		// are off screen are read too and scrolling does not matter.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(Screens.texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** Messages from the sender stored for the logged-in user. */
	static int stored(String from) {
		// The finally block closes the database even when the count query throws.
		IDbHelper db = DbHelper.getDb(false);
		try {
			// Counts the messages whose SID is the logged-in user's id and whose FROMER is the
			// given sender.
			return db.selectInteger(((SqlBuffer) SqlBuffer.build().select("count(*)").from("P_SESSION_MSG")
					.where("SID", SpUtil.getUserId()).and("FROMER", from)).toSql());
		} finally {
			db.close();
		}
	}

	/** The row that shows the title, or null. */
	static String row(AdapterView<?> list, String title) {
		// The closing bracket in "[title] " keeps a longer name that only starts with title from
		// matching. The first matching row is returned.
		for (String row : rows(list))
			if (row.contains("[" + title + "] "))
				return row;
		return null;
	}

	/** Job 1: a pull on 信息 stores the messages, counts them unread, notifies; a second pull adds nothing. */
	@Test
	public void receiveNewMessages() throws Exception {
		String me = SchoolServer.addUser("13800000011", "张妈妈");
		String teacher = SchoolServer.addUser("13900000012", "王老师");
		MainActivity main = (MainActivity) Screens.login("13800000011");
		ListView list = home(main);
		SchoolServer.sendMessage(teacher, me, "明天春游");
		// The id of the newer message, which SpUtil.getLastMsgId must equal after the pull.
		long last = SchoolServer.sendMessage(teacher, me, "带水壶");
		AbPullToRefreshView pull = (AbPullToRefreshView) main.homeFragment.getView().findViewById(R.id.mPullRefreshView);
		MainScreenTest.pull(pull);
		for (int i = 0; i < 50 && row(list, "王老师") == null; i++)
			Screens.idle(500);
		String row = row(list, "王老师");
		// The row shows the newest text, 带水壶, and the unread count 2.
		assertTrue(row, row.contains("[王老师]") && row.contains("[带水壶 ]") && row.contains("[2]"));
		assertEquals(last, SpUtil.getLastMsgId());
		assertEquals(2, stored(teacher));
		// Two messages give one notification whose text counts both.
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("王老师", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("收到2条新信息", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A second pull finds nothing new: the stored count stays 2 and the row text is unchanged,
		// so nothing was duplicated.
		MainScreenTest.pull(pull);
		Screens.idle(2000);
		assertEquals(2, stored(teacher));
		assertEquals(row, row(list, "王老师"));
	}

	/** Job 2: a push to the manifest's Getui, MiPush or HMS receiver polls in a message; an old id does not. */
	@Test
	public void pushBringsMessages() throws Exception {
		String me = SchoolServer.addUser("13800000011", "张妈妈");
		String teacher = SchoolServer.addUser("13900000012", "王老师");
		Screens.login("13800000011");
		// Receiver class names come from the packaged manifest, so each push path runs the class
		// that is actually declared.
		List<String> receivers = new ArrayList<String>();
		for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_RECEIVERS).receivers)
			receivers.add(r.name);

		long first = SchoolServer.sendMessage(teacher, me, "一");
		// The first message arrives through the Getui receiver.
		getui(receivers, first);
		Screens.idle(1000);
		assertEquals(1, stored(teacher));
		// The MiPush pass-through callback gets the same payload shape: for an id of 42 the
		// content would be v2#{"mi":42}.
		long id = SchoolServer.sendMessage(teacher, me, "二");
		((XMPushMessageReceiver) receiver(receivers, "XMPushMessageReceiver"))
				.onReceivePassThroughMessage(app, new MiPushMessage("v2#{\"mi\":" + id + "}"));
		Screens.idle(1000);
		assertEquals(2, stored(teacher));
		// The HMS receiver gets the payload as UTF-8 bytes, together with an empty Bundle.
		id = SchoolServer.sendMessage(teacher, me, "三");
		((HWPushReceiver) receiver(receivers, "HWPushReceiver")).onPushMsg(app,
				("v2#{\"mi\":" + id + "}").getBytes("UTF-8"), new Bundle());
		Screens.idle(1000);
		assertEquals(3, stored(teacher));
		// The push path records the newest id it handled.
		assertEquals(id, SpUtil.getPushLastMsgId());

		// Message 四 is on the server, but Getui resends the first id. The count stays 3, so an old
		// id does not poll it in.
		SchoolServer.sendMessage(teacher, me, "四");
		getui(receivers, first);
		Screens.idle(1000);
		assertEquals(3, stored(teacher));
	}

	/** The receiver that the manifest declares under the simple class name. */
	static Object receiver(List<String> declared, String simpleName) throws Exception {
		// Matches on "." plus the simple name, and the first match wins. The class needs a
		// no-argument constructor. If no name matches, an AssertionError is thrown.
		for (String name : declared)
			if (name.endsWith("." + simpleName))
				return Class.forName(name).getDeclaredConstructor().newInstance();
		throw new AssertionError(simpleName + " not in the manifest");
	}

	/** A pass-through message as the Getui service broadcasts it. */
	void getui(List<String> receivers, long msgId) throws Exception {
		// The payload has the same v2# shape as the other receivers' payloads. getBytes() uses the
		// default charset, which gives the same bytes as UTF-8 for these ASCII characters.
		Intent push = new Intent().putExtra("action", 10001).putExtra("payload",
				("v2#{\"mi\":" + msgId + "}").getBytes());
		((android.content.BroadcastReceiver) receiver(receivers, "GeTuiPushReceiverImp")).onReceive(app, push);
	}

	/** Job 3: sessions newest first with message, time and unreads; tap, pin, unpin, delete; search, + menu. */
	@Test
	public void sessionList() throws Exception {
		String me = SchoolServer.addUser("13800000011", "张妈妈");
		String wang = SchoolServer.addUser("13900000012", "王老师");
		String li = SchoolServer.addUser("13900000013", "李老师");
		Screens.login("13800000011");
		SchoolServer.sendMessage(wang, me, "早上好");
		SchoolServer.sendMessage(li, me, "明天春游");
		SchoolServer.sendMessage(li, me, "带水壶");
		// The relaunch opens the main screen on messages already stored, so the list is read as it
		// first loads.
		MainActivity main = (MainActivity) Screens.relaunch();
		ListView list = home(main);
		List<String> rows = rows(list);
		// Three rows: the two senders and the notepad session.
		assertEquals(3, rows.size());
		// 李老师 sent last, so that row comes first. The row reads: unread count, time as H:MM or
		// HH:MM, name, and last message.
		assertTrue(rows.get(0), rows.get(0).matches("\\[2\\] \\[\\d{1,2}:\\d\\d\\] \\[李老师\\] \\[带水壶 \\] "));
		assertTrue(rows.toString(),
				row(list, "王老师").matches("\\[1\\] \\[\\d{1,2}:\\d\\d\\] \\[王老师\\] \\[早上好 \\] "));
		assertTrue(row(list, "小小记事本") != null);

		// A fresh row view and an id of 0 are enough for the item click. The session id is worked
		// out from li's id alone.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent chat = Screens.next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(XHDBizProxy.calSessionId(new String[] { li }), chat.getStringExtra("sessionId"));
		assertEquals("李老师", chat.getStringExtra("name"));

		// The row's index is found by its text, because the newest-first order decides where 王老师
		// sits.
		Dialog menu = longPress(list, rows(list).indexOf(row(list, "王老师")));
		assertEquals("[王老师] [置顶该聊天] [删除该聊天] ", Screens.texts(menu.getWindow().getDecorView()));
		// Pinning moves 王老师 to the top, with [置顶] before its message.
		menu.findViewById(R.id.zhiding_tv).performClick();
		String top = rows(list).get(0);
		assertTrue(top, top.contains("[王老师] ") && top.contains("[[置顶]早上好 ]"));
		// On the pinned row the menu offers 取消置顶. Clicking it unpins the row, and 李老师, the newest,
		// goes back to the top.
		menu = longPress(list, 0);
		assertTrue(Screens.texts(menu.getWindow().getDecorView()).contains("[取消置顶]"));
		menu.findViewById(R.id.zhiding_tv).performClick();
		assertTrue(rows(list).get(0).contains("[李老师] "));
		// Deleting removes the row and 王老师's stored messages, while 李老师's two stay.
		longPress(list, rows(list).indexOf(row(list, "王老师"))).findViewById(R.id.delete_tv).performClick();
		assertEquals(2, rows(list).size());
		assertEquals(null, row(list, "王老师"));
		assertEquals(0, stored(wang));
		assertEquals(2, stored(li));

		View page = main.homeFragment.getView();
		page.findViewById(R.id.right_iv2).performClick();
		assertEquals(MessageSearchActivity.class.getName(), Screens.next().getComponent().getClassName());
		// Parallel arrays: popup item i must read items[i] and open screens[i]. 意见反馈 opens a
		// ChatActivity.
		String[] items = { "新建信息", "扫一扫", "意见反馈" };
		Class<?>[] screens = { NewBuildActivity.class, CaptureActivity.class, ChatActivity.class };
		for (int i = 0; i < items.length; i++) {
			// The + button is clicked on every round, and the latest popup window is fetched anew
			// each time.
			page.findViewById(R.id.right_iv1).performClick();
			ListView pop = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
			View item = pop.getAdapter().getView(i, null, pop);
			assertEquals("[" + items[i] + "] ", Screens.texts(item));
			item.findViewById(R.id.layout).performClick();
			Intent opened = Screens.next();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			Screens.idle(300);
		}
		// After the three choices, the + button still brings up a popup that is showing.
		page.findViewById(R.id.right_iv1).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	/** A long press on the row (the list's own long-press handling); returns the menu that shows. */
	static Dialog longPress(ListView list, int position) throws Exception {
		// getChildAt only sees rows the list has laid out, and it counts from the first visible
		// one. With the first visible position 1, position 3 maps to child 2.
		Screens.idle(300);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return menu;
	}

	/** Job 4: a newer version offers the update; 立即更新 downloads the served file; a missing one fails. */
	@Test
	public void updateOffer() throws Exception {
		SchoolServer.addUser("13800000011", "张妈妈");
		Screens.login("13800000011");
		byte[] apk = "APK 2.0".getBytes();
		// addFile returns the URL the download is pointed at. updateOffer later rewrites its fid=
		// part.
		String url = SchoolServer.addFile("app.apk", apk);
		SchoolServer.setNewVersion("2.0", url, "修复了已知问题");
		Screens.relaunch();
		// Relaunching with a newer version set on the server brings up the offer dialog.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertTrue(Screens.texts(offer.getWindow().getDecorView()).contains("[版本更新] [修复了已知问题]"));
		offer.findViewById(R.id.button2).performClick(); // 立即更新
		assertFalse(offer.isShowing());
		// Clicking the button must start DownloadService, with the served URL in the url extra.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals(url, start.getStringExtra("url"));

		download(start);
		// The downloaded file is update.apk in the external cache dir, or in the cache dir when
		// there is none, and it must hold the served bytes.
		File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
		assertArrayEquals(apk, Files.readAllBytes(new File(dir, "update.apk").toPath()));
		// The install intent views the file with the APK MIME type.
		Intent install = Screens.next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("宝宝学校下载完成", title());

		// replaceAll rewrites everything from fid= to the end, so ...?fid=app.apk becomes
		// ...?fid=none.apk. The same intent is reused with only the url changed.
		download(start.putExtra("url", url.replaceAll("fid=.*", "fid=none.apk")));
		assertEquals("宝宝学校下载失败", title());
	}

	/** Runs the download service on the intent until its download ends. */
	static void download(Intent start) throws Exception {
		// Creates the service and delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		// Waits until the static is_loading flag drops or 10 s of wall time pass. The assert below
		// fails if the download is still running.
		for (long end = System.currentTimeMillis() + 10000; DownloadService.is_loading
				&& System.currentTimeMillis() < end;)
			Screens.idle(100);
		assertFalse(DownloadService.is_loading);
	}

	/**
	 * Reads the title of notification 101. Success and failure both use id 101, so the latest
	 * outcome is the one read.
	 */
	String title() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(101);
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/** Job 8: 新建信息 with no one chosen says 请添加收件人; with the teacher chosen it opens that chat. */
	@Test
	public void newMessageToChosen() throws Exception {
		String me = SchoolServer.addUser("13800000011", "张妈妈");
		String teacher = SchoolServer.addUser("13900000012", "王");
		// The class has the teacher and two children with different parents, so the chooser lists
		// more than one person.
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", teacher);
		SchoolServer.addToClass(SchoolServer.addChild(me, "小明"), clz);
		SchoolServer.addToClass(SchoolServer.addChild(SchoolServer.addUser("13800000013", "李爸爸"), "小红"), clz);
		MainActivity main = (MainActivity) Screens.login("13800000011");
		home(main);
		View page = main.homeFragment.getView();
		page.findViewById(R.id.right_iv1).performClick();
		ListView pop = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		pop.getAdapter().getView(0, null, pop).findViewById(R.id.layout).performClick(); // 新建信息
		Intent newBuild = Screens.next();
		// A controller is used so the test can pause, stop and restart NewBuild around the
		// chooser, as happens while the chooser is in front.
		ActivityController<NewBuildActivity> nb = Robolectric.buildActivity(NewBuildActivity.class, newBuild).setup();
		NewBuildActivity screen = nb.get();

		Activity chose = Screens.open(Screens.next()); // NewBuild asks for receivers at once
		assertEquals(ChoseActivity.class, chose.getClass());
		nb.pause().stop();
		chose.findViewById(R.id.right_Btn).performClick(); // 确定 with no one chosen
		assertTrue(chose.isFinishing());
		// Brings NewBuild back once the chooser has finished.
		nb.restart().resume();
		((EditText) screen.findViewById(R.id.send_et)).setText("明天见");
		screen.findViewById(R.id.send_iv).performClick();
		// Sending with no recipient only shows the toast and keeps the screen open.
		assertEquals("请添加收件人", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.right_iv1).performClick();
		chose = Screens.open(Screens.next());
		nb.pause().stop();
		ExpandableListView groups = (ExpandableListView) chose.findViewById(R.id.listView);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals("[大一班] ", Screens.texts(adapter.getGroupView(0, false, null, groups)));
		View person = null;
		// Keeps the last child row reading [王老师] . If there is none, person stays null and the
		// click below throws.
		for (int i = 0; i < adapter.getChildrenCount(0); i++)
			if ("[王老师] ".equals(Screens.texts(adapter.getChildView(0, i, false, null, groups))))
				person = adapter.getChildView(0, i, false, null, groups);
		((CheckBox) person.findViewById(R.id.child_checkbox)).performClick();
		// The confirm button shows how many people are chosen.
		assertEquals("确定(1)", ((Button) chose.findViewById(R.id.right_Btn)).getText().toString());
		chose.findViewById(R.id.right_Btn).performClick();
		nb.restart().resume();
		AdapterView<?> chosen = (AdapterView<?>) screen.findViewById(R.id.gridView);
		assertEquals("[王老师] ", rows(chosen).get(0));
		screen.findViewById(R.id.send_iv).performClick();
		assertTrue(screen.isFinishing());

		// Hands NewBuild's result back to main under the intent that started it. Main must then
		// open the chat with the text and the newsend flag.
		shadowOf(main).receiveResult(newBuild, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Intent chat = Screens.next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(XHDBizProxy.calSessionId(new String[] { teacher }), chat.getStringExtra("sessionId"));
		assertEquals("明天见", chat.getStringExtra("text"));
		assertEquals("newsend", chat.getStringExtra("flag"));
		nb.pause().stop().destroy();
	}

	/** Job 9: a word finds messages of two sessions, newest first; a tap opens that chat at the message. */
	@Test
	public void searchMessages() throws Exception {
		// Two of the three messages contain 春游, and they come from different senders.
		String me = SchoolServer.addUser("13800000011", "张妈妈");
		String wang = SchoolServer.addUser("13900000012", "王老师");
		String li = SchoolServer.addUser("13900000013", "李老师");
		SchoolServer.sendMessage(wang, me, "明天春游去公园");
		SchoolServer.sendMessage(li, me, "春游带水壶");
		SchoolServer.sendMessage(li, me, "下午好");
		MainActivity main = (MainActivity) Screens.login("13800000011");
		home(main);
		main.homeFragment.getView().findViewById(R.id.right_iv2).performClick();
		Activity search = Screens.open(Screens.next());
		((EditText) search.findViewById(R.id.search_et)).setText("春游");
		// The hit list is read straight after setText, with no search button clicked.
		ListView hits = (ListView) search.findViewById(R.id.listView);
		List<String> rows = rows(hits);
		assertEquals(2, rows.size());
		// 李老师's hit is newer, so it comes first.
		assertTrue(rows.get(0), rows.get(0).startsWith("[李老师] ") && rows.get(0).contains("[春游带水壶 ]"));
		assertTrue(rows.get(1), rows.get(1).startsWith("[王老师] ") && rows.get(1).contains("[明天春游去公园 ]"));

		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		Intent chat = Screens.next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(XHDBizProxy.calSessionId(new String[] { li }), chat.getStringExtra("sessionId"));
		assertEquals("李老师", chat.getStringExtra("name"));
		// atMsgId must be the MSGID stored for the hit's text in the user's session messages.
		IDbHelper db = DbHelper.getDb(false);
		try {
			assertEquals(db.selectString(((SqlBuffer) SqlBuffer.build().select("MSGID").from("P_SESSION_MSG")
					.where("SID", me).and("QKEY", "春游带水壶")).toSql()), chat.getStringExtra("atMsgId"));
		} finally {
			db.close();
		}
	}
}
