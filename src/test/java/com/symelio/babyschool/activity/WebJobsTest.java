/*
 * Robolectric tests that log a user in, open the 微校园 tab and drive its web view, the web screens
 * it starts and the tab's more menu. They check which address each web view loads and, by fetching
 * that address from the local server at WEB, which page it gets. They also cover the back key, pay
 * and share answers, a long-press save without a card, and the 扫一扫 scanner fed a drawn camera
 * frame. The static helpers wxyTab, menu and scan come before each step that needs the tab, its
 * menu or the scanner. WebBridgeTest and other tests reuse them, and each test here starts from
 * Screens.reset.
 */
package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Environment;
import android.webkit.WebView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.ZXing.CaptureActivity;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.viewcomponent.XHDWebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The 微校园 tab and the web screens: pages from webappserverurl, back key and the more menu. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/**
	 * Base address of the local HTTP server; the tab is expected to load WEB + "/wxy", and every
	 * page check in this file is built on it.
	 */
	static final String WEB = "http://127.0.0.1:18080/web";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** The page the web view of the screen shows last (a bridge answer is a javascript: address). */
	static String shown(XHDWebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Shows the 微校园 tab as the user's tap on the tab bar does; returns its web view. */
	static XHDWebView wxyTab(MainActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(0).performClick();
		// Screens.idle(300) lets work posted by the tab click run before the fragment's web view
		// is read.
		Screens.idle(300);
		return (XHDWebView) main.weiXiaoYuanFragment.getWeb();
	}

	/** What the stand-in serves at that address. */
	static String fetch(String url) throws Exception {
		return new String(fetchBytes(url), StandardCharsets.UTF_8);
	}

	static byte[] fetchBytes(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// readAllBytes reads to the end of the stream; a server that is not listening makes
			// openStream throw, which fails the calling test.
			return in.readAllBytes();
		}
	}

	/** Taps the more icon of the screen and then the menu row with that label. */
	static void menu(View more, String label) throws Exception {
		more.performClick();
		// Takes the newest popup window, so the click on more must show the menu at once.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) pop.getContentView().findViewById(R.id.listView);
		// Rows are matched by their adapter item; a label not in the list clicks nothing, and a
		// repeated label clicks each match.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (label.equals(rows.getAdapter().getItem(i)))
				rows.getAdapter().getView(i, null, rows).findViewById(R.id.layout).performClick();
		Screens.idle(300);
	}

	/** The tab, WebActivity, 新手指南 and 推送异常 load served pages; back, 复制链接, 在浏览器中打开. */
	@Test
	public void tabAndScreensLoadPages() throws Exception {
		SchoolServer.addUser("13800000011", "张妈妈");
		MainActivity main = (MainActivity) Screens.login("13800000011");
		XHDWebView web = wxyTab(main);
		assertEquals(WEB + "/wxy", shown(web));
		assertTrue(fetch(shown(web)).contains("<title>微校园</title>"));

		// a link followed inside the page, then back twice
		shadowOf(web).pushEntryToHistory(WEB + "/wxy");
		shadowOf(web).pushEntryToHistory(WEB + "/statics/first/");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(WEB + "/wxy", web.getUrl());
		assertNotEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		View more = main.weiXiaoYuanFragment.getView().findViewById(R.id.right_iv1);
		menu(more, "复制链接");
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(WEB + "/wxy", cm.getPrimaryClip().getItemAt(0).getText().toString());
		// Gives the first popup time to close before the second menu is opened.
		Screens.idle(200);
		menu(more, "在浏览器中打开");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(WEB + "/wxy", browser.getDataString());

		WebBridgeTest.bs(web).open(WEB + "/statics/texp/"); // a page's link to another window
		Activity page = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(fetch(shown((XHDWebView) page.findViewById(R.id.webView))).contains("<title>特色体验</title>"));
		// With no page history, back finishes this screen instead of going back in the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());

		View mine = MineTabTest.mineTab(main);
		mine.findViewById(R.id.xs_layout).performClick();
		Activity guide = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String guideUrl = shown((XHDWebView) guide.findViewById(R.id.webView));
		assertEquals(WEB + "/statics/first/", guideUrl);
		assertTrue(fetch(guideUrl).contains("<title>新手指南</title>"));

		mine.findViewById(R.id.set_layout).performClick();
		Activity set = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		set.findViewById(R.id.msg_layout).performClick();
		Activity help = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The settings screen's msg_layout row opens TsycActivity, which loads the /statics/texp/
		// page.
		assertEquals(TsycActivity.class, help.getClass());
		String helpUrl = shown((XHDWebView) help.findViewById(R.id.webView));
		assertEquals(WEB + "/statics/texp/", helpUrl);
		assertTrue(fetch(helpUrl).contains("<title>特色体验</title>"));
	}

	/** WeChat pay answers the page unpaid (99) on the tab and in WebActivity; shares reach ShareSDK. */
	@Test
	public void payAnswersUnpaidAndSharesReachShareSdk() throws Exception {
		SchoolServer.addUser("13800000012", "张妈妈");
		MainActivity main = (MainActivity) Screens.login("13800000012");
		XHDWebView web = wxyTab(main);
		// The answer is the invoker called with 99 and the first argument, as in
		// onPay(99,'wx2017').
		WebBridgeTest.bs(web).wxPay("wx2017", "Sign=WXPay", "n1", "1500000000", "s1", "onPay");
		assertEquals("onPay(99,'wx2017');", WebBridgeTest.answer(web));
		WebBridgeTest.bs(web).open(WEB + "/statics/first/");
		XHDWebView page = (XHDWebView) Screens.open(Screens.next()).findViewById(R.id.webView);
		WebBridgeTest.bs(page).wxPay("wx2018", "Sign=WXPay", "n2", "1500000001", "s2", "onPay");
		assertEquals("onPay(99,'wx2018');", WebBridgeTest.answer(page));

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// ShareSDK's printed output is caught here; the finally block restores System.out, so a
		// failing menu tap does not leave output redirected for later tests.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			View more = main.weiXiaoYuanFragment.getView().findViewById(R.id.right_iv1);
			menu(more, "分享给微信好友");
			Screens.idle(200);
			menu(more, "分享到微信朋友圈");
		} finally {
			System.setOut(out);
		}
		// The limit -1 keeps trailing empty pieces, so pieces minus one counts the matches:
		// "x分享失败y分享失败" splits into 3 pieces, which gives 2.
		assertEquals(2, log.toString("UTF-8").split("分享失败", -1).length - 1);
	}

	/** Without a memory card, picking save on a long-pressed picture in WebActivity leaves the page open. */
	@Test
	public void savePictureWithoutCard() throws Exception {
		SchoolServer.addUser("13800000015", "张妈妈");
		// Set before login, so the save path finds no mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = (MainActivity) Screens.login("13800000015");
		WebBridgeTest.bs(wxyTab(main)).open(WEB + "/statics/first/");
		Activity page = Screens.open(Screens.next());
		XHDWebView web = (XHDWebView) page.findViewById(R.id.webView);
		// An image hit result makes the long press offer the picture options; row 0 is then picked
		// as save.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, WEB + "/statics/a.png"));
		shadowOf(web).getOnLongClickListener().onLongClick(web); // the web view's long press
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		options.performItemClick(null, 0, 0);
		Screens.idle(500);
		assertFalse(page.isFinishing());
	}

	/** Taps 扫一扫 in the tab's menu; returns the scanner screen's intent. */
	static Intent scan(MainActivity main) throws Exception {
		menu(main.weiXiaoYuanFragment.getView().findViewById(R.id.right_iv1), "扫一扫");
		Intent i = Screens.next();
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** 扫一扫 decodes a login code from a camera frame; 登录 sends returnQRCodeSM for the user. */
	@Test
	public void scanQrLogin() throws Exception {
		String me = SchoolServer.addUser("13800000013", "张妈妈");
		MainActivity main = (MainActivity) Screens.login("13800000013");
		wxyTab(main);
		Intent start = scan(main);
		CaptureActivity capture = (CaptureActivity) Screens.open(start);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		// Reads CaptureActivity's private camera field by reflection; renaming that field breaks
		// this test.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		// The frame is built at the preview size, so its byte length matches what the preview
		// callback expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame("http://127.0.0.1:18080/qrproxy?cmd=qrlogin,T42", size.width, size.height));
		// The loop stops once the scanner finishes or after 10 s of wall-clock time; if decoding
		// never ends, the result and dialog checks below fail.
		for (long end = System.currentTimeMillis() + 10000; !capture.isFinishing() && System.currentTimeMillis() < end;)
			Screens.idle(100); // the frame decodes on a background thread
		// Hands the scanner's result to MainActivity, which then asks whether to log in.
		Screens.result(main, capture);

		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("登录", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("登录", ((TextView) ask.findViewById(R.id.button2)).getText().toString());
		ask.findViewById(R.id.button2).performClick();
		Screens.idle(1000);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// The token is the text after "qrlogin,", here T42; the server records the user only after
		// 登录 is clicked.
		assertEquals(me, SchoolServer.qrLoginUser("T42"));
	}

	/** An NV21 camera frame of that size showing the QR code of text on white. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 holds w*h luma bytes and then w*h/2 chroma bytes, so 640x480 gives 460800 bytes;
		// the code is drawn only into the luma part.
		byte[] yuv = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(yuv, (byte) 255);
		// The code takes three quarters of the shorter side, for example 480 gives n = 360;
		// QRCodeWriter fits the code and its quiet zone into n×n.
		int n = Math.min(w, h) * 3 / 4;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, n, n);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					yuv[(y + (h - n) / 2) * w + x + (w - n) / 2] = 0;
		return yuv;
	}

	/** A scanned login code asks to log in, a web address (any case) opens, other text is copied. */
	@Test
	public void qrCodeOutcomes() throws Exception {
		SchoolServer.addUser("13800000014", "张妈妈");
		MainActivity main = (MainActivity) Screens.login("13800000014");
		wxyTab(main);
		String[] codes = { "http://x/qrproxy?cmd=qrlogin,T1", "HTTP://127.0.0.1:18080/web/statics/first/", "班级口令 8866",
				"/qrproxy?cmd=qrlogin,T2" };
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		for (int i = 0; i < codes.length; i++) {
			String code = codes[i]; // the last: the marker at the very start is no login code
			// Clears the dialogs of the previous pass, so a code that opens none leaves
			// getLatestDialog null.
			ShadowDialog.reset();
			Intent start = scan(main);
			// Feeds the scanner's result straight back, skipping the camera.
			shadowOf(main).receiveResult(start, Activity.RESULT_OK, new Intent(start).putExtra("code", code));
			Screens.idle(200);
			Intent opened = Screens.next();
			Dialog d = ShadowDialog.getLatestDialog();
			if (i == 0) {
				assertNull(opened);
				assertEquals("登录", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
			} else if (i == 1) {
				assertNull(d);
				assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
				// The address is handed on unchanged, upper-case scheme and all.
				assertEquals(code, opened.getStringExtra("url"));
			} else {
				assertNull(opened);
				assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
				assertEquals("已复制到剪切板", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
				assertEquals(code, ((TextView) d.findViewById(R.id.message)).getText().toString());
			}
		}
		// T1 only raised the dialog and 登录 was never clicked, so no user is recorded for it.
		assertNull(SchoolServer.qrLoginUser("T1"));
	}
}
