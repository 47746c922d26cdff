package com.symelio.babyschool.activity;

import static com.symelio.babyschool.Screens.next;
import static com.symelio.babyschool.Screens.result;
import static com.symelio.babyschool.activity.ChatJobsTest.ME;
import static com.symelio.babyschool.activity.ChatJobsTest.OTHER;
import static com.symelio.babyschool.activity.ChatJobsTest.homeRow;
import static com.symelio.babyschool.activity.ChatJobsTest.menu;
import static com.symelio.babyschool.activity.ChatJobsTest.openChat;
import static com.symelio.babyschool.activity.ChatJobsTest.row;
import static com.symelio.babyschool.activity.ChatJobsTest.rows;
import static com.symelio.babyschool.activity.ChatJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.symelio.babyschool.Gallery;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.server.SchoolServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the chat jobs rest on, and the mended slips of deleting a message and of news rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Deleting a chat's newest message makes the newest earlier one the session's preview. */
	@Test
	public void deletingTheNewestMessageShowsTheNewestEarlierOne() throws Exception {
		String me = SchoolServer.addUser(ME, "张妈妈");
		String other = SchoolServer.addUser(OTHER, "王老师");
		for (String t : new String[] { "一", "二", "三" })
			SchoolServer.sendMessage(other, me, t);
		MainActivity main = (MainActivity) Screens.login(ME);
		menu(row(openChat(main, "王老师").get(), "[三]"), R.id.delete_tv);
		main.homeFragment.initdata();
		String preview = Screens.texts(homeRow(main, "王老师"));
		assertTrue(preview, preview.contains("[二 ]"));
	}

	/** In a class group the preview left after deleting the newest message keeps its "sender:". */
	@Test
	public void deletingInAGroupKeepsTheSenderInThePreview() throws Exception {
		String teacher = ChatJobsTest.classGroup()[2];
		MainActivity main = (MainActivity) Screens.login(ME);
		ChatActivity chat = openChat(main, "大一班").get();
		send(chat, "收到");
		menu(row(chat, "[收到]"), R.id.delete_tv);
		main.homeFragment.initdata();
		String preview = Screens.texts(homeRow(main, "大一班"));
		assertTrue(preview, preview.contains("[王老师老师:明天春游 ]"));
	}

	/** A news row (a post published from the chat) opens its page with the item's title. */
	@Test
	public void newsRowOpensItsPageWithItsTitle() throws Exception {
		String me = SchoolServer.addUser(ME, "张妈妈");
		String other = SchoolServer.addUser(OTHER, "王老师");
		SchoolServer.sendMessage(other, me, "请发通知");
		ChatActivity chat = openChat((MainActivity) Screens.login(ME), "王老师").get();
		chat.findViewById(R.id.iv6).performClick();
		Activity tw = Screens.open(next());
		((TextView) tw.findViewById(R.id.name_et)).setText("春游通知");
		((TextView) tw.findViewById(R.id.content_et)).setText("带好水壶");
		tw.findViewById(R.id.right_iv1).performClick();
		Screens.idle(1000);
		result(chat, tw);
		assertEquals("n", ChatJobsTest.lastTo(other).getString("t"));
		View news = chat.listView.getAdapter().getView(chat.list.size() - 1, null, chat.listView);
		news.findViewById(R.id.bg_layout).performClick();
		Intent page = next();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("春游通知", page.getStringExtra("title"));
	}

	/** A voice tap shorter than a second is refused each time, and none reaches the other user. */
	@Test
	public void shortVoiceTapsSendNothing() throws Exception {
		String me = SchoolServer.addUser(ME, "张妈妈");
		String other = SchoolServer.addUser(OTHER, "王老师");
		SchoolServer.sendMessage(other, me, "在吗");
		Gallery.mount();
		ChatActivity chat = openChat((MainActivity) Screens.login(ME), "王老师").get();
		chat.findViewById(R.id.iv4).performClick();
		View speak = chat.findViewById(R.id.yuyin_tv);
		Field voice = ChatActivity.class.getDeclaredField("voiceFile");
		voice.setAccessible(true);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			Files.write(new File((String) voice.get(chat)).toPath(), "#!AMR\n".getBytes());
			Screens.idle(300);
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 10, 0));
			Screens.idle(1000);
			assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, SchoolServer.messagesFor(other).size());
	}

	/** Pasting into the chat's input puts the copied text at the cursor, not at the end. */
	@Test
	public void pasteGoesInAtTheCursor() throws Exception {
		String me = SchoolServer.addUser(ME, "张妈妈");
		SchoolServer.sendMessage(SchoolServer.addUser(OTHER, "王老师"), me, "在吗");
		ChatActivity chat = openChat((MainActivity) Screens.login(ME), "王老师").get();
		EditText input = (EditText) chat.findViewById(R.id.send_et);
		input.setText("你好");
		input.setSelection(0);
		((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).setText("明天");
		input.onTextContextMenuItem(android.R.id.paste);
		assertEquals("明天你好", input.getText().toString());
	}

	/**
	 * A text that failed is kept once when sent again unsent, and deleting a chat's only message
	 * closes the chat and drops the session from 信息.
	 */
	@Test
	public void unsentTextKeptOnceAndLastMessageDeleteClosesTheChat() throws Exception {
		String clz = ChatJobsTest.classGroup()[3];
		MainActivity main = (MainActivity) Screens.login(ME);
		ChatActivity chat = openChat(main, "大一班").get();
		SchoolServer.closeGroup(clz, true);
		send(chat, "收到");
		send(chat, "收到");
		assertEquals("[明天春游][收到]", rows(chat));

		SchoolServer.sendMessage(SchoolServer.userIdByPhone(OTHER), SchoolServer.userIdByPhone(ME), "在吗");
		com.symelio.babyschool.biz.XHDBizProxy.onPushReceive(main, "");
		Screens.idle(1000);
		chat = openChat(main, "李爸爸").get();
		menu(row(chat, "[在吗]"), R.id.delete_tv);
		assertTrue(chat.isFinishing());
		main.homeFragment.initdata();
		Screens.idle(100);
		String home = Screens.texts(main.homeFragment.getView());
		assertFalse(home, home.contains("[李爸爸]"));
	}
}
