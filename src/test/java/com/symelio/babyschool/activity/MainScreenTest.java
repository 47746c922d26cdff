/*
 * Robolectric tests of the main screen after a login against SchoolServer. They click the bottom
 * tab bar, read which tab's red dot is lit and which page the view pager shows, and send back key
 * presses to check the two-press exit. Each test starts from Screens.reset() in setUp. The
 * package-visible helpers back and pull are also called from MessagesJobsTest.
 */
package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.pullview.AbPullToRefreshView;
import com.symelio.babyschool.ActivityTack;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.server.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one begins from Screens' reset state rather than from
		// what the previous test left.
		Screens.reset();
	}

	/**
	 * A message pulled in on 信息 lists its session, only that tab has a red dot (the notepad's
	 * greeting is unread from the login on), the three tabs open their pages, and two back presses
	 * within 2 s leave the app.
	 */
	@Test
	public void redDotTabsAndDoubleBackExit() throws Exception {
		String me = SchoolServer.addUser("13800000002", "李爸爸");
		String teacher = SchoolServer.addUser("13900000003", "王老师");
		MainActivity main = (MainActivity) Screens.login("13800000002");
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_layout);
		// Screens.texts writes each visible text as "[text] ", so this expects exactly these three
		// tab labels in this order.
		assertEquals("[微校园] [信息] [我] ", Screens.texts(bar));
		// Opens the 信息 tab so that its page, reached below through homeFragment, is the one on
		// screen.
		bar.getChildAt(1).performClick();
		assertTrue(dot(bar, 1)); // the notepad's greeting is unread
		SchoolServer.sendMessage(teacher, me, "明天春游");
		// Drags the 信息 page's pull-to-refresh view so it fetches the message that was just put on
		// the server.
		pull((AbPullToRefreshView) main.homeFragment.getView().findViewById(R.id.mPullRefreshView));
		String home = "";
		// Checks up to 50 times with Screens.idle(500) between checks, 25 s in all, until the row
		// with the sender and the start of the message shows.
		for (int i = 0; i < 50 && !home.contains("[王老师] [明天春游"); i++) {
			Screens.idle(500);
			home = Screens.texts(main.homeFragment.getView());
		}
		assertTrue(home, home.contains("[王老师] [明天春游"));
		// After the message arrives, only 信息 keeps a lit dot; 微校园 and 我 stay unlit.
		assertTrue(dot(bar, 1) && !dot(bar, 0) && !dot(bar, 2));

		// The order 我, 微校园, 信息 makes every click change the page. For each click, the pager index
		// must match the tab, and only the clicked tab's fragment view may count as shown.
		for (int tab : new int[] { 2, 0, 1 }) {
			bar.getChildAt(tab).performClick();
			Screens.idle(300);
			assertEquals(tab, main.getViewPager().getCurrentItem());
			for (int i = 0; i < 3; i++)
				assertEquals(i == tab, shows(main.tabs.get(i).getFragment().getView()));
		}

		// The first press only shows the toast and keeps the screen open.
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After 2.5 s the 2 s window has passed, so the next press counts as a first press again
		// and the app stays.
		Screens.idle(2500);
		back(main);
		assertFalse(main.isFinishing());
		// This press comes within 2 s of the previous one. It must start the home screen, finish
		// the activity and empty ActivityTack's list.
		back(main);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
		assertTrue(ActivityTack.getInstanse().activityList.isEmpty());
	}

	/** Unread messages stored before a new start light 信息's red dot as the main screen opens. */
	@Test
	public void redDotAtStart() throws Exception {
		String me = SchoolServer.addUser("13800000002", "李爸爸");
		String teacher = SchoolServer.addUser("13900000003", "王老师");
		Screens.login("13800000002");
		SchoolServer.sendMessage(teacher, me, "明天春游");
		MainActivity main = (MainActivity) Screens.relaunch();
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_layout);
		// The relaunched main screen opens on index 1, the 信息 page.
		assertEquals(1, main.getViewPager().getCurrentItem());
		assertTrue(dot(bar, 1));
	}

	private static boolean dot(ViewGroup bar, int tab) {
		return bar.getChildAt(tab).findViewById(R.id.red_dian_iv).getVisibility() == View.VISIBLE;
	}

	/**
	 * getGlobalVisibleRect returns false when no part of the view is on screen, so a pager page
	 * that has scrolled off fails even if isShown is true.
	 */
	private static boolean shows(View page) {
		return page != null && page.isShown() && page.getGlobalVisibleRect(new Rect());
	}

	/**
	 * Sends a full press, key down then key up, as a hardware back key does.
	 */
	static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A finger drags the list down from its top and lets go. */
	static void pull(View v) {
		// All events share the down time t, and their event times step 50 ms apart.
		long t = SystemClock.uptimeMillis();
		// At x = 100 the finger goes down at y 10 at time t, moves to 60, 400 and 1200 at t+50,
		// t+100 and t+150, then lifts at t+250. That is a downward drag of 1190 px.
		float[] ys = { 10, 60, 400, 1200 };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, 1200, 0));
	}
}
