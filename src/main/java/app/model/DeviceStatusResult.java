/*
 * Sorts a room's thermostats into two lists according to the cloud's status reply, matching each
 * device to a reply entry by its MAC.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud's status of a room's thermostats ("device_status_all": {"status": [{"mac", "status",
 * "holiday"}]}, or "device_status" of a room's one thermostat: {"status", "holiday"}): failedDevices
 * are those not reported "online", urlaube those on holiday.
 */
public final class DeviceStatusResult
{
  public final ArrayList<Device> failedDevices = new ArrayList<>();
  public final ArrayList<Device> urlaube = new ArrayList<>();

  public DeviceStatusResult(final JSONObject pResponse, final ArrayList<Device> pRoomDevices)
      throws JSONException
  {
    JSONArray entries = pResponse.optJSONArray("status");
    // A reply for a single device has no "status" array. It is copied through toString and tagged
    // with that device's MAC so that it reads as a one-entry array, and pResponse itself stays
    // unchanged.
    if (entries == null && pRoomDevices.size() == 1)
    {
      // device_status<id> answers for the one device asked: {"status", "holiday"}
      entries = new JSONArray().put(new JSONObject(pResponse.toString()).put("mac", pRoomDevices.get(0).deviceId));
    }
    for (final Device device : pRoomDevices)
    {
      JSONObject entry = null;
      // The first entry whose mac matches is taken, and later duplicates are ignored.
      for (int i = 0; i < entries.length() && entry == null; i++)
      {
        if (TextUtils.equals(entries.getJSONObject(i).optString("mac"), device.deviceId))
        {
          entry = entries.getJSONObject(i);
        }
      }
      // A device missing from the reply counts as failed but never as on holiday. A device can
      // land in both lists: for example, "offline" with holiday true.
      if (entry == null || !TextUtils.equals(entry.optString("status"), "online"))
      {
        this.failedDevices.add(device);
      }
      if (entry != null && entry.optBoolean("holiday"))
      {
        this.urlaube.add(device);
      }
    }
  }
}
