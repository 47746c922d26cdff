package com.symelio.babyschool.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.symelio.babyschool.Gallery;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.ZXing.CaptureActivity;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.viewcomponent.JavaScriptInterface;
import com.symelio.babyschool.viewcomponent.XHDWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The page bridge `bs`: each call as the page makes it, and the answer the app gives the page. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	static final String TEACHER = "13900000031", PARENT = "13800000032";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** 王老师 heads 大一班, where 张妈妈's child is; returns the ids of teacher, parent and class. */
	static String[] classOf() {
		String teacher = SchoolServer.addUser(TEACHER, "王老师");
		String parent = SchoolServer.addUser(PARENT, "张妈妈");
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", teacher);
		SchoolServer.addToClass(SchoolServer.addChild(parent, "小明"), clz);
		return new String[] { teacher, parent, clz };
	}

	/** The bridge object the web view hands its pages as `bs`. */
	static JavaScriptInterface bs(XHDWebView web) {
		return (JavaScriptInterface) shadowOf(web).getJavascriptInterface("bs");
	}

	/** The script the app last ran in the page, without its javascript:(function(){…})() wrapper. */
	static String answer(XHDWebView web) {
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:(function(){") && js.endsWith("})()"));
		return js.substring(23, js.length() - 4);
	}

	/** The screen the bridge call opened, checked by class and handed back the page's invoker. */
	static Intent opened(Class<?> screen, String invoker) {
		Intent i = Screens.next();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(invoker, i.getStringExtra("invoker"));
		return i;
	}

	/** Each bridge call (media ones aside) does its job and answers the page; sendTW refuses outsiders. */
	@Test
	public void bridgeCallsAnswerThePage() throws Exception {
		String[] ids = classOf();
		MainActivity main = (MainActivity) Screens.login(TEACHER);
		XHDWebView web = WebJobsTest.wxyTab(main);
		JavaScriptInterface bs = bs(web);
		assertEquals(ids[0], bs.getSid());
		assertEquals("1.0", bs.getVersion());
		assertEquals("az", bs.getAppType());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, bs.getNetType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, bs.getNetType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, bs.getNetType());

		bs.getAppSid("", "onSid");
		Screens.idle(500);
		assertEquals("onSid(0,eval('({\"retval\":0})'))", answer(web));

		bs.scan("onScan");
		Intent scan = opened(CaptureActivity.class, "onScan");
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent(scan).putExtra("code", "It's"));
		assertEquals("onScan('It\\'s');", answer(web));

		bs.sendTW("10999", "onTw");
		assertEquals("接收人不在您的通信录中，无法发送！", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.next());
		bs.sendTW(ids[2], "onTw");
		Activity tw = Screens.open(opened(TWActivity.class, "onTw"));
		((TextView) tw.findViewById(R.id.name_et)).setText("春游通知");
		((TextView) tw.findViewById(R.id.content_et)).setText("明天去公园");
		tw.findViewById(R.id.right_iv1).performClick();
		Screens.idle(1000);
		Screens.result(main, tw);
		String tw1 = answer(web);
		assertTrue(tw1, tw1.startsWith("onTw(1,{") && tw1.contains("\"title\":\"春游通知\""));
		assertEquals(1, SchoolServer.messagesFor(ids[1]).size());

		bs.publishXC(ids[2], "onXc");
		Intent xc = opened(AddClassPhotoActivity.class, "onXc");
		assertEquals(ids[2], xc.getStringExtra("id"));
		shadowOf(main).receiveResult(xc, Activity.RESULT_OK, new Intent(xc).putExtra("ret", "{\"n\":1}"));
		assertEquals("onXc(1,{\"n\":1});", answer(web));

		bs.addImagePath("http://a/1.png");
		bs.addImagePath("http://a/2.png");
		bs.openImage("http://a/2.png");
		Intent gallery = Screens.next();
		assertEquals(WebGalleryAC.class.getName(), gallery.getComponent().getClassName());
		assertEquals(Arrays.asList("http://a/1.png", "http://a/2.png"), gallery.getStringArrayListExtra("list"));
		assertEquals(1, gallery.getIntExtra("pos", -1));

		bs.getHtml("<body><p>微校园</p></body>");
		assertEquals(0, shadowOf(web).getReloadInvocations());
		bs.getHtml("<body><script>ad()</script></body>");
		assertEquals("has gg", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		bs.logout();
		Screens.idle(500);
		assertEquals("", SpUtil.getUserId());
		assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
	}

	/** selectImages (picks kept over a folder change), reAudio and reVideo upload the picks, the clip and the video; their ids answer the page. */
	@Test
	public void mediaCallsAnswerThePage() throws Exception {
		SchoolServer.addUser(PARENT, "张妈妈");
		File card = Gallery.mount();
		picture(new File(card, "DCIM/a.png"), 0x3366cc);
		picture(new File(card, "DCIM/b.png"), 0xcc6633);
		MainActivity main = (MainActivity) Screens.login(PARENT);
		XHDWebView web = WebJobsTest.wxyTab(main);

		bs(web).selectImages("onImgs");
		Intent asked = opened(WebAlbumActivity.class, "onImgs");
		Activity album = Screens.open(new Intent(asked)); // a copy, as back readdresses the album's intent
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		for (int i = 1; i <= 2; i++) // tile 0 is the camera
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.back).performClick(); // the folder list and back keep the picks
		ActivityController<ImageFile1> folders = Robolectric.buildActivity(ImageFile1.class, Screens.next());
		shadowOf(folders.get()).setCallingActivity(album.getComponentName());
		PhotoJobsTest.tapRow((ListView) folders.setup().get().findViewById(R.id.fileListView), 0);
		Screens.result(album, folders.get());
		album.findViewById(R.id.ok_button).performClick();
		Screens.idle(2000);
		assertTrue(album.isFinishing());
		shadowOf(main).receiveResult(asked, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		Screens.idle(500);
		assertTrue(answer(web), answer(web).matches("onImgs\\(1,eval\\('\\[\"\\w+.png\",\"\\w+.png\"\\]'\\)\\);"));

		byte[] amr = new byte[6 + 100 * 32]; // 2 s of AMR frames, as the recorder writes them
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i += 32)
			amr[i] = 0x3c;
		bs(web).reAudio("onAudio");
		Activity voice = Screens.open(opened(WebRecordVoiceActibity.class, "onAudio"));
		hold(voice.findViewById(R.id.yuyin_tv), voice, "voiceFile", amr);
		Screens.result(main, voice);
		assertFile(amr, answer(web), "onAudio");

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(15, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
		bs(web).reVideo("onVideo");
		Activity camera = Screens.open(opened(WebRecordVideoActivity.class, "onVideo"));
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		byte[] mp4 = "....ftypmp42 frames".getBytes();
		hold(camera.findViewById(R.id.recordIv), camera, "videoFile", mp4);
		Screens.result(main, camera);
		assertFile(mp4, answer(web), "onVideo");
	}

	/** A record gesture the system cancels sends nothing, also once the time limit has passed. */
	@Test
	public void cancelledRecordingSendsNothing() throws Exception {
		SchoolServer.addUser(PARENT, "张妈妈");
		Gallery.mount();
		XHDWebView web = WebJobsTest.wxyTab((MainActivity) Screens.login(PARENT));
		bs(web).reAudio("onAudio");
		Activity voice = Screens.open(opened(WebRecordVoiceActibity.class, "onAudio"));
		View button = voice.findViewById(R.id.yuyin_tv);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Field f = WebRecordVoiceActibity.class.getDeclaredField("voiceFile");
		f.setAccessible(true);
		Files.write(Paths.get((String) f.get(voice)), "#!AMR\n".getBytes());
		Screens.idle(3000);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		Screens.idle(181000);
		assertFalse(voice.isFinishing());
	}

	/** Holds the record button 3 s while the recorder writes data to the screen's file, then lets go. */
	static void hold(View button, Activity screen, String file, byte[] data) throws Exception {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Field f = screen.getClass().getDeclaredField(file);
		f.setAccessible(true);
		Files.write(Paths.get((String) f.get(screen)), data);
		Screens.idle(3000);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
		Screens.idle(1000);
	}

	/** The answer is invoker(1,'<file id>') and the server holds data under that id. */
	static void assertFile(byte[] data, String answer, String invoker) throws Exception {
		assertTrue(answer, answer.matches(invoker + "\\(1,'[\\w.]+'\\);"));
		String fid = answer.substring(invoker.length() + 4, answer.length() - 3);
		assertArrayEquals(data, ChatJobsTest.serverFile(fid));
	}

	/** captureImage: the camera's photo is shown, uploaded on 确定 and its file id answers the page. */
	@Test
	public void captureImageAnswersThePage() throws Exception {
		SchoolServer.addUser(PARENT, "张妈妈");
		Gallery.mount();
		MainActivity main = (MainActivity) Screens.login(PARENT);
		XHDWebView web = WebJobsTest.wxyTab(main);
		bs(web).captureImage("onPhoto");
		Intent camera = Screens.next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 0x3366cc); // the camera app's shot
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Activity show = Screens.open(opened(WebShowImageActivity.class, "onPhoto"));
		show.findViewById(R.id.ok_button).performClick();
		Screens.idle(1000);
		Screens.result(main, show);
		String a = answer(web);
		assertTrue(a, a.matches("onPhoto\\('[\\w.]+'\\);"));
		String fid = a.substring(9, a.length() - 3);
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(ChatJobsTest.serverFile(fid)));
		int c = up.getRGB(up.getWidth() / 2, up.getHeight() / 2); // the shot's colour, after JPEG
		assertTrue(Integer.toHexString(c), Math.abs((c >> 16 & 255) - 0x33) + Math.abs((c >> 8 & 255) - 0x66)
				+ Math.abs((c & 255) - 0xcc) < 12);
	}

	/** A 64x48 picture of one colour at f (PNG data, whatever its name). */
	static File picture(File f, int rgb) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, rgb);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Hands what the finished screen set as its result to the screen that started it. */
	/** Only an inner host (host:port) gets the bs_sid cookie and the inner user agent. */
	@Test
	public void innerHostDecidesCookieAndUserAgent() throws Exception {
		String me = SchoolServer.addUser(PARENT, "张妈妈");
		MainActivity main = (MainActivity) Screens.login(PARENT);
		XHDWebView web = WebJobsTest.wxyTab(main);
		assertTrue(CookieManager.getInstance().getCookie(WebJobsTest.WEB + "/wxy").contains("bs_sid=" + me));
		assertTrue(web.getSettings().getUserAgentString().startsWith("WXY babyschool.az"));

		bs(web).open("example.com/news");
		Activity page = Screens.open(Screens.next());
		XHDWebView outside = (XHDWebView) page.findViewById(R.id.webView);
		assertEquals("http://example.com/news", shadowOf(outside).getLastLoadedUrl());
		assertNull(CookieManager.getInstance().getCookie("http://example.com/news"));
		String ua = outside.getSettings().getUserAgentString();
		assertTrue(ua, ua.endsWith(" babyschool.az") && !ua.startsWith("WXY"));
	}

	/** getAppSid sends the page's host (with its port) as ref and answers the page with the sid. */
	@Test
	public void appSidForThePageAddress() throws Exception {
		SchoolServer.addUser(PARENT, "张妈妈");
		XHDWebView web = WebJobsTest.wxyTab((MainActivity) Screens.login(PARENT));
		String[][] cases = { { WebJobsTest.WEB + "/wxy", "127.0.0.1:18080" },
				{ "https://Apps.example.com:8443/pay/index.html", "Apps.example.com:8443" },
				{ "http://example.com", "example.com" } };
		for (String[] c : cases) {
			shadowOf(web).pushEntryToHistory(c[0]); // the page the user is on
			bs(web).getAppSid("app1", "onSid");
			Screens.idle(500);
			String a = answer(web);
			assertTrue(a, a.startsWith("onSid(1,eval('({") && a.endsWith("})'))"));
			assertTrue(a, a.contains("\"ref\":\"" + c[1] + "\"") && a.contains("\"aid\":\"app1\"")
					&& a.contains("\"appsid\":\""));
		}
	}
}
