package net.dravafen.papertrell.baselibrary;

import android.os.AsyncTask;

public class AsyncTaskExecutor {

    /**
     * Runs the task on the thread pool, beside other tasks.
     */
    public static void executeConcurrently(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
