/*
 * One process-wide instance becomes the default uncaught-exception handler when init runs, and it
 * remembers the handler it replaced. init must run before any crash, because uncaughtException
 * reads the stored context.
 */
package com.symelio.babyschool.biz;

import android.content.Context;
import android.util.Log;

/**
 * Handler of the process's uncaught exceptions: logs the crash, then lets the handler that was in
 * place before (the system's) end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed stops a second init from saving this handler as its own
		// predecessor, which would make uncaughtException call itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, context.getPackageName() + " crashed in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// With no previous handler, the process is ended here so it does not linger after the
			// crash.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
