package app.account;

/**
 * kind 0 expects a BackgroundWorker with the delay in milliseconds; any other kind expects a
 * BackgroundWorker with the delay in seconds.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long delay;

    public DelayedTask(Object target, long delay, int kind) {
        this.kind = kind;
        this.target = target;
        this.delay = delay;
    }

    @Override
    public final void run() {
        // Busy-waits for the delay, then posts to the main thread unless interrupted.
        switch (this.kind) {
            case 0: {
                BackgroundWorker worker = (BackgroundWorker) this.target;
                long delay = this.delay;
                long currentTime = android.os.SystemClock.uptimeMillis();
                long target = currentTime + delay;
                // Spins the CPU and holds its thread for the whole delay. Interruption is checked
                // only afterwards, and Thread.interrupted() clears the flag.
                while (currentTime < target) {
                    currentTime = android.os.SystemClock.uptimeMillis();
                }
                if (!Thread.interrupted()) {
                    // Posting goes through the worker's handler.
                    worker.handler.post(() -> worker.source.onTimeout());
                }
                return;
            }
            default: {
                BackgroundWorker worker = (BackgroundWorker) this.target;
                long delay = this.delay;
                long currentTime = android.os.SystemClock.uptimeMillis();
                // Here the delay is given in seconds.
                long target = currentTime + (delay > 0 ? delay * 1000L : 0L);
                while (currentTime < target && !Thread.currentThread().isInterrupted()) {
                    currentTime = android.os.SystemClock.uptimeMillis();
                }
                if (!Thread.interrupted()) {
                    worker.handler.post(() -> worker.source.onTimeout());
                }
                return;
            }
        }
    }
}
