/*
 * Static helpers with no state of their own: byte-level hex formatting and parsing, small input
 * validators, a network check, and builders for the flat JSON bodies of the cloud requests. Every
 * body builder passes its keys and values through the private json() helper, so each body is a
 * single-level object of string values. The thermostat defaults combine DEVICE_DATA_POINTS with a
 * MAC into profiles. The room icon list is filtered against the drawables the build contains.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import app.model.Device;
import app.model.DeviceProfile;
import app.model.GroupEntry;
import app.model.RoomProfile;
import app.room.model.RoomImageInfo;

import java.util.ArrayList;

import org.fenbevio.wifiSmartLiving.AppApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hex formatting, validators and the JSON bodies of the cloud requests.
 */
public class HexUtils
{
  /**
   * The bundled room icons (drawables).
   */
  public static final String[] ROOM_IMAGES = { "raum_wohnzimmer", "raum_schlafzimmer", "raum_kueche",
      "raum_bad", "raum_buero", "raum_kinderzimmer" };

  /**
   * The data points every new thermostat gets in the cloud: room sync, base and radio version,
   * battery and RSSI, each "#" until the thermostat reports it.
   */
  public static final String[] DEVICE_DATA_POINTS = { "B0", "B1", "B2", "A6", "B3" };

  /**
   * Hex text of one byte: "a" gives "0a", "fffffffe" (a negative int) gives "fe".
   */
  public static String padHex(final String pHex)
  {
    // Single-digit input gets a leading zero; longer input keeps only its last two characters,
    // which drops the sign extension of Integer.toHexString for a negative int.
    if (pHex.length() < 2)
    {
      return "0" + pHex;
    }
    return pHex.substring(pHex.length() - 2);
  }

  /**
   * Upper-case hex of the value's low byte, e.g. 10 gives "0A".
   */
  public static String toHexByte(final int pValue)
  {
    // Masking with 0xFF keeps the result at two digits: -1 becomes 255, giving "FF", and 300 keeps
    // only its low byte 44, giving "2C".
    return padHex(Integer.toHexString(pValue & 0xFF)).toUpperCase();
  }

  /**
   * The two bytes of a 4-digit hex text, e.g. "800A" gives {128, 10}.
   */
  public static int[] parsePair(final String pHex)
  {
    // Only the first four characters are read; shorter text throws StringIndexOutOfBoundsException
    // and a non-hex digit throws NumberFormatException.
    return new int[] { Integer.parseInt(pHex.substring(0, 2), 16),
        Integer.parseInt(pHex.substring(2, 4), 16) };
  }

  /**
   * How far pStep of pTotal steps is, in percent.
   */
  public static int toPercent(final int pStep, final int pTotal)
  {
    // Integer division truncates, so 3 of 8 steps gives 37, not 37.5; a total of zero or less
    // gives 0 instead of dividing by zero.
    return pTotal > 0 ? pStep * 100 / pTotal : 0;
  }

