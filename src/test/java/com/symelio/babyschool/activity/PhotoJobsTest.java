package com.symelio.babyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.Gallery;
import com.symelio.babyschool.R;
import com.symelio.babyschool.Screens;
import com.symelio.babyschool.server.SchoolServer;
import com.symelio.babyschool.viewcomponent.zoom.PhotoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo jobs: the picker (AlbumActivity, ImageFile1, GalleryActivity) from a chat, the image
 * viewer, and the head teacher's class albums, over pictures on a mounted card (Gallery).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
	static final String TEACHER = "13900000003";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		Gallery.mount();
		codes.clear();
	}

	/** Pictures chosen in a folder of the album and trimmed in the preview go to the chat with 发送. */
	@Test
	public void pickerSendsPictures() throws Exception {
		for (int i = 0; i < 3; i++)
			Gallery.picture("DCIM/Camera", "IMG_" + i + ".jpg", 60 + i);
		Gallery.picture("Pictures/Screenshots", "shot.png", 70);
		ActivityController<? extends Activity> chat = chat();
		ActivityController<? extends Activity> album = album(chat);
		assertEquals("[相册] [全部图片] [取消] [预览] [发送(0/9)] ", Screens.texts(album.get().getWindow().getDecorView()));
		album.get().findViewById(R.id.back).performClick();
		ActivityController<? extends Activity> folders = next(album.get());
		ListView rows = (ListView) folders.get().findViewById(R.id.fileListView);
		assertEquals("[全部图片] [4张] [Screenshots] [1张] [Camera] [3张] ", Screens.texts(rows));
		tapRow(rows, 2);
		back(album, folders);
		GridView grid = (GridView) album.get().findViewById(R.id.myGrid);
		assertEquals("Camera", ((TextView) album.get().findViewById(R.id.headerTitle)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		check(grid, 0);
		check(grid, 2);
		album.get().findViewById(R.id.preview).performClick();
		ActivityController<? extends Activity> preview = next(album.get());
		assertEquals("1/2", ((TextView) preview.get().findViewById(R.id.headerTitle)).getText().toString());
		preview.get().findViewById(R.id.choice_layout).performClick();
		Button send = (Button) preview.get().findViewById(R.id.send_button);
		assertEquals("发送(1/9)", send.getText().toString());
		send.performClick();
		back(album, preview);
		back(chat, album);
		Screens.idle(2000);
		JSONArray got = SchoolServer.messagesFor(SchoolServer.userIdByPhone(TEACHER));
		assertEquals(1, got.size());
		JSONObject n = got.getJSONObject(0).getJSONObject("n");
		assertEquals("i", n.getString("t"));
		assertEquals(60, width(n.getString("m")));
	}

	/** At most 9 checks, in the grid and in the viewer (a tap at the limit unchecks); the camera cell drops the choice and opens the camera. */
	@Test
	public void nineAtMostAndCameraCell() throws Exception {
		for (int i = 0; i < 10; i++)
			Gallery.picture("DCIM/Camera", "IMG_" + i + ".jpg", 60 + i);
		ActivityController<? extends Activity> chat = chat();
		ActivityController<? extends Activity> album = album(chat);
		GridView grid = (GridView) album.get().findViewById(R.id.myGrid);
		for (int i = 1; i <= 10; i++)
			check(grid, i);
		assertEquals("已达到可选图片的最大张数", ShadowToast.getTextOfLatestToast());
		Button send = (Button) album.get().findViewById(R.id.ok_button);
		assertEquals("发送(9/9)", send.getText().toString());
		View last = grid.getAdapter().getView(10, null, grid);
		assertFalse(((ToggleButton) last.findViewById(R.id.toggle_button)).isChecked());
		last.findViewById(R.id.image_view).performClick();
		Activity viewer = next(album.get()).get();
		assertEquals("10/10", ((TextView) viewer.findViewById(R.id.headerTitle)).getText().toString());
		viewer.findViewById(R.id.choice_layout).performClick();
		assertEquals("超过可选张数", ShadowToast.getTextOfLatestToast());
		assertEquals("发送(9/9)", ((Button) viewer.findViewById(R.id.send_button)).getText().toString());
		check(grid, 1);
		assertTrue(send.getText().toString().endsWith("(8/9)"));

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view).performClick();
		back(chat, album);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(chat.get()).getNextStartedActivity().getAction());
		Screens.idle(1000);
		assertEquals(0, SchoolServer.messagesFor(SchoolServer.userIdByPhone(TEACHER)).size());
	}

	/** The viewer pages with a swipe, zooms with two fingers, and 保存到本地 copies the picture into the card's app folder. */
	@Test
	public void viewerZoomSwipeAndSave() throws Exception {
		String first = Gallery.picture("DCIM/Camera", "IMG_0.jpg", 60);
		Gallery.picture("DCIM/Camera", "IMG_1.jpg", 61);
		ViewPager pager = viewer(album(chat()));
		TextView title = (TextView) ((View) pager.getParent()).findViewById(R.id.headerTitle);
		assertEquals("1/2", title.getText().toString());
		drag(pager, 250, 200, 50, 200);
		assertEquals("2/2", title.getText().toString());
		PhotoView photo = (PhotoView) page(pager).findViewById(R.id.photoView);
		float[] before = new float[9], after = new float[9];
		photo.getImageMatrix().getValues(before);
		drag(photo, 150, 200, 10, 200, 170, 200, 310, 200);
		photo.getImageMatrix().getValues(after);
		assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.2);

		menu(pager, R.id.save_tv);
		File saved = new File(Environment.getExternalStorageDirectory(), "宝宝学校/IMG_0.jpg");
		assertEquals("已保存到" + saved.getParent() + "/目录下", ShadowToast.getTextOfLatestToast());
		assertTrue(Arrays.equals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(saved.toPath())));
	}

	/** 解析二维码: a web address opens WebActivity, text goes to the clipboard, a plain photo is answered 该图片不是二维码. */
	@Test
	public void qrCodeInPicture() throws Exception {
		Gallery.picture("DCIM/Camera", "plain.jpg", 60);
		Gallery.qr("DCIM/Camera", "text.png", "班级活动：周五春游");
		Gallery.qr("DCIM/Camera", "web.png", "http://127.0.0.1:18080/web/statics/texp/");
		ViewPager pager = viewer(album(chat()));

		menu(pager, R.id.jiexi_tv);
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/web/statics/texp/", web.getStringExtra("url"));

		drag(pager, 250, 200, 50, 200);
		menu(pager, R.id.jiexi_tv);
		ClipboardManager clip = (ClipboardManager) pager.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("班级活动：周五春游", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[已复制到剪切板]"));

		drag(pager, 250, 200, 50, 200);
		menu(pager, R.id.jiexi_tv);
		assertEquals("该图片不是二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A head teacher names a class album (over 50 characters refused), picks, trims and publishes photos, then adds one to the same album. */
	@Test
	public void classAlbumPublishedThenExtended() throws Exception {
		for (int i = 0; i < 5; i++)
			Gallery.picture("DCIM/Camera", "IMG_" + i + ".jpg", 60 + i);
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", SchoolServer.addUser(TEACHER, "王老师"));
		ActivityController<? extends Activity> photos = classPhotos();
		ActivityController<? extends Activity> add = newAlbum(photos);
		EditText name = (EditText) add.get().findViewById(R.id.name_et);
		name.setText("春天来了我们一起去公园看花放风筝做游戏拍照片吃午饭唱歌跳舞讲故事画画折纸捏泥人踢球跑步跳绳荡秋千滑滑梯回家");
		add.get().findViewById(R.id.right_iv1).performClick();
		assertEquals("相册名称不能超过50字", ShadowToast.getTextOfLatestToast());
		name.setText("春游");
		pick(add, 1, 2, 3, 4);
		GridView cells = (GridView) add.get().findViewById(R.id.gridView);
		assertEquals(5, cells.getAdapter().getCount());
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.iv).performClick();
		ActivityController<? extends Activity> review = next(add.get());
		ViewPager pager = (ViewPager) review.get().findViewById(R.id.gallery);
		page(pager).findViewById(R.id.choice_iv).performClick();
		drag(pager, 250, 200, 50, 200);
		drag(pager, 250, 200, 50, 200);
		assertEquals("[3/4] ", Screens.texts(page(pager).findViewById(R.id.headerTitle)));
		page(pager).findViewById(R.id.choice_iv).performClick();
		page(pager).findViewById(R.id.send_button).performClick();
		back(add, review);
		assertEquals(3, cells.getAdapter().getCount());
		add.get().findViewById(R.id.right_iv1).performClick();
		Screens.idle(3000);
		back(photos, add);
		assertEquals("[春游:63,61] ", albums(clz));

		add = newAlbum(photos);
		add.get().findViewById(R.id.down_iv).performClick();
		ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		assertEquals("[春游] ", Screens.texts(names.getAdapter().getView(0, null, names)));
		tapRow(names, 0);
		assertEquals("春游", ((EditText) add.get().findViewById(R.id.name_et)).getText().toString());
		pick(add, 5);
		add.get().findViewById(R.id.right_iv1).performClick();
		Screens.idle(3000);
		back(photos, add);
		assertEquals("[春游:63,61,60] ", albums(clz));
	}

	/** A teacher who no longer heads the class is told 您当前无权对该班级发布相册! and the server keeps no album. */
	@Test
	public void publishRefusedToFormerHeadTeacher() throws Exception {
		Gallery.picture("DCIM/Camera", "IMG_0.jpg", 60);
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", SchoolServer.addUser(TEACHER, "王老师"));
		ActivityController<? extends Activity> add = newAlbum(classPhotos());
		((EditText) add.get().findViewById(R.id.name_et)).setText("春游");
		pick(add, 1);
		SchoolServer.setClass(clz, SchoolServer.addUser("13900000004", "张老师"), 0);
		add.get().findViewById(R.id.right_iv1).performClick();
		Screens.idle(3000);
		assertEquals("您当前无权对该班级发布相册!", ShadowToast.getTextOfLatestToast());
		assertEquals("", albums(clz));
		assertFalse(add.get().isFinishing());
	}

	/** An upload fails on a picture gone from the card; the name is edited, the picture dropped, and 发布 sends the rest. */
	@Test
	public void failedUploadResumedWithoutDroppedPicture() throws Exception {
		String gone = Gallery.picture("DCIM/Camera", "IMG_0.jpg", 60); // the oldest, shown last
		for (int i = 1; i < 3; i++)
			Gallery.picture("DCIM/Camera", "IMG_" + i + ".jpg", 60 + i);
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", SchoolServer.addUser(TEACHER, "王老师"));
		ActivityController<? extends Activity> photos = classPhotos();
		ActivityController<? extends Activity> add = newAlbum(photos);
		EditText name = (EditText) add.get().findViewById(R.id.name_et);
		name.setText("春游");
		pick(add, 1, 2, 3);
		new File(gone).delete();
		add.get().findViewById(R.id.right_iv1).performClick();
		Screens.idle(3000);
		assertEquals("", albums(clz));
		name.setText("春游记");
		GridView cells = (GridView) add.get().findViewById(R.id.gridView);
		cells.getAdapter().getView(2, null, cells).findViewById(R.id.iv).performClick();
		ActivityController<? extends Activity> review = next(add.get());
		ViewPager pager = (ViewPager) review.get().findViewById(R.id.gallery);
		page(pager).findViewById(R.id.choice_iv).performClick();
		page(pager).findViewById(R.id.send_button).performClick();
		back(add, review);
		add.get().findViewById(R.id.right_iv1).performClick();
		Screens.idle(3000);
		back(photos, add);
		assertEquals("[春游记:62,61] ", albums(clz));
	}

	/** After 否 to the unfinished album, an album with no pictures is published to the class. */
	@Test
	public void declinedDraftThenEmptyAlbum() throws Exception {
		String pic = Gallery.picture("DCIM/Camera", "IMG_0.jpg", 60);
		String clz = SchoolServer.addClass("阳光幼儿园", "大一班", SchoolServer.addUser(TEACHER, "王老师"));
		ActivityController<? extends Activity> photos = classPhotos();
		ActivityController<? extends Activity> add = newAlbum(photos);
		((EditText) add.get().findViewById(R.id.name_et)).setText("春游");
		pick(add, 1);
		new File(pic).delete();
		add.get().findViewById(R.id.right_iv1).performClick();
		Screens.idle(3000);
		add.get().finish();
		add = newAlbum(photos);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		((EditText) add.get().findViewById(R.id.name_et)).setText("秋游");
		add.get().findViewById(R.id.right_iv1).performClick();
		Screens.idle(3000);
		back(photos, add);
		assertEquals("[秋游] ", albums(clz));
	}

	// ------------------------------------------------------------------ following the screens

	/** The request code each opened screen was started with. */
	static final Map<Activity, Integer> codes = new HashMap<Activity, Integer>();

	/** Opens the screen that from started last, keeping its controller to bring it back later. */
	static ActivityController<? extends Activity> next(Activity from) throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		ActivityController<? extends Activity> c = Robolectric
				.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		codes.put(c.get(), started == null ? -1 : started.requestCode);
		return c;
	}

	/** The screen has closed: its result goes to the screen that opened it, which comes back to the front. */
	static void back(ActivityController<? extends Activity> to, ActivityController<? extends Activity> from) {
		assertTrue(from.get().isFinishing());
		to.pause();
		shadowOf(to.get()).callOnActivityResult(codes.get(from.get()), shadowOf(from.get()).getResultCode(),
				shadowOf(from.get()).getResultIntent());
		to.resume();
	}

	/** A parent's chat with 王老师, who wrote first, opened from 信息. */
	static ActivityController<? extends Activity> chat() throws Exception {
		String teacher = SchoolServer.addUser(TEACHER, "王老师");
		SchoolServer.sendMessage(teacher, SchoolServer.addUser("13800000002", "李爸爸"), "请发几张照片");
		MainActivity main = (MainActivity) Screens.login("13800000002");
		((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(1).performClick();
		Screens.idle(500);
		ListView sessions = (ListView) main.homeFragment.getView().findViewById(R.id.listView);
		for (int i = 0; i < sessions.getCount(); i++)
			if (Screens.texts(sessions.getAdapter().getView(i, null, sessions)).contains("[王老师]"))
				tapRow(sessions, i);
		return next(main);
	}

	/** The chat's 图库 button: the album picker. */
	static ActivityController<? extends Activity> album(ActivityController<? extends Activity> chat) throws Exception {
		chat.get().findViewById(R.id.iv2).performClick();
		return next(chat.get());
	}

	/** The album's first picture tapped: the viewer's pager. */
	static ViewPager viewer(ActivityController<? extends Activity> album) throws Exception {
		GridView grid = (GridView) album.get().findViewById(R.id.myGrid);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_view).performClick();
		return (ViewPager) next(album.get()).get().findViewById(R.id.gallery);
	}

	/** The head teacher's 班级相册, reached from 我 → 我的班级 → the class → 班级相册. */
	static ActivityController<? extends Activity> classPhotos() throws Exception {
		MainActivity main = (MainActivity) Screens.login(TEACHER);
		MineTabTest.mineTab(main).findViewById(R.id.class_layout).performClick();
		Activity classes = next(main).get();
		Screens.idle(500);
		tapRow((ListView) classes.findViewById(R.id.listView), 0);
		Activity set = next(classes).get();
		set.findViewById(R.id.photo_layout).performClick();
		return next(set);
	}

	/** 新建相册 on the album page, once its list of the class's albums has come. */
	static ActivityController<? extends Activity> newAlbum(ActivityController<? extends Activity> photos) throws Exception {
		photos.get().findViewById(R.id.right_iv1).performClick();
		ActivityController<? extends Activity> add = next(photos.get());
		Screens.idle(500);
		return add;
	}

	/** Opens the picker from the add cell, checks the pictures at the grid positions and confirms. */
	static void pick(ActivityController<? extends Activity> add, int... positions) throws Exception {
		GridView cells = (GridView) add.get().findViewById(R.id.gridView);
		cells.getAdapter().getView(cells.getCount() - 1, null, cells).findViewById(R.id.iv).performClick();
		ActivityController<? extends Activity> album = next(add.get());
		GridView grid = (GridView) album.get().findViewById(R.id.myGrid);
		for (int p : positions)
			check(grid, p);
		album.get().findViewById(R.id.ok_button).performClick();
		back(add, album);
	}

	// ------------------------------------------------------------------ touching and reading

	/** Taps the row of a list at position: the row's own click when it has one, else the list's. */
	static void tapRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		if (!row.hasOnClickListeners() || !row.performClick())
			list.performItemClick(row, position, position);
	}

	/** Ticks the check box of the grid's cell at position. */
	static void check(GridView grid, int position) {
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.toggle_button).performClick();
	}

	/** Long-presses the picture of the current page and taps the item of the menu that opens. */
	static void menu(ViewPager pager, int item) throws Exception {
		page(pager).findViewById(R.id.photoView).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		Screens.idle(300);
	}

	/** The current page of a pager: the child laid out at the current item's place. */
	static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return pager.getChildAt(i);
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	/** A finger moves across the view from (xy0, xy1) to (xy2, xy3), a second one from (xy4, xy5) to (xy6, xy7) when given. */
	static void drag(View v, float... xy) throws Exception {
		long t = SystemClock.uptimeMillis();
		boolean two = xy.length == 8;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		if (two)
			v.dispatchTouchEvent(fingers(t, 10, MotionEvent.ACTION_POINTER_DOWN | second, xy, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(two ? fingers(t, 10 + i * 20, MotionEvent.ACTION_MOVE, xy, i / 5f)
					: MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, xy[0] + (xy[2] - xy[0]) * i / 5,
							xy[1] + (xy[3] - xy[1]) * i / 5, 0));
		if (two)
			v.dispatchTouchEvent(fingers(t, 130, MotionEvent.ACTION_POINTER_UP | second, xy, 1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, xy[2], xy[3], 0));
		Screens.idle(500);
	}

	/** Two fingers at fraction f of their way. */
	static MotionEvent fingers(long down, long after, int action, float[] xy, float f) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int k = 0; k < 2; k++) {
			pp[k].id = k;
			pc[k].x = xy[4 * k] + (xy[4 * k + 2] - xy[4 * k]) * f;
			pc[k].y = xy[4 * k + 1] + (xy[4 * k + 3] - xy[4 * k + 1]) * f;
			pc[k].pressure = pc[k].size = 1;
		}
		return MotionEvent.obtain(down, down + after, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The width of the picture the server keeps under fid. */
	static int width(String fid) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(SchoolServer.file(fid))).getWidth();
	}

	/** The class's albums on the server, each as [title:widths of its pictures]. */
	static String albums(String clz) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Object o : SchoolServer.albums(clz)) {
			JSONArray images = ((JSONObject) o).getJSONArray("images");
			b.append('[').append(((JSONObject) o).getString("title"));
			for (int i = 0; i < images.size(); i++)
				b.append(i == 0 ? ':' : ',').append(width(images.getString(i)));
			b.append("] ");
		}
		return b.toString();
	}
}
