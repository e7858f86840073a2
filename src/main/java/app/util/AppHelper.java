/*
 * Collects static helpers used across the app. Parsers turn cloud JSON objects into model objects,
 * with "" for missing keys. Hex helpers convert text for MQTT and pairing payloads, and topic
 * builders and checks are tied to the current MQTT user. There are also input checks and a binary
 * search. Only buildTopicPrefix, and isValidDevicePath through it, read shared state from
 * AppDataStore; everything else depends only on its arguments.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import app.model.Device;
import app.model.DeviceProfile;
import app.model.DeviceStatus;
import app.model.GroupEntry;
import app.model.RoomProfile;
import app.model.UserAccount;
import app.schedule.SwitchTime;
import app.settings.AppDataStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helpers for the cloud replies, the MQTT topics and payloads and the pairing messages.
 *
 * The cloud's "message" texts and their codes (getMessageCode; MESSAGE_CODES):
 * <pre>
 *   "user created"              10   account created, activation mail sent
 *   "user activated"            11   account activated with its code
 *   "password changed"          12
 *   "user deleted"              13
 *   "group management updated"  14   room renamed or given another icon
 *   "deleted"                   29   device or room deleted
 *   "mail already registered"  104
 *   "device already registered" 114  the MAC has a device management already
 *   "wrong password"           120
 *   any other text              -1
 * </pre>
 *
 * The keys read from the cloud's objects:
 * <pre>
 *   login reply          {"x-access-token": token, "message": "login"}
 *   group_managements[]  gm_public_id, group_id, name, icon_name, role ("10" = the user's own room)
 *   room_profiles[]      rp_public_id, group_id, profile_id (code A0..B0), profile_value
 *   device_managements[] dm_public_id, mac, device_name, device_type_id, ssid_name
 *   device_profiles[]    dp_public_id, mac, profile_id (code B0..B3, A6), profile_value
 *   device_status        status ("online" / "offline"), holiday (true while on holiday)
 *   device_status_all    {"status": [{mac, status, holiday (true while on holiday)}]}
 *   sw_versions          {software_name, software_version, stm8_version, da16200_version,
 *                         radio_download, radio_install, base_download}
 * </pre>
 */
public class AppHelper
{
  /**
   * The cloud's "message" texts and their codes.
   */
  public static final Map<String, Integer> MESSAGE_CODES;

  /**
   * The map is built once when the class loads and then wrapped as unmodifiable, so callers cannot
   * change the shared table.
   */
  static
  {
    final Map<String, Integer> codes = new HashMap<>();
    codes.put("user created", 10);
    codes.put("user activated", 11);
    codes.put("password changed", 12);
    codes.put("user deleted", 13);
    codes.put("group management updated", 14);
    codes.put("deleted", 29);
    codes.put("mail already registered", 104);
    codes.put("device already registered", 114);
    codes.put("wrong password", 120);
    MESSAGE_CODES = Collections.unmodifiableMap(codes);
  }

  /**
   * The A2 offset codes of the offset dial, -3.0 to +3.0 K in half steps (one byte, two's
   * complement).
   */
  public static final String[] OFFSET_CODES =
      { "FA", "FB", "FC", "FD", "FE", "FF", "00", "01", "02", "03", "04", "05", "06" };

  public AppHelper()
  {
  }

  public AppHelper(final int pMode)
  {
    this();
  }

  public static int getMessageCode(final String pMessage)
  {
    // Matching is exact and case-sensitive. A null or unknown text yields -1: for example,
    // "deleted" gives 29 and "Deleted" gives -1.
    final Integer code = MESSAGE_CODES.get(pMessage);
    return code != null ? code : -1;
  }

  /**
   * The kind of a token reply ("login") first and the bearer token second.
   */
  public static Pair<String, String> parseMessageToken(final JSONObject pJson)
  {
    // optString gives "" for an absent key, so a reply without a token yields an empty second
    // value rather than null.
    return new Pair<>(pJson.optString("message"), pJson.optString("x-access-token"));
  }

  public static Device parseDeviceInfo(final JSONObject pJson)
  {
    final Device device = new Device();
    // Each key fills one field; because optString is used, a missing key leaves "" instead of
    // throwing.
    device.id = pJson.optString("dm_public_id");
    device.deviceId = pJson.optString("mac");
    device.name = pJson.optString("device_name");
    device.typeCode = pJson.optString("device_type_id");
    device.ssid = pJson.optString("ssid_name");
    return device;
  }

  public static GroupEntry parseGroupInfo(final JSONObject pJson)
  {
    final GroupEntry group = new GroupEntry(pJson.optString("group_id"), pJson.optString("name"),
        pJson.optString("icon_name"));
    // The constructor leaves id and role empty, so both are set here after it.
    group.id = pJson.optString("gm_public_id");
    group.role = pJson.optString("role");
    return group;
  }

