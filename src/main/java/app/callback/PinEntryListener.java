/*
 * Callback receiving the PIN after IndexedClickListener checked it has six characters.
 */
package app.callback;

/**
 * Receives the 6-character PIN confirmed in the PIN entry dialog.
 */
public interface PinEntryListener
{
  void onPinEntered(String pPin);
}
