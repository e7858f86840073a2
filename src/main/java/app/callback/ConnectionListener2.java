package app.callback;

/**
 * Result of the pairing socket to the thermostat's access point.
 */
public interface ConnectionListener2
{
  void onConnectionEstablished();

  void showUnsupportedDevice();
}
