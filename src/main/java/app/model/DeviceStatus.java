/*
 * Carries only the status text of a device_status reply, which is empty when the reply has none.
 */
package app.model;

/**
 * The cloud's view of one thermostat: status is "online" or "offline".
 */
public final class DeviceStatus
{
  public String status = "";
}
