/*
 * Robolectric tests of editing the user's name and phone from the 我 tab through 个人信息 and its child
 * screens. 个人信息 runs under an ActivityController, so the test can stop it while a child screen is
 * in front and then restart it. Its result is handed back to the main activity by hand.
 * submitPhone fills the phone-change screen: it asks for a code, takes the code SchoolServer
 * recorded unless one is given, and submits. The refusal test checks toasts for a number that is
 * already registered and for a wrong code.
 */
package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.server.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Types the phone, asks for its code, types the code (null: the one the server sent), submits. */
	static void submitPhone(Activity change, String phone, String code) throws Exception {
		((EditText) change.findViewById(R.id.tel_et)).setText(phone);
		// Asking for the code comes before the code is read, because with a null code the one
		// SchoolServer recorded for the phone is typed, and that needs the request to have reached
		// the server.
		change.findViewById(R.id.code_tv).performClick();
		Screens.idle(1000);
		((EditText) change.findViewById(R.id.code_et))
				.setText(code != null ? code : SchoolServer.lastCode(phone));
		// Submits, then gives the answer 1000 ms of Screens.idle.
		change.findViewById(R.id.right_iv1).performClick();
		Screens.idle(1000);
	}

	/** From the 我 tab: rename and change the phone; both show on 个人信息 and back on the tab. */
	@Test
	public void changeNameAndPhone() throws Exception {
		String id = SchoolServer.addUser("13800000001", "王妈妈");
		MainActivity main = (MainActivity) Screens.login("13800000001");
		View mine = MineTabTest.mineTab(main);
		mine.findViewById(R.id.info_layout).performClick();
		Intent toInfo = Screens.next();
		// A controller is used so 个人信息 can be paused, stopped and restarted around each child
		// screen.
		ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class, toInfo).setup();

		info.get().findViewById(R.id.name_layout).performClick();
		// Stops 个人信息 while the rename screen is in front.
		info.pause().stop();
		Activity rename = Screens.open(Screens.next());
		((EditText) rename.findViewById(R.id.name_et)).setText("王小丽");
		rename.findViewById(R.id.right_iv1).performClick();
		Screens.idle(1000);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(rename.isFinishing());
		// Brings 个人信息 back through restart, start and resume, as when a child screen closes.
		info.restart().start().resume();

		info.get().findViewById(R.id.tel_layout).performClick();
		info.pause().stop();
		Activity change = Screens.open(Screens.next());
		submitPhone(change, "13900000009", null);
		assertEquals("换号成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// The server now maps the new number to the same user id.
		assertEquals(id, SchoolServer.userIdByPhone("13900000009"));
		info.restart().start().resume();
		String shown = Screens.texts(info.get().getWindow().getDecorView());
		assertTrue(shown, shown.contains("[王小丽]") && shown.contains("[13900000009]"));

		info.get().findViewById(R.id.back_iv).performClick();
		assertTrue(info.get().isFinishing());
		// Hands 个人信息's result back to main under the intent that opened it. After that, the 我 tab
		// must show the new name and phone.
		shadowOf(main).receiveResult(toInfo, shadowOf(info.get()).getResultCode(),
				shadowOf(info.get()).getResultIntent());
		shown = Screens.texts(mine);
		assertTrue(shown, shown.contains("[王小丽]") && shown.contains("[手机号：13900000009]"));
	}

	/** A number already registered gets no code; a wrong code is refused and the screen stays. */
	@Test
	public void changePhoneRefusals() throws Exception {
		SchoolServer.addUser("13800000001", "王妈妈");
		SchoolServer.addUser("13900000009", "李爸爸");
		View mine = MineTabTest.mineTab((MainActivity) Screens.login("13800000001"));
		mine.findViewById(R.id.info_layout).performClick();
		Activity info = Screens.open(Screens.next());
		info.findViewById(R.id.tel_layout).performClick();
		Activity change = Screens.open(Screens.next());
		// For a number that is already registered, one toast says so when the code is asked for
		// and another when it is submitted. showedToast checks the first, and the latest-toast
		// check covers the second.
		submitPhone(change, "13900000009", "000000");
		assertTrue(ShadowToast.showedToast("该号码已经注册!"));
		assertEquals("提供的号码已经注册!", ShadowToast.getTextOfLatestToast());
		// A free number with the wrong code 000000 is refused. The screen stays open and the
		// server does not register the number.
		submitPhone(change, "13700000007", "000000");
		assertEquals("提供的验证码无效!", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals(null, SchoolServer.userIdByPhone("13700000007"));
	}
}