  public static RoomProfile parseRoomProfile(final JSONObject pJson)
  {
    final RoomProfile profile = new RoomProfile(pJson.optString("group_id"),
        pJson.optString("profile_id"), pJson.optString("profile_value"));
    profile.id = pJson.optString("rp_public_id");
    return profile;
  }

  public static DeviceProfile parseDeviceProfile(final JSONObject pJson)
  {
    final DeviceProfile profile = new DeviceProfile(pJson.optString("mac"),
        pJson.optString("profile_id"), pJson.optString("profile_value"));
    profile.id = pJson.optString("dp_public_id");
    return profile;
  }

  public static DeviceStatus parseDeviceStatus(final JSONObject pJson)
  {
    final DeviceStatus status = new DeviceStatus();
    status.status = pJson.optString("status");
    return status;
  }

  /**
   * The newest software of a device type from the "sw_versions" object of a get_sw_all reply.
   */
  public static UserAccount parseSwVersions(final JSONObject pJson)
  {
    // Without an sw_versions object, every software field stays "" and the user fields are never
    // set.
    final JSONObject versions = pJson.optJSONObject("sw_versions");
    final UserAccount account = new UserAccount();
    if (versions != null)
    {
      account.softwareName = versions.optString("software_name");
      account.softwareVersion = versions.optString("software_version");
      account.stm8Version = versions.optString("stm8_version");
      account.da16200Version = versions.optString("da16200_version");
      account.radioFirmwarePart1 = versions.optString("radio_download");
      account.radioFirmwarePart2 = versions.optString("radio_install");
      account.basisFirmware = versions.optString("base_download");
    }
    return account;
  }

  /**
   * A stored switch time: start slot (10-minute steps) in the high byte, temperature (half
   * degrees) in the low byte.
   */
  public static SwitchTime toSwitchTime(final int pValue)
  {
    final SwitchTime time = new SwitchTime();
    // For example, 0x242A (9258) gives start slot 36, which is 06:00, and temperature 42, which is
    // 21.0 degrees. Masking with 0xFF keeps each part to one byte.
    time.startTime = (pValue >> 8) & 0xFF;
    time.temperature = pValue & 0xFF;
    return time;
  }

  /**
   * The text as upper-case hex of its bytes, e.g. "AT" gives "4154".
   */
  public static String stringToHex(final String pText)
  {
    final StringBuilder hex = new StringBuilder();
    for (final byte b : pText.getBytes(StandardCharsets.UTF_8))
    {
      // Masking turns a negative byte into 0 to 255, so each byte prints as exactly two digits;
      // the UTF-8 byte 0xC3 prints as "C3".
      hex.append(String.format("%02X", b & 0xFF));
    }
    return hex.toString();
  }

