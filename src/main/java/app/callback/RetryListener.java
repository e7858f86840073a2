/*
 * Callback that asks its implementer to run the device sync again.
 */
package app.callback;

/**
 * Asked to repeat a failed device sync.
 */
public interface RetryListener
{
  void onRetry();
}
