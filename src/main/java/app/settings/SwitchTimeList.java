/*
 * Holds the week's switch times as seven lists that getSwitchTime and setTimes reach by day
 * number, plus mode and activeDays. parseTimes turns a stored day profile into packed ints, which
 * AppHelper.toSwitchTime splits back into SwitchTime objects.
 */
package app.settings;

import app.schedule.SwitchTime;
import app.util.HexUtils;

import java.util.ArrayList;

/**
 * The weekly heating profile of a room: the switch times of each day (0 Monday to 6 Sunday) and the
 * page layout (mode 1 one page for all days, 2 weekdays and weekend, 3 each day).
 */
public final class SwitchTimeList
{
  public int mode;
  public ArrayList<Integer> activeDays = new ArrayList<>();
  public ArrayList<SwitchTime> mondayTimes = new ArrayList<>();
  public ArrayList<SwitchTime> tuesdayTimes = new ArrayList<>();
  public ArrayList<SwitchTime> wednesdayTimes = new ArrayList<>();
  public ArrayList<SwitchTime> thursdayTimes = new ArrayList<>();
  public ArrayList<SwitchTime> fridayTimes = new ArrayList<>();
  public ArrayList<SwitchTime> saturdayTimes = new ArrayList<>();
  public ArrayList<SwitchTime> sundayTimes = new ArrayList<>();

  /**
   * Returns the stored list itself, so editing it edits this profile; a day outside 0 to 6 throws.
   */
  public final ArrayList<SwitchTime> getSwitchTime(final int pDay)
  {
    switch (pDay)
    {
      case 0:
        return this.mondayTimes;
      case 1:
        return this.tuesdayTimes;
      case 2:
        return this.wednesdayTimes;
      case 3:
        return this.thursdayTimes;
      case 4:
        return this.fridayTimes;
      case 5:
        return this.saturdayTimes;
      case 6:
        return this.sundayTimes;
      default:
        throw new IllegalArgumentException("day " + pDay);
    }
  }

  /**
   * Replaces the day's list with the given one by reference, without copying.
   */
  public final void setTimes(final ArrayList<SwitchTime> pTimes, final int pDay)
  {
    switch (pDay)
    {
      case 0:
        this.mondayTimes = pTimes;
        break;
      case 1:
        this.tuesdayTimes = pTimes;
        break;
      case 2:
        this.wednesdayTimes = pTimes;
        break;
      case 3:
        this.thursdayTimes = pTimes;
        break;
      case 4:
        this.fridayTimes = pTimes;
        break;
      case 5:
        this.saturdayTimes = pTimes;
        break;
      case 6:
        this.sundayTimes = pTimes;
        break;
      default:
        throw new IllegalArgumentException("day " + pDay);
    }
  }

  /**
   * The switch times of a stored day profile (see ScheduleEncoder), each as start slot * 256 +
   * temperature; none for "#" or other text that is not hex.
   */
  public static int[] parseTimes(final String pHex)
  {
    if (!HexUtils.isHex(pHex))
    {
      return new int[0];
    }
    // Each switch time takes four hex digits, and a trailing part shorter than four is ignored.
    // For example, "242A6C" gives one value, 0x242A = 9258, which is slot 36 and 42 half degrees.
    final int[] times = new int[pHex.length() / 4];
    for (int i = 0; i < times.length; i++)
    {
      times[i] = Integer.parseInt(pHex.substring(4 * i, 4 * i + 4), 16);
    }
    return times;
  }
}
