/*
 * Holds one stored thermostat data point as AppHelper.parseDeviceProfile builds it from mac,
 * profile_id and profile_value. The constructor leaves id empty, so the parser sets it afterwards
 * from dp_public_id.
 */
package app.model;

import java.io.Serializable;

/**
 * One stored data point of a thermostat ("device_profiles"), e.g. B1 (base version), B2 (radio
 * version), A6 (battery), B3 (RSSI) or B0 (room sync).
 */
public final class DeviceProfile implements Serializable
{
  /**
   * The cloud's id of this entry, the suffix of update_device_profile.
   */
  public String id = "";
  public String deviceId = "";
  public String code = "";
  public String value = "";

  public DeviceProfile(final String pDeviceId, final String pCode, final String pValue)
  {
    this.deviceId = pDeviceId;
    this.code = pCode;
    this.value = pValue;
  }

  public final String getValue()
  {
    return this.value;
  }
}
