/*
 * Callback reporting changes of the broker connection and failures to connect.
 */
package app.callback;

/**
 * Told by the MQTT session when the broker connection changes or cannot be made.
 */
public interface ConnectionStateListener
{
  void onConnectionChanged(boolean pConnected);

  void onConnectionUnavailable();
}
