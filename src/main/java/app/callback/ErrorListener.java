/*
 * Callback run once the device sync's error dialog has closed.
 */
package app.callback;

/**
 * Told when the error dialog of the device sync was closed.
 */
public interface ErrorListener
{
  void onDialogClosed();
}
