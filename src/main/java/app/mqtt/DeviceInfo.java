/*
 * Holds one retained value read from an MQTT value topic. Device and channel are fixed, while
 * value stays assignable so that a later message can replace it.
 */
package app.mqtt;

/**
 * One retained device value taken from a "V" topic: the device id, the data point (e.g. "A0")
 * and its payload without the "#" prefix.
 */
public final class DeviceInfo {
  public final String deviceId;
  public final String channel;
  public String value;

  public DeviceInfo(final String pDeviceId, final String pChannel, final String pValue)
  {
    this.deviceId = pDeviceId;
    this.channel = pChannel;
    this.value = pValue;
  }
}
