/*
 * Bundles, with final fields, one thermostat's name and id, whether its radio and base software
 * are current, and the device profiles that hold each installed version. The constructor takes the
 * radio flag before the base flag, but the base profile before the radio profile, so arguments
 * must be passed in exactly that order.
 */
package app.model;

import java.io.Serializable;

/**
 * A thermostat whose base (STM8, B1) or radio (DA16200, B2) software is older than the newest one.
 */
public final class UpdateItem implements Serializable
{
  public final String name;
  public final String deviceId;
  public final boolean da16200UpToDate;
  public final boolean stm8UpToDate;
  public final DeviceProfile stm8Profile;
  public final DeviceProfile da16200Profile;

  public UpdateItem(final String pName, final String pDeviceId, final boolean pDa16200UpToDate,
      final boolean pStm8UpToDate, final DeviceProfile pStm8Profile,
      final DeviceProfile pDa16200Profile)
  {
    this.name = pName;
    this.deviceId = pDeviceId;
    this.da16200UpToDate = pDa16200UpToDate;
    this.stm8UpToDate = pStm8UpToDate;
    this.stm8Profile = pStm8Profile;
    this.da16200Profile = pDa16200Profile;
  }
}
