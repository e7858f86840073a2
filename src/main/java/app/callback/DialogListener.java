/*
 * Callback for failed cloud requests; IndexedClickListener also calls it directly.
 */
package app.callback;

/**
 * Told when a cloud request failed, so the screen can log in again or leave.
 */
public interface DialogListener
{
  void onLoginRequired();
}
