/*
 * Exercises the chat screens against SchoolServer, with two or more users seeded on the server.
 * Each test resets through Screens, seeds users, classes and messages, and logs one user in
 * through the login screen. It then drives the 信息 list, the chat, and the members, forward and
 * feedback screens by taps. Finally it checks what the server queued for each receiver and what
 * the rows show. The helpers at the end are also used by the article and rule tests: classGroup
 * seeds a class, openChat reloads 信息 and opens a session by its title, and send, menu, row and
 * rows work on the chat's list adapter.
 */
package com.symelio.babyschool.activity;

import static com.symelio.babyschool.Screens.next;
import static com.symelio.babyschool.Screens.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.ActivityTack;
import com.symelio.babyschool.Gallery;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.entity.MessageEntity;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.Expressions;
import com.symelio.babyschool.util.VoicePlayClickListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The chat jobs, two users apart: what one sends through the app reaches the other on the server,
 * and what the other sends shows in the open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * ME logs in for most tests; classGroup registers ME as the first parent and OTHER as the
	 * second.
	 */
	static final String ME = "13800000021", OTHER = "13900000022";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/**
	 * A chat shows its newest ten messages, loads older ones at the top, clears the unread count,
	 * keeps a draft per session, sends text and a page-0 expression (an empty text sends nothing)
	 * and shows the other user's reply.
	 */
	@Test
	public void historyReadMarksDraftsTextsAndExpressions() throws Exception {
		// Twelve messages from one sender are more than the ten a chat shows at first; the third
		// user's message gives a second session for the draft checks.
		String me = SchoolServer.addUser(ME, "张妈妈");
		String other = SchoolServer.addUser(OTHER, "王老师");
		String third = SchoolServer.addUser("13900000023", "李老师");
		for (int i = 1; i <= 12; i++)
			SchoolServer.sendMessage(other, me, "消息" + i);
		SchoolServer.sendMessage(third, me, "你好");
		MainActivity main = (MainActivity) Screens.login(ME);
		String home = Screens.texts(homeRow(main, "王老师"));
		// The session row shows the unread count as a text of its own, [12].
		assertTrue(home, home.contains("[12]"));

		ChatActivity chat = openChat(main, "王老师").get();
		assertEquals(10, chat.listView.getAdapter().getCount());
		// Only the newest ten show at first: 消息3 to 消息12.
		assertTrue(rows(chat).startsWith("[消息3]") && rows(chat).endsWith("[消息12]"));
		chat.listView.setSelection(0);
		Screens.idle(100);
		// AbsListView keeps its scroll listener in a private field. The test reads it and reports
		// an idle scroll while the list sits at position 0, as a user stopping at the top would.
		// That loads the two older messages.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(chat.listView)).onScrollStateChanged(chat.listView,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(12, chat.listView.getAdapter().getCount());
		assertTrue(rows(chat).startsWith("[消息1]"));
		// After the chat was opened, reloading 信息 must no longer show the unread count.
		main.homeFragment.initdata();
		Screens.idle(100);
		assertFalse(Screens.texts(homeRow(main, "王老师")).contains("[12]"));

		chat.findViewById(R.id.send_iv).performClick();
		Screens.idle(500);
		// A tap on send with an empty input must queue nothing.
		assertEquals(0, SchoolServer.messagesFor(other).size());
		send(chat, "明天见");
		assertEquals("明天见", lastTo(other).getString("m"));
		assertEquals("", input(chat));
		assertTrue(rows(chat).endsWith("[明天见]"));
		chat.findViewById(R.id.bq).performClick();
		Screens.idle(100);
		GridView page0 = (GridView) chat.viewpager.getChildAt(0);
		// The pager's children need not be in page order, so this looks for the grid whose adapter
		// holds eight items; if no child matches, the loop ends in an exception.
		for (int i = 0; page0.getAdapter() == null || page0.getAdapter().getCount() != 8; i++)
			page0 = (GridView) chat.viewpager.getChildAt(i);
		// Item 1 of that page is sent as the text Expressions.expressionImgNames0[1], as the next
		// check shows.
		page0.performItemClick(page0.getAdapter().getView(1, null, page0), 1, 1);
		Screens.idle(1000);
		assertEquals(Expressions.expressionImgNames0[1], lastTo(other).getString("m"));
		SchoolServer.sendMessage(other, me, "好的");
		// After a push with an empty payload, the reply the server now holds must appear at the
		// end of the open chat.
		XHDBizProxy.onPushReceive(main, "");
		Screens.idle(1000);
		assertTrue(rows(chat).endsWith("[好的]"));

		((TextView) chat.findViewById(R.id.send_et)).setText("草稿一");
		// Leaving with text in the input keeps it as that session's draft; the other session must
		// start empty, and each draft comes back only in its own chat.
		chat.findViewById(R.id.back_iv).performClick();
		chat = openChat(main, "李老师").get();
		assertEquals("", input(chat));
		((TextView) chat.findViewById(R.id.send_et)).setText("草稿二");
		chat.findViewById(R.id.back_iv).performClick();
		assertEquals("草稿一", input(openChat(main, "王老师").get()));
		assertEquals("草稿二", input(openChat(main, "李老师").get()));
	}

	/**
	 * A camera shot, a picked picture, a voice clip and a video go to the other user, whose app
	 * downloads them through the file action and shows, plays or opens them.
	 */
	@Test
	public void picturesVoiceAndVideoReachTheOtherUser() throws Exception {
		String me = SchoolServer.addUser(ME, "张妈妈");
		String other = SchoolServer.addUser(OTHER, "王老师");
		// The other user writes first, so the app user has a session with them on 信息 to open.
		SchoolServer.sendMessage(other, me, "发张照片看看");
		File card = Gallery.mount();
		MainActivity main = (MainActivity) Screens.login(ME);
		ActivityController<ChatActivity> chat = openChat(main, "王老师");

		chat.get().findViewById(R.id.iv1).performClick();
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture must exist at the card's root as temp.jpg before the camera result is fed
		// back; the chat then opens a screen whose ok_button sends it.
		Gallery.picture("", "temp.jpg", 64);
		shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Activity show = Screens.open(next());
		show.findViewById(R.id.ok_button).performClick();
		result(chat.get(), show);

		chat.get().findViewById(R.id.iv2).performClick();
		assertEquals(AlbumActivity.class.getName(), next().getComponent().getClassName());
		ImageItem picked = new ImageItem();
		picked.setImagePath(Gallery.picture("DCIM/Camera", "IMG_1.jpg", 64));
		// The album pick is imitated the way the article test does it: shared selection, then
		// pause and resume.
		Bimp.tempSelectBitmap.add(picked);
		chat.pause().resume();
		Screens.idle(1000);

		chat.get().findViewById(R.id.iv4).performClick();
		View speak = chat.get().findViewById(R.id.yuyin_tv);
		// Pressing yuyin_tv starts a recording whose file path the chat keeps in voiceFile.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Field voice = ChatActivity.class.getDeclaredField("voiceFile");
		voice.setAccessible(true);
		// The test writes the file itself: a 6-byte AMR header plus 100 frames of 32 bytes, 6 +
		// 3200 = 3206 bytes in all, with the first byte of each frame set.
		byte[] amr = new byte[6 + 100 * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i += 32)
			amr[i] = 0x3c;
		Files.write(new File((String) voice.get(chat.get())).toPath(), amr);
		Screens.idle(3000);
		// The release comes 3000 ms after the press, long enough for the clip to be sent;
		// ChatRulesTest shows that 300 ms is refused.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
		Screens.idle(1000);

		chat.get().findViewById(R.id.iv3).performClick();
		Intent record = next();
		File video = new File(card, "DCIM/video.mp4");
		Files.write(video.toPath(), "mp4 frames".getBytes());
		shadowOf(chat.get()).receiveResult(record, Activity.RESULT_OK,
				new Intent().putExtra("type", 1).putExtra("vediopath", video.getPath()));
		Screens.idle(1000);

		JSONArray got = SchoolServer.messagesFor(other);
		String types = "";
		for (int i = 0; i < got.size(); i++)
			types += got.getJSONObject(i).getJSONObject("n").getString("t");
		// One type letter per message, in sending order: the camera shot, the picked picture, the
		// voice clip and the video give iiav.
		assertEquals("iiav", types);
		assertTrue(got.getJSONObject(3).getJSONObject("n").getString("m").endsWith(".mp4"));

		XHDBizProxy.logout(main, 0);
		// The sender logs out and the app is relaunched and closed, so the receiver's login starts
		// from the launcher.
		Screens.relaunch();
		ActivityTack.getInstanse().exit();
		main = (MainActivity) Screens.login(OTHER);
		ChatActivity seen = openChat(main, "张妈妈").get();
		for (int i = 0; i < 4; i++) {
			MessageEntity m = seen.list.get(i);
			// Waits at most 50 × 100 ms for each downloaded file to appear at the path the message
			// holds.
			for (int t = 0; t < 50 && !new File(m.getUrl()).exists(); t++)
				Screens.idle(100);
			// The downloaded file must hold exactly the bytes the server serves for that message's
			// file id.
			assertArrayEquals(serverFile(got.getJSONObject(i).getJSONObject("n").getString("m")),
					Files.readAllBytes(new File(m.getUrl()).toPath()));
		}
		ListAdapter rows = seen.listView.getAdapter();
		rows.getView(0, null, seen.listView).findViewById(R.id.ima_chat_iv).performClick();
		assertEquals(ChatGalleryAC.class.getName(), next().getComponent().getClassName());
		String clip = seen.list.get(2).getUrl();
		// The shadow media player must know the path before it can prepare it; this registers a
		// 2000 ms clip for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
		rows.getView(2, null, seen.listView).findViewById(R.id.voice_layout).performClick();
		assertTrue(VoicePlayClickListener.isPlaying);
		assertEquals(clip, VoicePlayClickListener.currentPlayListener.getPath());
		// A second tap on the playing row stops it.
		rows.getView(2, null, seen.listView).findViewById(R.id.voice_layout).performClick();
		assertFalse(VoicePlayClickListener.isPlaying);
		View film = rows.getView(3, null, seen.listView);
		film.findViewById(R.id.video_layout).performClick();
		assertEquals(View.VISIBLE, film.findViewById(R.id.videoView).getVisibility());
		// The video plays in place, in the row's own VideoView, set to the downloaded path.
		assertEquals(seen.list.get(3).getUrl(), shadowOf((android.widget.VideoView) film.findViewById(R.id.videoView))
				.getVideoPath());
	}

	/**
	 * In a class group that its 班主任 has closed a text fails and shows the resend mark; once open
	 * again, the resend goes through. A message's menu copies it, forwards it to a chosen receiver
	 * and deletes it.
	 */
	@Test
	public void resendCopyForwardAndDelete() throws Exception {
		String[] ids = classGroup();
		ChatActivity chat = openChat((MainActivity) Screens.login(ME), "大一班").get();
		// ids[3] is the class, so the class group is closed before sending.
		SchoolServer.closeGroup(ids[3], true);
		send(chat, "收到");
		View mark = row(chat, "[收到]").findViewById(R.id.text_refuse2);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// The failed text never reached the server: the second parent still has only the teacher's
		// message.
		assertEquals(1, SchoolServer.messagesFor(ids[1]).size());
		SchoolServer.closeGroup(ids[3], false);
		// Once the group is open again, tapping the resend mark sends the text, and the mark
		// hides.
		mark.performClick();
		Screens.idle(1000);
		assertEquals("收到", lastTo(ids[1]).getString("m"));
		assertEquals(View.GONE, row(chat, "[收到]").findViewById(R.id.text_refuse2).getVisibility());

		menu(row(chat, "[明天春游]"), R.id.copy_tv);
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天春游", cm.getPrimaryClip().getItemAt(0).getText().toString());

		menu(row(chat, "[明天春游]"), R.id.zhuanfa_tv);
		ChoseActivity chose = (ChoseActivity) Screens.open(next());
		ExpandableListView groups = (ExpandableListView) chose.findViewById(R.id.listView);
		// Only the first group's first two children are checked; the one showing [小红家长] is ticked.
		for (int i = 0; i < 2; i++) {
			View person = groups.getExpandableListAdapter().getChildView(0, i, false, null, groups);
			if (Screens.texts(person).contains("[小红家长]"))
				person.findViewById(R.id.child_checkbox).performClick();
		}
		chose.findViewById(R.id.right_Btn).performClick();
		Screens.idle(1000);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		// Index 2 follows the teacher's message and the resent 收到; its j must be the chosen
		// receiver's id.
		JSONObject forwarded = SchoolServer.messagesFor(ids[1]).getJSONObject(2);
		assertEquals(ids[1], forwarded.getString("j"));
		assertEquals("明天春游", forwarded.getJSONObject("n").getString("m"));

		menu(row(chat, "[收到]"), R.id.delete_tv);
		// Deleting one row leaves the other messages in place.
		assertFalse(rows(chat).contains("[收到]"));
		assertTrue(rows(chat).contains("[明天春游]"));
	}

	/**
	 * From a group's members: 消息免打扰 is set on the server and read back, @TA puts the member into
	 * the input, and 单发 opens a one-to-one chat whose message reaches only that member.
	 */
	@Test
	public void membersMuteMentionAndSingleSend() throws Exception {
		String[] ids = classGroup();
		MainActivity main = (MainActivity) Screens.login(ME);
		ActivityController<ChatActivity> group = openChat(main, "大一班");
		Intent chatIntent = group.get().getIntent();

		Activity members = member(group.get());
		View sound = members.findViewById(R.id.sound_seek_iv);
		// The drawable's resource id shows the setting: close before the tap, open once the
		// members screen is opened again and reads the server.
		assertEquals(R.drawable.close, shadowOf(((android.widget.ImageView) sound).getDrawable()).getCreatedFromResId());
		sound.performClick();
		Screens.idle(500);
		members = member(group.get());
		sound = members.findViewById(R.id.sound_seek_iv);
		assertEquals(View.VISIBLE, sound.getVisibility());
		assertEquals(R.drawable.open, shadowOf(((android.widget.ImageView) sound).getDrawable()).getCreatedFromResId());

		memberButton(members, "[小红家长]", R.id.ta_btn);
		result(group.get(), members);
		// @TA ends the members screen; its result puts the mention, with a trailing space, into
		// the group's input.
		assertEquals("@小红家长 ", input(group.get()));

		members = member(group.get());
		memberButton(members, "[小红家长]", R.id.shiliao_btn);
		result(group.get(), members);
		assertTrue(group.get().isFinishing());
		// The group chat finishes too, and its result goes to the main screen that started it with
		// chatIntent; main then starts the one-to-one chat.
		shadowOf(main).receiveResult(chatIntent, shadowOf(group.get()).getResultCode(),
				shadowOf(group.get()).getResultIntent());
		ChatActivity single = (ChatActivity) Screens.open(next());
		assertEquals("小红家长", ((TextView) single.findViewById(R.id.title_tv)).getText().toString());
		send(single, "单独说一下");
		// Message 1 for the second parent, after the teacher's group message, is addressed to them
		// alone.
		assertEquals(ids[1], SchoolServer.messagesFor(ids[1]).getJSONObject(1).getString("j"));
		assertEquals("单独说一下", lastTo(ids[1]).getString("m"));
		// The teacher is not sent the one-to-one message.
		assertEquals(0, SchoolServer.messagesFor(ids[2]).size());
	}

	/**
	 * 意见反馈 with no feedback account in the profile only tells so; with one it opens the feedback
	 * chat, whose message reaches that account.
	 */
	@Test
	public void feedbackChatWithTheProfileAccount() throws Exception {
		SchoolServer.addUser(ME, "张妈妈");
		SchoolServer.setKfAccount("");
		MainActivity main = (MainActivity) Screens.login(ME);
		feedback(main);
		assertEquals("暂未设置意见与反馈账号!", ShadowToast.getTextOfLatestToast());
		// With no account, no screen is started at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		SchoolServer.setKfAccount(SchoolServer.KF_ID);
		// relaunch keeps the stored user, so the launch goes straight to the main screen, which
		// reads the profile and its account again.
		main = (MainActivity) Screens.relaunch();
		feedback(main);
		ChatActivity chat = (ChatActivity) Screens.open(next());
		Screens.idle(100);
		assertEquals("意见与反馈", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());
		send(chat, "希望增加夜间模式");
		assertEquals("希望增加夜间模式", lastTo(SchoolServer.KF_ID).getString("m"));
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Class 大一班 of 王老师 with the children of 张妈妈 (the app's user) and 李爸爸 (小红家长);
	 * the teacher has written "明天春游" to the group. Returns the ids of me, 李爸爸, the teacher
	 * and the class.
	 */
	static String[] classGroup() {
		String me = SchoolServer.addUser(ME, "张妈妈");
		String dad = SchoolServer.addUser(OTHER, "李爸爸");
		String teacher = SchoolServer.addUser("13900000023", "王老师");
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", teacher);
		SchoolServer.addToClass(SchoolServer.addChild(me, "小明"), clz);
		SchoolServer.addToClass(SchoolServer.addChild(dad, "小红"), clz);
		SchoolServer.sendMessage(teacher, clz, "明天春游");
		return new String[] { me, dad, teacher, clz };
	}

	static View homeRow(MainActivity main, String title) {
		// getView with no view to reuse builds a fresh row from the adapter's data, not the one
		// drawn on screen.
		ListView lv = (ListView) main.homeFragment.getView().findViewById(R.id.listView);
		return lv.getAdapter().getView(homeIndex(main, title), null, lv);
	}

	/**
	 * The bracketed title matches a whole text view, so a title is not found inside another
	 * session's preview text.
	 */
	static int homeIndex(MainActivity main, String title) {
		ListView lv = (ListView) main.homeFragment.getView().findViewById(R.id.listView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (Screens.texts(lv.getAdapter().getView(i, null, lv)).contains("[" + title + "]"))
				return i;
		// The failure message lists every visible text of 信息, to show what was there instead.
		throw new AssertionError("no session " + title + " in " + Screens.texts(lv));
	}

	/** Taps the session on the 信息 list and opens the chat it starts. */
	static ActivityController<ChatActivity> openChat(MainActivity main, String title) throws Exception {
		// Reloading first lists sessions created since 信息 was last loaded.
		main.homeFragment.initdata();
		Screens.idle(100);
		ListView lv = (ListView) main.homeFragment.getView().findViewById(R.id.listView);
		int i = homeIndex(main, title);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// The chat is built from the intent the tap started, the same as starting it for real.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, next()).setup();
		Screens.idle(100);
		return c;
	}

	/** The texts of all the chat's rows, oldest first. */
	static String rows(ChatActivity chat) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = chat.listView.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A row's text sits in chat_tv or chat_tv2; rows with neither, such as pictures, add
			// [].
			TextView t = (TextView) firstOf(a.getView(i, null, chat.listView), R.id.chat_tv, R.id.chat_tv2);
			b.append('[').append(t == null ? "" : t.getText()).append(']');
		}
		return b.toString();
	}

	static View row(ChatActivity chat, String text) {
		ListAdapter a = chat.listView.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, chat.listView);
			// The first row whose texts contain the given text wins; callers pass it bracketed to
			// match a whole text.
			if (Screens.texts(v).contains(text))
				return v;
		}
		throw new AssertionError(text);
	}

	static View firstOf(View v, int... ids) {
		for (int id : ids)
			if (v.findViewById(id) != null)
				return v.findViewById(id);
		return null;
	}

	/** Long-presses the text row and taps the menu entry. */
	static void menu(View row, int entry) throws Exception {
		// A long press on the row's text opens the menu dialog, whose entries are found on the
		// latest dialog.
		firstOf(row, R.id.chat_tv, R.id.chat_tv2).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		Screens.idle(300);
	}

	static void send(ChatActivity chat, String text) throws Exception {
		((TextView) chat.findViewById(R.id.send_et)).setText(text);
		chat.findViewById(R.id.send_iv).performClick();
		Screens.idle(1000);
	}

	static String input(ChatActivity chat) {
		return ((TextView) chat.findViewById(R.id.send_et)).getText().toString();
	}

	/** Content of the newest message queued for the user. */
	static JSONObject lastTo(String userId) {
		JSONArray msgs = SchoolServer.messagesFor(userId);
		// The newest message is the array's last; an empty queue makes this throw.
		return msgs.getJSONObject(msgs.size() - 1).getJSONObject("n");
	}

	/** Opens the chat's members screen (the icon at the top right) and waits for the server. */
	static Activity member(ChatActivity chat) throws Exception {
		chat.findViewById(R.id.right_iv1).performClick();
		Activity members = Screens.open(next());
		Screens.idle(500);
		return members;
	}

	static void memberButton(Activity members, String name, int button) {
		ListView lv = (ListView) members.findViewById(R.id.listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every row showing the name gets the tap, not only the first one.
			View v = lv.getAdapter().getView(i, null, lv);
			if (v != null && Screens.texts(v).contains(name))
				v.findViewById(button).performClick();
		}
	}

	/** Opens the + menu on 信息 and taps 意见反馈. */
	static void feedback(MainActivity main) throws Exception {
		main.homeFragment.getView().findViewById(R.id.right_iv1).performClick();
		// The + menu lives in HomeFragment's private pop window, read by reflection.
		Field f = HomeFragment.class.getDeclaredField("pop");
		f.setAccessible(true);
		ListView lv = (ListView) ((android.widget.PopupWindow) f.get(main.homeFragment)).getContentView()
				.findViewById(R.id.listView);
		// Position 2 of the menu's list is 意见反馈.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.layout).performClick();
		Screens.idle(100);
	}

	/** The bytes the server's file action serves under fid. */
	static byte[] serverFile(String fid) throws Exception {
		// The same file action the app downloads through, on the server's local port.
		return WebJobsTest.fetchBytes("http://127.0.0.1:" + SchoolServer.PORT + "/jxt/OpenProxy?actionName=file&fid=" + fid);
	}
}
