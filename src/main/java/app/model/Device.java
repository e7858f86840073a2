/*
 * Holds one registered thermostat as AppHelper.parseDeviceInfo fills it from a device_managements
 * entry; every field starts as an empty string, not null.
 */
package app.model;

import java.io.Serializable;

/**
 * A thermostat registered in the cloud ("device_managements").
 */
public final class Device implements Serializable
{
  /**
   * The thermostat's MAC, also its id in the MQTT topics.
   */
  public String deviceId = "";
  /**
   * The cloud's id of this registration, the suffix of update_device_management.
   */
  public String id = "";
  public String name = "";
  public String ssid = "";
  public String typeCode = "";
}
