// Stand-in for a new thermostat's own Wi-Fi access point during pairing (the teach-in's connection and pairing steps):
// the network the phone joins, set in Robolectric's WifiManager and ConnectivityManager shadows (SSID, BSSID = the
// thermostat's MAC + 1, the phone's address from the access point's DHCP range, the DHCP server address), and the
// thermostat's TCP listener there. The access point is 127.0.0.2 on this machine; the phone's end binds the
// machine's own interface address (WifiConnectionInfo.getLocalIpAddress), so both ends can use the same port. A
// pairing message that checks out (AppHelper.buildLoginPairingMessage / buildWifiPairingMessage: the fields joined by line feeds
// as hex, then their MD5) makes the thermostat join the home Wi-Fi and the broker (Thermostats.plugIn), so the
// cloud reports it online.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.util.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public final class AccessPoint implements Closeable
{
  /** The access point's (and DHCP server's) address. */
  public static final String ADDRESS       = "127.0.0.2";
  /** The address the access point gives the phone, the first of its DHCP range 10.0.0.2–11. */
  public static final String PHONE_ADDRESS = "10.0.0.2";

  public final String             mac;
  public final String             ssid;
  /** The home Wi-Fi that exists: the thermostat goes online only when the message names it. */
  public final String             homeSsid;
  public final String             homePassword;
  /** The fields of each pairing message received, checked or not, in order. */
  public final List<List<String>> messages  = new CopyOnWriteArrayList<>();
  private final List<ServerSocket> listeners = new ArrayList<>();

  public AccessPoint(final String pMac, final String pSsid, final String pHomeSsid, final String pHomePassword)
  {
    mac = pMac;
    ssid = pSsid;
    homeSsid = pHomeSsid;
    homePassword = pHomePassword;
  }

  /** The thermostat waits for the pairing message on both ports the app uses: 1233 (with the MQTT login), 1234 (Wi-Fi only). */
  public AccessPoint listen() throws IOException
  {
    for (final int port : new int[] { 1233, 1234 })
    {
      final ServerSocket server = new ServerSocket();
      server.setReuseAddress(true);
      server.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), port));
      listeners.add(server);
      final Thread thread = new Thread(() -> serve(server, port), "access-point-" + port);
      thread.setDaemon(true);
      thread.start();
    }
    return this;
  }

  /** The phone joins this access point. */
  public void join()
  {
    final String bssidLast = String.format("%02x", (Integer.parseInt(mac.substring(10), 16) + 1) & 0xFF);
    connect(ssid, (mac.substring(0, 10) + bssidLast).replaceAll("(..)(?!$)", "$1:"), PHONE_ADDRESS, ADDRESS);
  }

  /** The phone is on the home Wi-Fi pSsid, with an address of its own. */
  public static void home(final String pSsid)
  {
    connect(pSsid, "0a:0b:0c:0d:0e:0f", "192.168.178.20", "192.168.178.1");
  }

  /** The phone is on pSsid; the system then reports the network's signal (RSSI_CHANGED). */
  private static void connect(final String pSsid, final String pBssid, final String pPhone, final String pServer)
  {
    final Context context = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    try
    {
      final WifiInfo info = ShadowWifiInfo.newInstance();
      shadowOf(info).setSSID(pSsid);
      shadowOf(info).setBSSID(pBssid);
      shadowOf(info).setInetAddress(InetAddress.getByName(pPhone));
      shadowOf(wifi).setConnectionInfo(info);
      final DhcpInfo dhcp = new DhcpInfo();
      dhcp.ipAddress = lowByteFirst(pPhone);
      dhcp.serverAddress = lowByteFirst(pServer);
      shadowOf(wifi).setDhcpInfo(dhcp);
    }
    catch (final IOException pE)
    {
      throw new IllegalStateException(pE);
    }
    final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
      ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    context.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
  }

  /** An IPv4 address as Android keeps it in an int: its first byte in the lowest bits. */
  private static int lowByteFirst(final String pAddress)
  {
    final String[] bytes = pAddress.split("\\.");
    int value = 0;
    for (int i = 3; i >= 0; i--)
    {
      value = (value << 8) | Integer.parseInt(bytes[i]);
    }
    return value;
  }

  private void serve(final ServerSocket pServer, final int pPort)
  {
    while (!pServer.isClosed())
    {
      try
      {
        receive(pServer.accept(), pPort);
      }
      catch (final IOException pE)
      {
        // closed
      }
    }
  }

  /** Reads one message; the thermostat then drops the connection at once (RST), so the phone's fixed port is free again. */
  private void receive(final Socket pSocket, final int pPort) throws IOException
  {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (Socket socket = pSocket)
    {
      socket.setSoTimeout(5000);
      final InputStream in = socket.getInputStream();
      final byte[] buffer = new byte[1024];
      for (int n; (n = in.read(buffer)) > 0; )
      {
        bytes.write(buffer, 0, n);
      }
      socket.setSoLinger(true, 0);
    }
    final List<String> fields = check(bytes.toString(StandardCharsets.UTF_8), pPort == 1233 ? 4 : 2);
    messages.add(fields);
    final boolean home = fields.size() > 1 && fields.get(0).equals(homeSsid) && fields.get(1).equals(homePassword);
    // with the MQTT login, the thermostat logs in to the broker as that account's user
    final boolean login = fields.size() == 2 || fields.size() == 4 && Harness.start().accounts.values().stream()
      .anyMatch(pAccount -> pAccount.mqttUsername.equals(fields.get(2)) && pAccount.mqttPassword.equals(fields.get(3)));
    if (home && login)
    {
      Harness.thermostats().plugIn(mac, fields.size() == 4 ? fields.get(2) : "");
    }
  }

  /** The fields of a message whose hash fits and that has pCount of them; else an empty list. */
  static List<String> check(final String pMessage, final int pCount)
  {
    try
    {
      if (pMessage.length() <= 32 || !pMessage.matches("[0-9A-F]+"))
      {
        return List.of();
      }
      final String text = AppHelper.hexToString(pMessage.substring(0, pMessage.length() - 32));
      final StringBuilder hash = new StringBuilder();
      for (final byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
      {
        hash.append(String.format("%02X", b));
      }
      final List<String> fields = Arrays.asList(text.split("\n", -1));
      return hash.toString().equals(pMessage.substring(pMessage.length() - 32)) && fields.size() == pCount ? fields : List.of();
    }
    catch (final Exception pE)
    {
      return List.of();
    }
  }

  @Override
  public void close() throws IOException
  {
    for (final ServerSocket server : listeners)
    {
      server.close();
    }
  }
}
