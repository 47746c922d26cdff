package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.symelio.babyschool.ActivityTack;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/**
	 * A user who logged in before starts the app again (after an update): Welcome reports the phone
	 * type and loads the profile, renewing the expired token on the way, and opens the main screen,
	 * which offers the new version. Once the server drops the session, the next start logs the user
	 * out and ends on the login screen.
	 */
	@Test
	public void storedUserStartsOnMainUntilTheSessionIsDropped() throws Exception {
		String id = SchoolServer.addUser("13800000001", "张妈妈");
		assertEquals(MainActivity.class, Screens.login("13800000001").getClass());
		SpUtil.setKfAccount("");
		SpUtil.setFileDownLoadUrl("");
		String token = SpUtil.getAccess_token();
		SchoolServer.expireTokens();
		String apk = "http://127.0.0.1:" + SchoolServer.PORT + "/web/app.apk";
		SchoolServer.setNewVersion("2.0", apk, "新版本");
		SpUtil.setPhoneTypeSetted(XHDBaseApplication.getVersion(), false);

		Activity screen = Screens.relaunch();
		assertEquals(MainActivity.class, screen.getClass());
		assertEquals(id, SpUtil.getUserId());
		assertNotEquals(token, SpUtil.getAccess_token());
		assertEquals(SchoolServer.KF_ID, SpUtil.getKfAccount());
		assertTrue(SpUtil.getFileDownLoadUrl().endsWith("/jxt/OpenProxy?actionName=file&fid="));
		assertEquals(apk, XHDBizProxy.updateUrl);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(Screens.texts(update.getWindow().getDecorView()).contains("[新版本]"));
		assertTrue(SpUtil.isPhoneTypeSetted(XHDBaseApplication.getVersion()));

		SchoolServer.invalidateSession(id);
		screen = Screens.relaunch();
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals("", SpUtil.getUserId());
		assertEquals(1, ActivityTack.getInstanse().activityList.size());
	}

	/** Back is pressed on the splash screen before it moves on: no other screen opens after it. */
	@Test
	public void backOnTheSplashOpensNothing() throws Exception {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Screens.idle(16000);
		assertNull(Screens.next());
	}

	/**
	 * A forced logout while the app is in use (the session dropped, a ring chosen in 设置) shows
	 * login and forgets the main screen: left with back, a new launch shows login again, not an
	 * empty main screen.
	 */
	@Test
	public void forcedLogoutForgetsTheMainScreen() throws Exception {
		String id = SchoolServer.addUser("13800000001", "张妈妈");
		MainActivity main = (MainActivity) Screens.login("13800000001");
		MineTabTest.mineTab(main).findViewById(R.id.set_layout).performClick();
		Activity set = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		SchoolServer.invalidateSession(id);
		set.findViewById(R.id.sound_layout).performClick();
		ListView rings = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		rings.performItemClick(rings.getAdapter().getView(0, null, rings), 0, 0);
		Activity login = Screens.follow(set);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(main.isFinishing() && set.isFinishing());
		assertEquals("", SpUtil.getUserId());
		MainScreenTest.back(login);
		MainScreenTest.back(login);
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.class, Screens.launch().getClass());
	}
}
