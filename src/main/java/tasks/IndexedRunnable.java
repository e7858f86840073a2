/*
 * Holds one pairing step to run later. kind picks the branch, and target and arg are cast to the
 * types that branch expects. Only kind 1 is handled; any other kind throws IllegalStateException
 * when run.
 */
package tasks;

import app.model.UserAccount;
import app.settings.AppState;
import app.thermostat.setup.PairingFragment;

/**
 * A delayed pairing action; kind selects what target and arg are.
 */
public final class IndexedRunnable implements Runnable
{
  public final int kind;
  public final Object target;
  public final Object arg;

  public IndexedRunnable(final int pKind, final Object pTarget, final Object pArg)
  {
    kind = pKind;
    target = pTarget;
    arg = pArg;
  }

  @Override
  public final void run()
  {
    switch (kind)
    {
      case 1:
      {
        // Pairing with an account: the thermostat gets the home Wi-Fi and the account's MQTT
        // login, so it can reach the broker on its own.
        final PairingFragment fragment = (PairingFragment) target;
        final UserAccount account = (UserAccount) arg;
        final AppState deviceData = fragment.deviceData;
        // The Wi-Fi name and password are read from the fragment's deviceData when the step runs,
        // not when it is built, so any change made in between is sent.
        fragment.pairingClient.sendLoginPairing(deviceData.ssidName, deviceData.wifiPassword, account.username, account.password);
        break;
      }
      default:
        throw new IllegalStateException("IndexedRunnable kind " + kind);
    }
  }
}