  /**
   * True when the device has a connected network.
   */
  public static boolean isNetworkAvailable()
  {
    // The application context means callers pass none; a null active network counts as
    // unavailable.
    final ConnectivityManager manager = (ConnectivityManager) AppApplication.getAppContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static boolean isHex(final String pText)
  {
    // Null is rejected before matches(), which would throw on it; digits of either case pass.
    return pText != null && !pText.isEmpty() && pText.matches("[0-9A-Fa-f]+");
  }

  /**
   * An MQTT user name usable as client-id prefix and topic segment.
   */
  public static boolean isValidName(final String pName)
  {
    // Only ASCII letters, digits, underscore and hyphen pass, so spaces, slashes and the MQTT
    // wildcards '+' and '#' never do.
    return pName != null && pName.matches("[A-Za-z0-9_-]+");
  }

  /**
   * A data-point code such as "A0": two hex digits.
   */
  public static boolean isValidChannel(final String pChannel)
  {
    // matches() tests the whole string, so "A" or "A0B" fail and only exactly two digits pass.
    return pChannel != null && pChannel.matches("[0-9A-Fa-f]{2}");
  }

  /**
   * The account's e-mail address is valid.
   */
  public static boolean hasValidAddress(final String pMail)
  {
    return AppHelper.isValidEmail(pMail);
  }

  /**
   * Body of create_room_profile and update_room_profile.
   */
  public static JSONObject roomProfileToJson(final RoomProfile pProfile)
  {
    // Arguments to json() alternate key and value, in this order.
    return json("group_id", pProfile.groupId, "profile_id", pProfile.profileId, "profile_value",
        pProfile.profileData);
  }

  /**
   * Body of create_device_profile and update_device_profile.
   */
  public static JSONObject buildDeviceBody(final String pMac, final DeviceProfile pProfile)
  {
    return json("mac", pMac, "profile_id", pProfile.code, "profile_value", pProfile.value);
  }

  /**
   * Body of update_device_management.
   */
  public static JSONObject deviceToJson(final Device pDevice)
  {
    // The device's deviceId field is sent under the key mac.
    return json("mac", pDevice.deviceId, "device_name", pDevice.name, "device_type_id",
        pDevice.typeCode, "ssid_name", pDevice.ssid);
  }

  /**
   * Body of create_group_management and update_group_management; null without a room.
   */
  public static JSONObject toJson(final GroupEntry pGroup)
  {
    // A missing group gives null rather than a body, which callers must handle.
    if (pGroup == null)
    {
      return null;
    }
    return json("group_id", pGroup.groupId, "name", pGroup.name, "icon_name", pGroup.iconName);
  }

  /**
   * The data points a new thermostat starts with in the cloud.
   */
  public static ArrayList<DeviceProfile> getProfilesForMac(final String pMac)
  {
    // One profile per code, in DEVICE_DATA_POINTS order, all with the same MAC and "#" as value:
    // five entries.
    final ArrayList<DeviceProfile> profiles = new ArrayList<>();
    for (final String code : DEVICE_DATA_POINTS)
    {
      profiles.add(new DeviceProfile(pMac, code, "#"));
    }
    return profiles;
  }

  /**
   * The bundled room icons this build has.
   */
  public static ArrayList<RoomImageInfo> loadRoomImages(final Context pContext)
  {
    final ArrayList<RoomImageInfo> images = new ArrayList<>();
    for (final String name : ROOM_IMAGES)
    {
      // A name whose resource id comes back as 0 is skipped, so the list can be shorter than
      // ROOM_IMAGES but keeps its order.
      if (AppHelper.getResourceIdByName(pContext, name) != 0)
      {
        images.add(new RoomImageInfo(name, ""));
      }
    }
    return images;
  }

  public static void openUrl(final Context pContext, final String pUrl)
  {
    // If no app handles the URI, startActivity throws ActivityNotFoundException.
    pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
  }

  /**
   * Initial capacity of a hash map that holds pSize entries without growing.
   */
  public static int mapCapacity(final int pSize)
  {
    // Small sizes just get one extra slot, e.g. 2 gives 3.
    if (pSize < 3)
    {
      return pSize + 1;
    }
    if (pSize < (1 << 30))
    {
      // Dividing by the default load factor 0.75 stays under the resize threshold: 12 gives 12 /
      // 0.75 + 1 = 17.
      return (int) (pSize / 0.75F + 1.0F);
    }
    // From 2^30 on, the capacity cannot grow further, so the largest int is returned.
    return Integer.MAX_VALUE;
  }

  /**
   * A JSONException from put, e.g. for a null key, is rethrown unchecked, so the builders need no
   * throws clause.
   */
  private static JSONObject json(final String... pKeysAndValues)
  {
    final JSONObject object = new JSONObject();
    try
    {
      for (int i = 0; i < pKeysAndValues.length; i += 2)
      {
        object.put(pKeysAndValues[i], pKeysAndValues[i + 1]);
      }
    }
    catch (final JSONException pE)
    {
      throw new IllegalArgumentException(pE);
    }
    return object;
  }
}
