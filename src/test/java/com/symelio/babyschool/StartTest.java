/*
 * Checks the first start of the app under Robolectric, after Screens.reset has cleared the server
 * data, the stored user and the static state. It checks which application class is running, then
 * follows the launcher's screens to their end. That end must be the login screen, with its phone
 * and code boxes and a login button that cannot be clicked yet.
 */
package com.symelio.babyschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.Button;

import com.symelio.babyschool.activity.LoginActivity;
import com.symelio.babyschool.viewcomponent.CommentEditText;
import com.symelio.xyonline.XYOnlineApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** With no user stored, the launcher's welcome screen passes to the login screen. */
	@Test
	public void startWithoutUserEndsOnLogin() throws Exception {
		Screens.reset();
		// RuntimeEnvironment builds the application class the manifest names, so this pins the
		// class the app runs under.
		assertEquals(XYOnlineApplication.class, RuntimeEnvironment.getApplication().getClass());
		Activity screen = Screens.launch();
		assertEquals(LoginActivity.class, screen.getClass());
		assertNotNull((CommentEditText) screen.findViewById(R.id.tel_et));
		assertNotNull((CommentEditText) screen.findViewById(R.id.code_et));
		Button login = (Button) screen.findViewById(R.id.login_button);
		assertEquals("登录", login.getText().toString());
		// Neither a phone nor a code has been typed, so the button must not take clicks yet.
		assertFalse(login.isClickable());
	}
}
