package com.symelio.babyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelio.babyschool.server.SchoolServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: runs the manifest's launcher activity under the manifest's Application in
 * Robolectric, beside the school server stand-in, lets the main looper run, then prints the screen
 * that shows and writes it to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		SchoolServer.start();
		Activity screen = launch();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + texts(screen.getWindow().getDecorView(), new StringBuilder()));
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start.png");
	}

	/** Starts the launcher activity and follows the screens it opens until one stays. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.symelio.babyschool");
		String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity current = Robolectric.buildActivity(
				Class.forName(launcher).asSubclass(Activity.class)).setup().get();
		return follow(current);
	}

	/** Runs the main looper (and time) until the current screen opens no further screen. */
	public static Activity follow(Activity current) throws Exception {
		for (int i = 0; i < 40; i++) {
			idle(500);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				if (!current.isFinishing())
					continue;
				next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null)
					return current;
			}
			current = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		return current;
	}

	/** Lets background requests finish and the main looper deliver what they post. */
	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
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
}
