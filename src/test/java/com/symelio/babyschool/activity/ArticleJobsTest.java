/*
 * Publishes two articles and two surveys into a class chat while logged in as the class's teacher,
 * then checks each one as a parent of that class. ChatJobsTest.classGroup seeds the server, and
 * the teacher logs in through Screens.login. Each post goes through a screen opened from the chat:
 * its text boxes are filled, it is published, and its result is handed back to the chat. Next the
 * app is relaunched as the first parent. Each post's row must open WebActivity, and the page
 * behind the row's url must hold the post's title and content.
 */
package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelio.babyschool.ActivityTack;
import com.symelio.babyschool.Gallery;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.Bimp;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Articles (图文) and surveys (小调查) published to a class chat, as the class's parents get them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Articles and surveys (no title, one option: refused) reach the parent's chat and open. */
	@Test
	public void articlesAndSurveysReachTheClass() throws Exception {
		// classGroup returns the ids of the first parent, the second parent, the teacher and the
		// class, in that order; the phone used for the login below is the teacher's.
		String[] ids = ChatJobsTest.classGroup();
		SchoolServer.sendMessage(ids[1], ids[3], "收到");
		// Keeps the path of a picture file written under the mounted card, for the album selection
		// below.
		String pic = WebBridgeTest.picture(new File(Gallery.mount(), "DCIM/p1.png"), 0x33aa55).getPath();
		MainActivity main = (MainActivity) Screens.login("13900000023");
		ChatActivity chat = ChatJobsTest.openChat(main, "大一班").get();
		// Baseline count of what is queued for the first parent; every accepted post adds one,
		// which is why the last check expects before + 4.
		int before = SchoolServer.messagesFor(ids[0]).size();

		ActivityController<?> tw = open(chat, R.id.iv6);
		type(tw, R.id.content_et, "明天 去公园");
		publish(tw);
		// With no title, the publish is refused by a toast and nothing reaches the server, as the
		// unchanged count shows.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertEquals(before, SchoolServer.messagesFor(ids[0]).size());
		type(tw, R.id.name_et, "春游通知");
		publish(tw);
		// Screens.result asserts the screen finished, so reaching here means the titled post was
		// accepted.
		Screens.result(chat, tw.get());

		tw = open(chat, R.id.iv6);
		ImageItem picked = new ImageItem();
		picked.setImagePath(pic);
		Bimp.tempSelectBitmap.add(picked); // what the album hands back
		// Pausing and resuming makes the screen read the shared selection again, so the picture
		// becomes part of the post and later shows as an img tag.
		tw.pause().resume();
		type(tw, R.id.name_et, "运动会照片");
		type(tw, R.id.content_et, "见图");
		publish(tw);
		Screens.result(chat, tw.get());

		ActivityController<?> dc = open(chat, R.id.iv5);
		type(dc, R.id.name_et, "春游去哪");
		ViewGroup options = (ViewGroup) dc.get().findViewById(R.id.add_layout);
		// Deleting the first row three times leaves the single option that the publish below must
		// refuse.
		for (int i = 0; i < 3; i++)
			options.getChildAt(0).findViewById(R.id.del).performClick();
		type(options.getChildAt(0), "公园");
		publish(dc);
		assertEquals("需要至少两个选项", ShadowToast.getTextOfLatestToast());
		// addxx appends a second option row at index 1, which is typed into next.
		dc.get().findViewById(R.id.addxx).performClick();
		type(options.getChildAt(1), "动物园");
		publish(dc);
		Screens.result(chat, dc.get());

		dc = open(chat, R.id.iv5);
		type(dc, R.id.name_et, "带什么");
		// After duoxuan is tapped, the survey's page must list its options under 多选 rather than
		// 单选, as the final check shows.
		dc.get().findViewById(R.id.duoxuan).performClick();
		options = (ViewGroup) dc.get().findViewById(R.id.add_layout);
		String[] items = { "水", "零食", "帽子" };
		for (int i = 0; i < items.length; i++)
			type(options.getChildAt(i), items[i]);
		publish(dc);
		Screens.result(chat, dc.get());
		// Two articles and two surveys were accepted, each queued once for the first parent.
		assertEquals(before + 4, SchoolServer.messagesFor(ids[0]).size());

		XHDBizProxy.logout(main, 0);
		Screens.relaunch();
		// relaunch leaves the screens of its own launch open; exit closes them, so login starts
		// from the launcher again, with the first parent's phone.
		ActivityTack.getInstanse().exit();
		main = (MainActivity) Screens.login(ChatJobsTest.ME);
		chat = ChatJobsTest.openChat(main, "大一班").get();
		// Each pair is a row title and a piece the page's HTML must contain: the space in the
		// content appears as &nbsp;, the picture as an img tag, and each survey as an ordered
		// list.
		String[][] pages = { { "春游通知", "明天&nbsp;去公园" }, { "运动会照片", "<img src=" },
				{ "春游去哪", "单选</p><ol><li>公园</li><li>动物园</li></ol>" },
				{ "带什么", "多选</p><ol><li>水</li><li>零食</li><li>帽子</li></ol>" } };
		for (String[] p : pages) {
			// The row is found by its bracketed title; tapping its bg_layout must ask for
			// WebActivity.
			ChatJobsTest.row(chat, "[" + p[0] + "]").findViewById(R.id.bg_layout).performClick();
			Intent web = Screens.next();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			// The page is read from the url the intent carries, so the check covers what the
			// server renders, not what the app shows.
			String html = WebJobsTest.fetch(web.getStringExtra("url"));
			assertTrue(html, html.contains("<title>" + p[0] + "</title>") && html.contains(p[1]));
		}
	}

	/** Taps the chat's button and opens the screen it starts. */
	static ActivityController<?> open(ChatActivity chat, int button) throws Exception {
		chat.findViewById(button).performClick();
		Intent i = Screens.next();
		// The controller is returned rather than the activity, so callers can pause and resume the
		// screen.
		ActivityController<?> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup();
		Screens.idle(100);
		return c;
	}

	static void type(ActivityController<?> c, int id, String text) {
		((TextView) ((Activity) c.get()).findViewById(id)).setText(text);
	}

	/** Types into the survey option row's text box. */
	static void type(android.view.View option, String text) {
		((TextView) option.findViewById(R.id.et)).setText(text);
	}

	/** Taps 发布 and waits for uploads and the server. */
	static void publish(ActivityController<?> c) throws Exception {
		((Activity) c.get()).findViewById(R.id.right_iv1).performClick();
		// Two seconds of app time, in 100 ms steps that each wait for the request thread, give
		// uploads and the server reply time to finish.
		Screens.idle(2000);
	}
}
