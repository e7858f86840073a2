/*
 * Callback for a screen whose dialog was dismissed without a choice.
 */
package app.callback;

/**
 * A screen that shows a dialog the user can dismiss without choosing.
 */
public interface DialogCallback
{
  void onDialogCancelled();
}
