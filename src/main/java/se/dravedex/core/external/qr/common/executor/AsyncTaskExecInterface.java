package se.dravedex.core.external.qr.common.executor;

import android.os.AsyncTask;

/**
 * This is simply an injectable interface to execute an {@link AsyncTask}.
 */
public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
