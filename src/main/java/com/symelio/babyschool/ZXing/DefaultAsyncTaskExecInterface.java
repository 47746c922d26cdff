package com.symelio.babyschool.ZXing;

import android.os.AsyncTask;

/**
 * Runs the task with {@link AsyncTask#execute(Object[])}, which every API level has.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
		task.execute(args);
	}
}
