/*
 * Callback fired when a background worker stops waiting for a reply.
 */
package app.callback;

/**
 * Told when a background worker's wait for a device reply has run out.
 */
public interface WorkerCallback
{
  void onTimeout();
}
