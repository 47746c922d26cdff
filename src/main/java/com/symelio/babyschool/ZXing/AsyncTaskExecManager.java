/*
 * Binds PlatformSupportManager to AsyncTaskExecInterface and hands it a
 * DefaultAsyncTaskExecInterface instance.
 */
package com.symelio.babyschool.ZXing;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }
}