  /**
   * The reverse of stringToHex. Text that is not hex (odd length or other characters) comes back
   * unchanged.
   */
  public static String hexToString(final String pHex)
  {
    // An odd length is rejected before parsing, so the loop never meets half a byte.
    if (pHex.length() % 2 != 0 || !HexUtils.isHex(pHex))
    {
      return pHex;
    }
    final byte[] bytes = new byte[pHex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
    {
      // The cast keeps the low eight bits, so "C3" becomes byte -61. Byte sequences that are not
      // valid UTF-8 decode to replacement characters.
      bytes[i] = (byte) Integer.parseInt(pHex.substring(2 * i, 2 * i + 2), 16);
    }
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /**
   * MQTT payloads travel with a leading "#".
   */
  public static String withHashPrefix(final String pPayload)
  {
    return "#" + pPayload;
  }

  public static String stripHashPrefix(final String pPayload)
  {
    // Removes only one leading "#", so "##A0" gives "#A0"; text without a "#" is returned as it
    // is.
    return pPayload.startsWith("#") ? pPayload.substring(1) : pPayload;
  }

  /**
   * The first two segments of the user's thermostat topics, "01/&lt;MQTT user&gt;/": a thermostat
   * learns the user at pairing and then publishes below it.
   */
  public static String buildTopicPrefix()
  {
    // Reads the current user on every call, so the prefix follows a change of login. For example,
    // MQTT user "u1" gives "01/u1/".
    return "01/" + AppDataStore.getInstance().getCurrentUserOrDefault().username + "/";
  }

  /**
   * Command topic of a thermostat on the legacy broker, "01/&lt;serial&gt;/S/&lt;code&gt;".
   */
  public static String buildCommandTopic(final String pSerial, final String pCode)
  {
    return "01/" + pSerial + "/S/" + pCode;
  }

  /**
   * True for a value topic of one of the user's thermostats: prefix, device, "V", code.
   */
  public static boolean isValidDevicePath(final String pTopic)
  {
    final String[] parts = pTopic.split("/");
    // For user u1, "01/u1/AABB/V/A0" passes, with five parts and "V" fourth. The prefix ends in
    // "/", so topics of user "u10" do not match "01/u1/".
    return pTopic.startsWith(buildTopicPrefix()) && parts.length == 5 && parts[3].equals("V");
  }

  public static boolean matchesCommand(final String pTopic, final String pCode)
  {
    final String[] parts = pTopic.split("/");
    // Only the fifth part is compared, exactly: "01/u1/AABB/V/A0" matches "A0", but a four-part
    // topic never matches.
    return parts.length == 5 && parts[4].equals(pCode);
  }

  /**
   * At least 8 characters with an upper-case letter, a lower-case letter and a digit.
   */
  public static boolean isStrongPassword(final String pPassword)
  {
    // Each character class is tested by its own regex over the whole text, and only ASCII letters
    // and digits count. For example, "Abcdefg1" passes, while "abcdefg1" fails because it has no
    // upper-case letter.
    return pPassword.length() >= 8 && pPassword.matches(".*[A-Z].*")
        && pPassword.matches(".*[a-z].*") && pPassword.matches(".*[0-9].*");
  }

  public static boolean isValidEmail(final CharSequence pMail)
  {
    // Null or empty text is rejected before the platform's e-mail pattern is applied.
    return !TextUtils.isEmpty(pMail) && Patterns.EMAIL_ADDRESS.matcher(pMail).matches();
  }

  /**
   * The home Wi-Fi for a thermostat on its access point: see pairingMessage.
   */
  public static String buildWifiPairingMessage(final String pSsid, final String pPassword)
  {
    return pairingMessage(pSsid, pPassword);
  }

  /**
   * The home Wi-Fi and the MQTT login for a thermostat on its access point: see pairingMessage.
   */
  public static String buildLoginPairingMessage(final String pSsid, final String pPassword,
      final String pMqttUser, final String pMqttPassword)
  {
    return pairingMessage(pSsid, pPassword, pMqttUser, pMqttPassword);
  }

  /**
   * The fields joined by line feeds, as upper-case hex, followed by the MD5 of the joined text (32
   * upper-case hex digits) so the thermostat can tell a complete message.
   */
  private static String pairingMessage(final String... pFields)
  {
    // The fields keep their argument order, one per line. For example, "Home" and "pw" give the
    // text "Home\npw", which is sent as "486F6D650A7077" followed by 32 hash digits.
    final String text = TextUtils.join("\n", pFields);
    try
    {
      // The hash covers the UTF-8 bytes of the joined text, not its hex form.
      final byte[] md5 = MessageDigest.getInstance("MD5")
          .digest(text.getBytes(StandardCharsets.UTF_8));
      final StringBuilder hash = new StringBuilder();
      for (final byte b : md5)
      {
        hash.append(String.format("%02X", b & 0xFF));
      }
      return stringToHex(text) + hash;
    }
    catch (final NoSuchAlgorithmException pE)
    {
      // MD5 is an algorithm every Java platform must provide, so this branch is not expected to
      // run; the exception is rethrown unchecked so that callers need no checked exception.
      throw new IllegalStateException(pE);
    }
  }

  /**
   * Id of the drawable with this name, 0 when there is none.
   */
  public static int getResourceIdByName(final Context pContext, final String pName)
  {
    // The name is looked up at run time among the drawables of the app's own package, so an
    // unknown name yields 0 rather than an exception.
    return pContext.getResources().getIdentifier(pName, "drawable", pContext.getPackageName());
  }

  /**
   * Index of pKey in the first pSize sorted pKeys, or the bitwise complement of where it would go.
   */
  public static int binarySearchInt(final int pSize, final int pKey, final int[] pKeys)
  {
    int low = 0;
    // pSize bounds the search, so only the first pSize entries need to be sorted and the rest of
    // the array is never read.
    int high = pSize - 1;
    while (low <= high)
    {
      // The unsigned shift keeps the midpoint correct even when low + high exceeds
      // Integer.MAX_VALUE.
      final int mid = (low + high) >>> 1;
      if (pKeys[mid] < pKey)
      {
        low = mid + 1;
      }
      else if (pKeys[mid] > pKey)
      {
        high = mid - 1;
      }
      else
      {
        return mid;
      }
    }
    // The complement is always negative, which tells a miss from a hit. For example, key 5 in {1,
    // 3, 7} ends with low 2 and returns -3, and ~(-3) gives back the insertion point 2.
    return ~low;
  }
}
