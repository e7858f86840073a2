/*
 * Callback for dialog confirmations: onConfirm must be implemented, while onCancel defaults to
 * doing nothing.
 */
package app.callback;

/**
 * The OK button of the status and delete dialogs of AlertDialogs calls onConfirm.
 */
public interface ConfirmCallback
{
  void onConfirm();

  /**
   * No dialog button calls this; implementers that declare it keep their own reaction.
   */
  default void onCancel()
  {
  }
}
