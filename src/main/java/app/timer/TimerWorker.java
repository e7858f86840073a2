package app.timer;

import android.os.Handler;
import android.os.Looper;

import app.callback.WorkerCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a timeout in the background and reports it on the main thread: a DelayedTask executed on
 * {@link #executor} waits and then posts the timeout call for {@link #source} to {@link #handler}.
 * Shutting the executor down stops a pending timeout.
 */
public final class TimerWorker
{
  public final WorkerCallback source;
  public final ExecutorService executor;
  public final Handler handler;

  public TimerWorker(final WorkerCallback pSource)
  {
    source = pSource;
    // One thread runs the submitted waits one after the other.
    executor = Executors.newSingleThreadExecutor();
    // Bound to the main looper, so the timeout call runs on the UI thread.
    handler = new Handler(Looper.getMainLooper());
  }
}
