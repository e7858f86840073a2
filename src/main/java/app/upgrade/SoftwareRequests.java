/*
 * Builds the text pieces of a software update: the per-type list address, the bearer header for
 * signed-in cloud calls, and three download commands. The commands differ only in the image
 * keyword after AT+NWOTADWSTART=. Each command is its AT text with the URL appended, turned into
 * upper-case hex by AppHelper.stringToHex.
 */
package app.upgrade;

import app.util.AppHelper;

import java.util.HashMap;

/**
 * The software list address, the sign-in header and the firmware download commands for the
 * device.
 */
public final class SoftwareRequests
{
  /**
   * The software list for one device type, e.g. "https://host/get_sw_all" and "0012" give
   * "https://host/get_sw_all/0012".
   */
  public static String listUrl(final String pUrl, final String pDeviceType)
  {
    return pUrl + "/" + pDeviceType;
  }

  /**
   * The headers of a signed-in request: "Authorization" = "Bearer " + the token.
   */
  public static HashMap<String, String> authorizationHeaders(final String pToken)
  {
    // A new map is built on every call, so a caller can add headers without affecting other
    // requests.
    final HashMap<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Bearer " + pToken);
    return headers;
  }

  /**
   * The command (hex text) that makes the Wi-Fi module download its RTOS image from pUrl.
   */
  public static String rtosDownload(final String pUrl)
  {
    return AppHelper.stringToHex("AT+NWOTADWSTART=rtos," + pUrl);
  }

  /**
   * The command (hex text) that makes the Wi-Fi module download its SLIB image from pUrl.
   */
  public static String slibDownload(final String pUrl)
  {
    return AppHelper.stringToHex("AT+NWOTADWSTART=slib," + pUrl);
  }

  /**
   * The command (hex text) that makes the device download the base (STM8) firmware from pUrl.
   */
  public static String baseFirmwareDownload(final String pUrl)
  {
    return AppHelper.stringToHex("AT+NWOTADWSTART=other_fw," + pUrl);
  }
}
