package com.symelio.babyschool.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.activity.LoginActivity;
import com.symelio.babyschool.biz.JxBaseHttpRespInvoker;
import com.symelio.babyschool.http.HttpInvokeContext;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * How a server reply is routed by retval (BaseHttpRespInvoker / JxBaseHttpRespInvoker), with real
 * OpenProxyInvoker requests of a signed-in user against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpRespInvokerTest {
	private Activity screen;
	private String id;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		screen = Screens.launch();
		id = SchoolServer.addUser("13800000004", "赵妈妈");
		SpUtil.setUserId(id);
	}

	/** 99998 fetches a new token with getAccessToken and sends the request again, whose reply reaches success. */
	@Test
	public void expiredTokenIsRenewedAndTheRequestResent() throws Exception {
		SchoolServer.expireTokens();
		String token = SpUtil.getAccess_token();
		new OpenProxyInvoker().changeUserName("赵小妈", recorder());
		await();
		assertEquals("[success 1]", calls.toString());
		assertNotEquals(token, SpUtil.getAccess_token());
		new OpenProxyInvoker().getXKM(recorder());
		await();
		assertEquals("[success 1, success 1]", calls.toString());
	}

	/**
	 * retval >= 10001 goes to fail with the toast 系统错误，错误码:N!; 99995 goes to fail without it
	 * and logs the user out to the login screen.
	 */
	@Test
	public void errorRepliesFailWithToastOrForcedLogout() throws Exception {
		new OpenProxyInvoker().listChildren(recorder());
		await();
		assertEquals("[fail 10001]", calls.toString());
		assertEquals("系统错误，错误码:10001!", ShadowToast.getTextOfLatestToast());
		assertEquals(id, SpUtil.getUserId());

		SchoolServer.invalidateSession(id);
		int toasts = ShadowToast.shownToastCount();
		new OpenProxyInvoker().getMyProfile(recorder());
		await();
		Screens.idle(200);
		assertEquals("[fail 10001, fail 99995]", calls.toString());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("", SpUtil.getUserId());
		assertTrue(screen.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	/** An error reply completes the request once. */
	@Test
	public void errorReplyCompletesOnce() throws Exception {
		new OpenProxyInvoker().listChildren(new JxBaseHttpRespInvoker(screen) {
			@Override
			protected void complete(HttpInvokeContext httpContext) {
				calls.add("complete");
			}
		});
		await();
		Screens.idle(500);
		assertEquals("[complete]", calls.toString());
	}

	/** An unreachable server goes to netFail with the toast 网络异常，无法连接到服务器!. */
	@Test
	public void unreachableServerGivesTheNetworkToast() throws Exception {
		SchoolServer.start().stop();
		try {
			new OpenProxyInvoker().getMyProfile(recorder());
			await();
		} finally {
			SchoolServer.start();
		}
		assertEquals("[netFail]", calls.toString());
		assertEquals("网络异常，无法连接到服务器!", ShadowToast.getTextOfLatestToast());
		assertEquals(id, SpUtil.getUserId());
	}

	private JxBaseHttpRespInvoker recorder() {
		return new JxBaseHttpRespInvoker(screen) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				calls.add("success " + ret.getIntValue("retval"));
			}

			@Override
			protected void fail(HttpInvokeContext httpContext) {
				super.fail(httpContext);
				calls.add("fail " + httpContext.getRetVal());
			}

			@Override
			protected void netFail(HttpInvokeContext httpContext) {
				calls.add("netFail");
			}
		};
	}

	/** Runs the looper until the request's reply has been handled (at most about 10 s). */
	private void await() throws Exception {
		int n = calls.size();
		for (int i = 0; i < 500 && calls.size() == n; i++)
			Screens.idle(100);
	}
}
