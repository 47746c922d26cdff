package com.symelio.babyschool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.symelio.babyschool.activity.ChatActivity;
import com.symelio.babyschool.activity.LoginActivity;
import com.symelio.babyschool.activity.MainActivity;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.util.Res;
import com.symelio.babyschool.util.SpUtil;

/**
 * The application: keeps itself as mInstance (SpUtil and DbHelper need it), the screen size, and
 * reacts to a forced logout and to newly loaded messages.
 */
public class BaseApplication extends XHDBaseApplication {
	public static BaseApplication mInstance;
	/**
	 * Screen width and height in pixels.
	 */
	public static int w;
	public static int h;

	private Handler mainHandler;

	@Override
	public void onCreate() {
		// Set before anything touches SpUtil, whose preferences are built from it when the class
		// loads.
		mInstance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		w = dm.widthPixels;
		h = dm.heightPixels;
		super.onCreate();
		Res.init(this);
	}

	public static Context getmInstance() {
		return mInstance;
	}

	/**
	 * The session is no longer valid (retval 99995): every screen closes and, as SetActivity's
	 * logout does, MainActivity is forgotten. Login opens when a screen was open; at start
	 * WelcomeActivity opens it.
	 */
	@Override
	public void forceLogout() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean shown = !ActivityTack.getInstanse().activityList.isEmpty();
				ActivityTack.getInstanse().exit();
				MainActivity.context = null;
				if (!shown)
					return;
				Intent intent = new Intent(mInstance, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * New messages are stored: the main screen reloads its session list and unread marks.
	 */
	@Override
	public void newMsgsLoaded() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MainActivity main = (MainActivity) MainActivity.getContext();
				if (main != null) {
					main.adapterNotify();
					if (SpUtil.hasNewRec(SpUtil.getUserId())) {
						main.ChengzhangDian();
					}
				}
			}
		});
	}

	/**
	 * New messages are stored in session sessionId: an open chat on that session shows them.
	 */
	@Override
	public void newMsgsLoaded(final String sessionId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ChatActivity chat = (ChatActivity) ChatActivity.getContext();
				if (chat != null && sessionId != null && sessionId.equals(ChatActivity.sessionId)) {
					chat.LoadNewMsg();
				}
			}
		});
	}
}
