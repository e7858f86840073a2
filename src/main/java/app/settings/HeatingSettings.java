/*
 * Converts the holiday profile between its stored hex text and nine int fields, one per byte. The
 * constructor parses, reset marks every field unset, and encode builds the payload.
 */
package app.settings;

import app.util.HexUtils;

/**
 * The holiday profile of a room (command A7): from start date and hour to end date and hour the
 * room is held at temperature (half degrees). The payload is nine bytes in the order start day,
 * month, year (two digits), hour, end day, month, year, hour, temperature; 0xFF marks a value that
 * is not set, so "FFFFFFFFFFFFFFFFFF" is no holiday.
 */
public final class HeatingSettings
{
  public int startDay;
  public int startMonth;
  public int startYear;
  public int startHour;
  public int endDay;
  public int endMonth;
  public int endYear;
  public int endHour;
  public int temperature;

  /**
   * Reads a stored A7 value; "#" or a value too short leaves the missing fields unset.
   */
  public HeatingSettings(final String pHex)
  {
    final int[] bytes = new int[9];
    for (int i = 0; i < bytes.length; i++)
    {
      // Each byte is taken only when its two digits exist and are hex; otherwise it becomes 0xFF.
      // For example, "1203" gives day 18 and month 3 and leaves every later field unset.
      final boolean present = pHex != null && pHex.length() >= 2 * i + 2
          && HexUtils.isHex(pHex.substring(2 * i, 2 * i + 2));
      bytes[i] = present ? Integer.parseInt(pHex.substring(2 * i, 2 * i + 2), 16) : 0xFF;
    }
    this.startDay = bytes[0];
    this.startMonth = bytes[1];
    this.startYear = bytes[2];
    this.startHour = bytes[3];
    this.endDay = bytes[4];
    this.endMonth = bytes[5];
    this.endYear = bytes[6];
    this.endHour = bytes[7];
    this.temperature = bytes[8];
  }

  /**
   * After reset, encode yields the nine-FF "no holiday" payload.
   */
  public final void reset()
  {
    this.startDay = 0xFF;
    this.startMonth = 0xFF;
    this.startYear = 0xFF;
    this.startHour = 0xFF;
    this.endDay = 0xFF;
    this.endMonth = 0xFF;
    this.endYear = 0xFF;
    this.endHour = 0xFF;
    this.temperature = 0xFF;
  }

  /**
   * The A7 payload; a four-digit year is sent as its last two digits.
   */
  public final String encode()
  {
    return HexUtils.toHexByte(this.startDay) + HexUtils.toHexByte(this.startMonth)
        + HexUtils.toHexByte(year(this.startYear)) + HexUtils.toHexByte(this.startHour)
        + HexUtils.toHexByte(this.endDay) + HexUtils.toHexByte(this.endMonth)
        + HexUtils.toHexByte(year(this.endYear)) + HexUtils.toHexByte(this.endHour)
        + HexUtils.toHexByte(this.temperature);
  }

  private static int year(final int pYear)
  {
    // 0xFF must pass through unchanged, because 255 % 100 would turn an unset year into 55. A year
    // of 125 becomes 25, and 25 stays 25, hex "19".
    return pYear == 0xFF ? pYear : pYear % 100;
  }
}
