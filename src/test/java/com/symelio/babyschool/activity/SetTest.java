package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetTest {
	MainActivity main;
	Activity set;

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Logs the phone in and opens 设置 from the 我 tab. */
	void openSet(String phone) throws Exception {
		main = (MainActivity) Screens.login(phone);
		MineTabTest.mineTab(main).findViewById(R.id.set_layout).performClick();
		set = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Opens the ring dialog, taps the ring by its label; returns what the server says of chat 0. */
	int chooseRing(String label) throws Exception {
		set.findViewById(R.id.sound_layout).performClick();
		ListView rings = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int i = 0; i < rings.getAdapter().getCount(); i++) {
			TextView row = (TextView) rings.getAdapter().getView(i, null, rings).findViewById(R.id.tv);
			if (label.equals(row.getText().toString()))
				rings.performItemClick(row, i, i);
		}
		Screens.idle(1000);
		final int[] closed = { -1 };
		XHDBizProxy.checkMsgSoundClosed("0", set, new AfterInvoker() {
			@Override
			protected void afterInvoker(int retVal, Object ret) {
				closed[0] = retVal;
			}
		});
		Screens.idle(1000);
		return closed[0];
	}

	/** The titles of the session list (信息 tab), each followed by a comma. */
	String sessions() throws Exception {
		VOList lst = XHDBizProxy.listSessions(set);
		String titles = "";
		for (int i = 0; i < lst.count(); i++)
			titles += lst.get(i).getString("TITLE") + ",";
		return titles;
	}

	/** Taps 确定 in the confirmation dialog that is showing. */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Button ok = (Button) dialog.findViewById(R.id.button2);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
	}

	/** Message sound off then back on: the server holds chat 0 silent, then not; the row shows the ring. */
	@Test
	public void messageSound() throws Exception {
		SchoolServer.addUser("13800000001", "王妈妈");
		openSet("13800000001");
		TextView sound = (TextView) set.findViewById(R.id.sound_tv);
		assertEquals("随手机提示音", sound.getText().toString());
		assertEquals(1, chooseRing("静音"));
		assertEquals("静音", sound.getText().toString());
		assertEquals(0, chooseRing("随手机提示音"));
		assertEquals("随手机提示音", sound.getText().toString());
	}

	/** 清空信息列表 empties the session list; 退出 unbinds push, clears the user and shows login. */
	@Test
	public void clearSessionsAndLogout() throws Exception {
		String me = SchoolServer.addUser("13800000001", "王妈妈");
		String other = SchoolServer.addUser("13800000002", "李老师");
		SchoolServer.sendMessage(other, me, "明天春游");
		openSet("13800000001");
		assertTrue(sessions().contains("李老师"));
		set.findViewById(R.id.remove_layout).performClick();
		confirm();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", sessions());

		assertEquals("bs" + me, SpUtil.getPushId());
		set.findViewById(R.id.tuichu_layout).performClick();
		confirm();
		assertEquals("", SpUtil.getUserId());
		assertEquals("", SpUtil.getPushId());
		assertFalse(SpUtil.isPushReged());
		assertTrue(set.isFinishing() && main.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class, Screens.open(next).getClass());
	}
}
