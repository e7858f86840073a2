/*
 * Pairs a thermostat id with a group id; both fields start as null.
 */
package app.model;

/**
 * Puts a thermostat into a room ("device_groups").
 */
public final class DeviceLink
{
  public String deviceId;
  public String groupId;
}
