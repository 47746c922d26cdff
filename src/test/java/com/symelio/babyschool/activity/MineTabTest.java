/*
 * Robolectric tests of the 我 tab. mineTab opens it with a tap on the tab bar after a login against
 * SchoolServer. The rows test clicks each row, opens the started intent with Screens.open and
 * checks that the screen keeps running. The other test checks that the class row is hidden for a
 * parent who heads no class.
 */
package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.server.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Shows the 我 tab as the user's tap on the tab bar does. */
	static View mineTab(MainActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(2).performClick();
		// Gives the tab switch 500 ms of Screens.idle before the fragment view is returned.
		Screens.idle(500);
		return main.mineFragment.getView();
	}

	/** A head teacher's 我 tab shows name and phone, and each row opens its screen. */
	@Test
	public void rowsOpenTheirScreens() throws Exception {
		String id = SchoolServer.addUser("13800000001", "王老师");
		// The user is made head teacher of a class, so the 我的班级 row shows.
		SchoolServer.addClass("阳光幼儿园", "大一班", id);
		View mine = mineTab((MainActivity) Screens.login("13800000001"));
		String shown = Screens.texts(mine);
		assertTrue(shown, shown.contains("[王老师]") && shown.contains("[手机号：13800000001]"));
		// Parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.info_layout, R.id.set_layout, R.id.tel_layout, R.id.home_layout,
				R.id.xs_layout, R.id.class_layout };
		Class<?>[] screens = { MyInfoActivity.class, SetActivity.class, ContactsActivity.class,
				MyFamilyActivity.class, XsznActivity.class, MyClassActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each started screen is really opened and given 1000 ms of Screens.idle, and it must
			// still not be finishing.
			Activity screen = Screens.open(next);
			Screens.idle(1000);
			assertFalse(screen.isFinishing());
		}
	}

	/** A parent who heads no class sees no 我的班级 row. */
	@Test
	public void classRowOnlyForHeadTeacher() throws Exception {
		SchoolServer.addUser("13800000002", "李妈妈");
		View mine = mineTab((MainActivity) Screens.login("13800000002"));
		// GONE, not only INVISIBLE, so the row takes up no space.
		assertEquals(View.GONE, mine.findViewById(R.id.class_layout).getVisibility());
	}
}
