/*
 * Application base that stores itself in a static field, derives storage roots for records (/r/)
 * and messages (/m/) under the internal files directory, caches the app version and installs the
 * crash handler. The static getters return empty strings until onCreate has run. Per-user folders
 * append the current user id, e.g. files + "/r/" + id + "/recs/". Subclasses supply logout and
 * new-message callbacks.
 */
package com.symelio.babyschool.biz;

import android.app.Application;

import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.Tools;

public abstract class XHDBaseApplication extends Application {
	protected static XHDBaseApplication theApp;

	private static String recRootPath = "", msgRootPath = "", version = "";

	public static String getMsgRootPath() {
		return msgRootPath;
	}

	private static String getRecRootPath() {
		return recRootPath;
	}

	public static String getMyMsgFilesPath() {
		return new StringBuilder().append(getMsgRootPath())
				.append(SpUtil.getUserId()).append("/msgs/").toString();
	}

	/**
	 * The user id is read on every call, so the path follows whichever user is signed in.
	 */
	public static String getMyRecFilesPath() {
		return new StringBuilder().append(getRecRootPath())
				.append(SpUtil.getUserId()).append("/recs/").toString();
	}

	@Override
	public void onCreate() {
		theApp = this;
		recRootPath = new StringBuilder().append(
				getApplicationContext().getFilesDir().getAbsolutePath())
				.append("/r/").toString();
		msgRootPath = new StringBuilder().append(
				getApplicationContext().getFilesDir().getAbsolutePath())
				.append("/m/").toString();
		version = Tools.getVersion(this);

		// The crash handler is set up after the paths and version are in place.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

	public static String getVersion() {
		return version;
	}

	public static XHDBaseApplication getTheApp() {
		return theApp;
	}

	public abstract void forceLogout();

	public abstract void newMsgsLoaded();

	public abstract void newMsgsLoaded(String classId);
}
