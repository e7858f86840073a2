/*
 * Keeps the setup values in one shared instance reached through getInstance. The instance is
 * created on first use with empty strings, a null roomInfo and false flags.
 */
package app.settings;

import app.room.model.RoomImageInfo;

/**
 * State of the new-device setup and of the room being created for it: the thermostat's MAC and
 * name, the home Wi-Fi it joins, and the chosen room and icon. Setting current to null starts the
 * next setup afresh.
 */
public final class AppState
{
  public static AppState current;

  public String macAddress = "";
  public String deviceName = "";
  public String ssidName = "";
  public String wifiPassword = "";
  public boolean wifiConnected;
  public String roomName = "";
  public RoomImageInfo roomInfo;
  public boolean roomUpdating;
  public boolean upgradeDone;

  public static synchronized AppState getInstance()
  {
    if (current == null)
    {
      current = new AppState();
    }
    return current;
  }
}
