/*
 * Holds the pieces DelayedTask needs: a callback source, a single-thread executor and a Handler on
 * the main looper, which DelayedTask uses to post the source's onTimeout on the main thread.
 */
package app.account;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.WorkerCallback;

public final class BackgroundWorker {

    public final WorkerCallback source;
    public final ExecutorService executor;
    public final Handler handler;
    public long lastRunTime = 0;

    public BackgroundWorker(WorkerCallback source) {
        this.source = source;
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

}
