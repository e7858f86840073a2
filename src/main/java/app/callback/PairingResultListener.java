/*
 * Callback reporting whether the pairing socket connected or met an unsupported device.
 */
package app.callback;

/**
 * Result of the pairing socket to the thermostat's access point.
 */
public interface PairingResultListener
{
  void onConnectionEstablished();

  void showUnsupportedDevice();
}
