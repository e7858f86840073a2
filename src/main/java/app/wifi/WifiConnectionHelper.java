/*
 * Receiver that reruns the device-connection step's network check when the phone's Wi-Fi network
 * name changes, then unregisters itself.
 */
package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.thermostat.setup.DeviceConnectionFragment;

/**
 * Watches the Wi-Fi connection while the phone is not yet on the thermostat's network. It is
 * registered for Wi-Fi signal changes; once the phone has joined another network, it stops
 * listening and lets the setup step check the new network again.
 */
public final class WifiConnectionHelper extends BroadcastReceiver
{
  public final WifiManager wifiManager;
  public final Object host;
  /**
   * Guards unregister(), since calling unregisterReceiver on a receiver that is not registered
   * throws IllegalArgumentException.
   */
  public boolean registered = false;
  /** The network the phone was on when this receiver was made or last fired. */
  public String lastSsid;

  public WifiConnectionHelper(final WifiManager pWifiManager, final Object pHost)
  {
    wifiManager = pWifiManager;
    host = pHost;
    lastSsid = currentSsid();
  }

  @Override
  public final void onReceive(final Context pContext, final Intent pIntent)
  {
    // With a host of any other type, every broadcast does nothing.
    if (!(host instanceof DeviceConnectionFragment))
    {
      return;
    }
    final DeviceConnectionFragment fragment = (DeviceConnectionFragment) host;
    // A later pass of the fragment's check has made a newer receiver; this one is done.
    if (fragment.wifiReceiver != this)
    {
      unregister(pContext);
      return;
    }
    if (!fragment.isResumed())
    {
      // While the fragment is paused, lastSsid keeps its old value, so the first broadcast after
      // resuming still sees the change.
      return;
    }
    final String ssid = currentSsid();
    // Signal changes within the same network need no new check.
    if (TextUtils.equals(ssid, lastSsid))
    {
      return;
    }
    lastSsid = ssid;
    // The fragment's check registers a new receiver when the phone is still on another network.
    unregister(pContext);
    // Unregistering first lets the fragment's check register a fresh receiver without this one
    // still listening.
    fragment.onResume();
  }

  final void unregister(final Context pContext)
  {
    if (registered)
    {
      pContext.unregisterReceiver(this);
      registered = false;
    }
  }

  final String currentSsid()
  {
    final WifiInfo info = wifiManager.getConnectionInfo();
    // Missing connection info reads as an empty name; names are compared in the form WifiInfo
    // returns them.
    return info == null ? "" : info.getSSID();
  }
}
