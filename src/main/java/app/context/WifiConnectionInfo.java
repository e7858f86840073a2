/*
 * Wraps the system WifiManager and reads the current connection from it again on each call. The
 * manager is taken from the application context, so no activity is held. getCurrentSsid and
 * getIpAddress use WifiInfo, while getLocalIpAddress walks the network interfaces instead, so its
 * answer can come from an interface other than Wi-Fi, such as mobile data.
 */
package app.context;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the phone's current Wi-Fi connection: the network name, the Wi-Fi address and the local
 * IPv4 address that sockets to the thermostat bind to.
 */
public final class WifiConnectionInfo
{
  public final WifiManager wifiManager;

  public WifiConnectionInfo(final Context pContext)
  {
    wifiManager = (WifiManager) pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * The SSID of the joined network without its quotes; "" when the phone is on no Wi-Fi or the
   * name is not readable.
   */
  public final String getCurrentSsid()
  {
    final WifiInfo info = wifiManager.getConnectionInfo();
    // UNKNOWN_SSID is what the system reports when the name can't be read, so it is treated like
    // no connection.
    if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID()))
    {
      return "";
    }
    final String ssid = info.getSSID();
    // The system gives a UTF-8 name in double quotes, e.g. "\"Home\"" becomes "Home"; a name
    // without both quotes passes unchanged.
    if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
    {
      return ssid.substring(1, ssid.length() - 1);
    }
    return ssid;
  }

  /**
   * The phone's address in the joined Wi-Fi as dotted text; "0.0.0.0" when it has none.
   */
  public final String getIpAddress()
  {
    final WifiInfo info = wifiManager.getConnectionInfo();
    // WifiInfo holds the address with its first byte in the lowest bits.
    final int address = info == null ? 0 : info.getIpAddress();
    return (address & 255) + "." + ((address >> 8) & 255) + "." + ((address >> 16) & 255) + "." + ((address >> 24) & 255);
  }

  /**
   * The first IPv4 address of a network interface that is up and not the loopback; "0.0.0.0"
   * when there is none.
   */
  public final String getLocalIpAddress()
  {
    try
    {
      for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
      {
        if (!networkInterface.isUp() || networkInterface.isLoopback())
        {
          continue;
        }
        for (final InetAddress address : Collections.list(networkInterface.getInetAddresses()))
        {
          // IPv6 addresses are passed over; the first IPv4 address of the first qualifying
          // interface wins, in the order the system lists them.
          if (address instanceof Inet4Address)
          {
            return address.getHostAddress();
          }
        }
      }
    }
    catch (final SocketException pE)
    {
      pE.printStackTrace();
    }
    return "0.0.0.0";
  }
}
