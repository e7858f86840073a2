package android.support.v4.media;

import app.util.AppHelper;

import java.util.HashMap;

/**
 * App helpers that the build placed in this package: the software list address, the sign-in
 * header and the firmware download commands for the device.
 */
public final class a_2
{
  /**
   * The software list for one device type, e.g. "https://host/get_sw_all" and "0012" give
   * "https://host/get_sw_all/0012".
   */
  public static String k(final String pUrl, final String pDeviceType)
  {
    return pUrl + "/" + pDeviceType;
  }

  /**
   * The headers of a signed-in request: "Authorization" = "Bearer " + the token.
   */
  public static HashMap<String, String> i(final String pToken)
  {
    final HashMap<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Bearer " + pToken);
    return headers;
  }

  /**
   * The command (hex text) that makes the Wi-Fi module download its RTOS image from pUrl.
   */
  public static String f(final String pUrl)
  {
    return AppHelper.stringToHex("AT+NWOTADWSTART=rtos," + pUrl);
  }

  /**
   * The command (hex text) that makes the Wi-Fi module download its SLIB image from pUrl.
   */
  public static String g(final String pUrl)
  {
    return AppHelper.stringToHex("AT+NWOTADWSTART=slib," + pUrl);
  }

  /**
   * The command (hex text) that makes the device download the base (STM8) firmware from pUrl.
   */
  public static String d(final String pUrl)
  {
    return AppHelper.stringToHex("AT+NWOTADWSTART=other_fw," + pUrl);
  }
}
