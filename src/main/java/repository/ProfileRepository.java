/*
 * Indexes a device's profiles by code once, at construction, and answers every lookup from that
 * map; getValue maps a missing profile, a null value or "#" to UNKNOWN_VALUE, so callers always
 * get a non-null string.
 */
package repository;

import app.model.DeviceProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The data points of one device (B1, B2, A6, B3, ...), looked up by code among that device's
 * stored device profiles. Where a code occurs twice, the first profile counts.
 */
public final class ProfileRepository
{
  /**
   * Value of a data point the device has no profile for, or whose profile holds the cloud's "no
   * entry" mark "#" (as the profiles of a new thermostat do). The properties screen reads "0" as
   * "cannot be determined".
   */
  public static final String UNKNOWN_VALUE = "0";

  public final HashMap<String, DeviceProfile> profiles;

  /**
   * pCount is the number of data points expected, the initial size of the lookup.
   */
  public ProfileRepository(final ArrayList<DeviceProfile> pProfiles, final int pCount)
  {
    this.profiles = new HashMap<>(pCount);

    for (final DeviceProfile profile : pProfiles)
    {
      // putIfAbsent keeps the earliest profile for a code, so a later duplicate is dropped rather
      // than replacing it.
      this.profiles.putIfAbsent(profile.code, profile);
    }
  }

  public final DeviceProfile getProfile(final String pCode)
  {
    return this.profiles.get(pCode);
  }

  public final String getValue(final String pCode)
  {
    final DeviceProfile profile = getProfile(pCode);

    // Example: a profile whose value is "#" yields "0", the same as an absent code.
    if (profile == null || profile.getValue() == null || "#".equals(profile.getValue()))
    {
      return UNKNOWN_VALUE;
    }

    return profile.getValue();
  }
}
