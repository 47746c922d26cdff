package com.symelio.babyschool.ZXing;

import android.os.AsyncTask;

/**
 * @see DefaultAsyncTaskExecInterface
 */
public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T,?,?> task, T... args);

}
