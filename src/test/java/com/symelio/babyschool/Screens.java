package com.symelio.babyschool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelio.babyschool.activity.ChatActivity;
import com.symelio.babyschool.activity.MainActivity;
import com.symelio.babyschool.app.DConfig;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.biz.cmd.HandleUserLoginCmd;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.Tools;
import com.symelio.babyschool.viewcomponent.CommentEditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as a user would under Robolectric: starts it from the launcher beside the server
 * stand-in, runs the main looper while background requests finish, and follows the screens that
 * open.
 */
public class Screens {

	/**
	 * A fresh start: the server's data, the stored user, the local database and the app's static
	 * state of an earlier test in this process are gone.
	 */
	public static void reset() throws Exception {
		SchoolServer.start();
		SchoolServer.reset();
		new DbHelper(BaseApplication.getmInstance()).close2();
		SpUtil.clear();
		ActivityTack.getInstanse().activityList.clear();
		newProcess();
	}

	/** The app's static state as a new process has it. */
	static void newProcess() throws Exception {
		set(MainActivity.class, "context", null);
		set(ChatActivity.class, "context", null);
		set(XHDBizProxy.class, "LAST_INIT_USER_TIMES", 0L);
		XHDBizProxy.hasNewMsg4Loading = true;
		set(HandleUserLoginCmd.class, "lastExecuteTimes", 0L);
		XHDBizProxy.updateApp = false;
		DConfig.is_new_msg = false;
		Bimp.tempSelectBitmap.clear();
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts the launcher activity and follows the screens it opens until one stays. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		return follow(Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class))
				.setup().get());
	}

	/**
	 * Runs the looper until the current screen opens another, then opens that one; returns the
	 * screen that stays (about 20 s of app time without a new screen).
	 */
	public static Activity follow(Activity current) throws Exception {
		for (int i = 0; i < 40; i++) {
			idle(500);
			Intent started = next();
			if (started == null)
				continue;
			current = open(started);
			i = 0;
		}
		return current;
	}

	/**
	 * Logs the registered phone in through the login screen: code requested, read from the
	 * server's log, typed and sent. Returns the screen that stays after the login.
	 */
	public static Activity login(String phone) throws Exception {
		Activity login = launch();
		((CommentEditText) login.findViewById(R.id.tel_et)).setText(phone);
		login.findViewById(R.id.get_code_tv).performClick();
		idle(1000);
		((CommentEditText) login.findViewById(R.id.code_et)).setText(SchoolServer.lastCode(phone));
		login.findViewById(R.id.login_button).performClick();
		return follow(login);
	}

	/** The next screen the app asked to open, or null when none is left. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Hands what the finished screen set as its result to the screen that started it. */
	public static void result(Activity to, Activity from) throws Exception {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle(500);
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Lets background requests finish and the main looper deliver what they post. */
	public static void idle(long millis) throws Exception {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) get(Tools.class, "thrs");
		for (long t = 0; t < millis; t += 100) {
			// The app's requests run one at a time on Tools' thread: wait (10 s at most) for it.
			long end = System.currentTimeMillis() + 10000;
			do
				Thread.sleep(5);
			while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty())
					&& System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static Object get(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The visible texts of a view tree, each in brackets. */
	public static String texts(View v) {
		return texts(v, new StringBuilder()).toString();
	}

	static StringBuilder texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append('[').append(((TextView) v).getText()).append("] ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/**
	 * A new start of the app after it was closed: the open screens finish and the process's static
	 * state is new, while the stored user (SpUtil) and the local database stay. Returns the screen
	 * that stays after the launch.
	 */
	public static Activity relaunch() throws Exception {
		ActivityTack.getInstanse().exit();
		while (next() != null)
			;
		newProcess();
		return launch();
	}
}
