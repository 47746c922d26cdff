package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.viewcomponent.CommentEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Getting a code, registering, logging in and reading the code from the SMS, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	static void type(Activity a, int id, String text) {
		((CommentEditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Screens.idle(1000);
	}

	static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Job 1: a bad number, a registered one (code sent, countdown) and an unregistered one (dialog to registration). */
	@Test
	public void getLoginCode() throws Exception {
		SchoolServer.addUser("13800000001", "张三");
		Activity login = Screens.launch();
		type(login, R.id.tel_et, "1380000");
		click(login, R.id.get_code_tv);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.tel_et, "13800000001");
		click(login, R.id.get_code_tv);
		assertEquals("验证码短信已发送,请查收,10分钟内有效!", ShadowToast.getTextOfLatestToast());
		assertNotNull(SchoolServer.lastCode("13800000001"));
		assertTrue(label(login, R.id.get_code_tv).endsWith("秒"));

		type(login, R.id.tel_et, "13900000002");
		click(login, R.id.get_code_tv);
		assertNull(SchoolServer.lastCode("13900000002"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("[号码还未注册]"));
		dialog.findViewById(R.id.button2).performClick(); // 是
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000002", next.getStringExtra("tel"));
		Activity reg = Screens.open(next);
		assertEquals("13900000002", ((CommentEditText) reg.findViewById(R.id.tel_et)).getText());
	}

	/** Job 2: from Login's register button, a code for a new phone, name, reg, auto-login, Mine tab. */
	@Test
	public void register() throws Exception {
		Activity login = Screens.launch();
		login.findViewById(R.id.register_button).performClick();
		Activity reg = Screens.follow(login);
		assertEquals(RegisterActivity.class, reg.getClass());
		type(reg, R.id.tel_et, "13900000003");
		click(reg, R.id.get_code_tv);
		type(reg, R.id.name_et, "李四");
		type(reg, R.id.code_et, SchoolServer.lastCode("13900000003"));
		reg.findViewById(R.id.register_button).performClick();
		Activity main = Screens.follow(reg);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(2, ((MainActivity) main).getViewPager().getCurrentItem());
		assertEquals(SchoolServer.userIdByPhone("13900000003"), SpUtil.getUserId());
		assertEquals("李四", SpUtil.getUserName());
	}

	/** Typing the name while the code field is empty stops the countdown, so a new code can be asked for. */
	@Test
	public void nameStopsTheCountdown() throws Exception {
		Activity login = Screens.launch();
		login.findViewById(R.id.register_button).performClick();
		Activity reg = Screens.follow(login);
		type(reg, R.id.tel_et, "13900000006");
		click(reg, R.id.get_code_tv);
		assertTrue(label(reg, R.id.get_code_tv).endsWith("秒"));
		type(reg, R.id.name_et, "周七");
		Screens.idle(3000);
		assertEquals("获取验证码", label(reg, R.id.get_code_tv));
		click(reg, R.id.get_code_tv);
		assertTrue(label(reg, R.id.get_code_tv).matches("\\d+秒"));
	}

	/** The number is edited while its code is on the way: the countdown ends, so a code can be asked for again. */
	@Test
	public void numberEditedWhileTheCodeIsSent() throws Exception {
		SchoolServer.addUser("13800000001", "张三");
		Activity login = Screens.launch();
		type(login, R.id.tel_et, "13800000001");
		login.findViewById(R.id.get_code_tv).performClick();
		type(login, R.id.tel_et, "13800000002");
		Screens.idle(3000);
		assertEquals("获取验证码", label(login, R.id.get_code_tv));
	}

	/** Job 3: a wrong code gets its toast and stays; the right code logs in and lands on Main. */
	@Test
	public void loginWithCode() throws Exception {
		String id = SchoolServer.addUser("13800000004", "王五");
		Activity login = Screens.launch();
		type(login, R.id.tel_et, "13800000004");
		click(login, R.id.get_code_tv);
		String code = SchoolServer.lastCode("13800000004");
		type(login, R.id.code_et, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.login_button);
		assertEquals("短信验证码输入不正确!", ShadowToast.getTextOfLatestToast());
		assertEquals("", SpUtil.getUserId());
		type(login, R.id.code_et, code);
		login.findViewById(R.id.login_button).performClick();
		Activity main = Screens.follow(login);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(login.isFinishing());
		assertEquals(id, SpUtil.getUserId());
	}

	/** Job 9: the SMS the server sent arrives in the phone's inbox and fills the code field. */
	@Test
	public void codeFromIncomingSms() throws Exception {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		SchoolServer.addUser("13800000005", "赵六");
		Activity login = Screens.launch();
		type(login, R.id.tel_et, "13800000005");
		click(login, R.id.get_code_tv);
		assertEquals("", ((CommentEditText) login.findViewById(R.id.code_et)).getText());
		ContentValues sms = new ContentValues();
		sms.put("address", SchoolServer.SMS_SENDER);
		sms.put("body", SchoolServer.lastSms("13800000005"));
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		Screens.idle(200);
		assertEquals(SchoolServer.lastCode("13800000005"), ((CommentEditText) login.findViewById(R.id.code_et)).getText());
		assertTrue(login.findViewById(R.id.login_button).isClickable());
	}

	/** The phone's SMS store as SmsObserver reads it: received messages get type 1 and the time they came. */
	public static class SmsInbox extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms(_id integer primary key, address text, body text, date integer, type integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			return db.query("sms", projection, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			values.put("type", 1);
			values.put("date", System.currentTimeMillis());
			long id = db.insert("sms", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, "" + id);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
