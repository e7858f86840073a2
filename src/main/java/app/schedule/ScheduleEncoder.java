/*
 * Turns a list of SwitchTime into one day's hex profile, the form that SwitchTimeList.parseTimes
 * and AppHelper.toSwitchTime read back.
 */
package app.schedule;

import app.util.HexUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the payload of one day's switch times (commands A8 to AE for days 0 to 6): per set switch
 * time, in order of start, one byte start slot and one byte temperature, e.g. 06:00 at 21.0 degrees
 * gives "242A". A day without a set switch time gives "". The day only selects the command, so it
 * is checked, not encoded.
 */
public final class ScheduleEncoder
{
  private final ArrayList<SwitchTime> switchTimes;

  /**
   * The list is kept by reference, so changes made to it before encode is called are included in
   * the payload.
   */
  public ScheduleEncoder(final ArrayList<SwitchTime> pSwitchTimes, final int pDay)
  {
    if (pDay < 0 || pDay > 6)
    {
      throw new IllegalArgumentException("day " + pDay);
    }
    this.switchTimes = pSwitchTimes;
  }

  public final String encode()
  {
    final ArrayList<SwitchTime> set = new ArrayList<>();
    for (final SwitchTime time : this.switchTimes)
    {
      // A time with either value still at 255 is dropped, so half-edited entries never reach the
      // payload.
      if (time.startTime != 255 && time.temperature != 255)
      {
        set.add(time);
      }
    }
    // Sorting a copy leaves the caller's list in its original order. For example, 18:00 at 20.0
    // degrees (108, 40) and 06:00 at 21.0 degrees (36, 42) give "242A6C28".
    Collections.sort(set, (pA, pB) -> Integer.compare(pA.startTime, pB.startTime));

    final StringBuilder payload = new StringBuilder();
    for (final SwitchTime time : set)
    {
      payload.append(HexUtils.toHexByte(time.startTime)).append(HexUtils.toHexByte(time.temperature));
    }
    return payload.toString();
  }
}
