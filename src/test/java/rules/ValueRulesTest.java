/*
 * Plain JUnit checks, without Robolectric, of the encoders and parsers behind the stored values:
 * ScheduleEncoder with SwitchTimeList, HeatingSettings, OperatingSettings and AuthToken. Each test
 * builds values by hand, compares the encoded hex with a fixed string and, where a parser exists,
 * reads the value back.
 */
package rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cloud.AuthToken;
import app.schedule.ScheduleEncoder;
import app.schedule.SwitchTime;
import app.settings.HeatingSettings;
import app.settings.OperatingSettings;
import app.settings.SwitchTimeList;
import app.util.AppHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The value rules the room and thermostat jobs rest on: a day's switch times (A8..AE), the holiday
 * (A7), the operating flags (A3) and the token's time left.
 */
public class ValueRulesTest
{
  /**
   * A switch time with start and temperature set; a bare new SwitchTime() serves as the empty
   * slot.
   */
  private static SwitchTime time(final int pStart, final int pTemperature)
  {
    final SwitchTime time = new SwitchTime();
    time.startTime = pStart;
    time.temperature = pTemperature;
    return time;
  }

  @Test
  public void aDaysSwitchTimesAreSentInOrderOfStartAndReadBackAsSet()
  {
    // as tapped: 22:00 at 17.0, a new empty slot, 06:00 at 21.0, 23:50 at 28.0, a time without temperature
    final ArrayList<SwitchTime> day = new ArrayList<>(Arrays.asList(time(132, 34), new SwitchTime(),
        time(36, 42), time(143, 56), time(60, 255)));
    // Traced: the empty slot and the time at temperature 255 are left out, and the rest, sorted by
    // start, give one byte each: 36/42, 132/34, 143/56 as 24 2A, 84 22, 8F 38. Starts count ten
    // minutes (36 is 06:00) and temperatures half degrees (42 is 21.0).
    final String payload = new ScheduleEncoder(day, 6).encode();
    assertEquals("242A84228F38", payload);

    // the room screen reads a stored day as RoomSettingsActivity does
    final SwitchTimeList week = new SwitchTimeList();
    // parseTimes gives one int per four hex digits, for example 0x242A, which toSwitchTime splits
    // into start 36 and temperature 42.
    for (final int value : SwitchTimeList.parseTimes(payload))
    {
      week.getSwitchTime(6).add(AppHelper.toSwitchTime(value));
    }
    final ArrayList<SwitchTime> read = week.getSwitchTime(6);
    assertEquals(3, read.size());
    assertEquals(Arrays.asList(36, 132, 143), Arrays.asList(read.get(0).startTime, read.get(1).startTime, read.get(2).startTime));
    assertEquals(Arrays.asList(42, 34, 56), Arrays.asList(read.get(0).temperature, read.get(1).temperature, read.get(2).temperature));

    // a day with nothing set sends "" (stored as "#"); "#", "" and a cut value give only whole times
    assertEquals("", new ScheduleEncoder(new ArrayList<>(Arrays.asList(new SwitchTime())), 0).encode());
    assertEquals(0, SwitchTimeList.parseTimes("#").length);
    assertEquals(0, SwitchTimeList.parseTimes("").length);
    // The trailing 84 is half a time and is dropped.
    assertArrayEquals(new int[] { 0x242A }, SwitchTimeList.parseTimes("242A84"));
  }

  @Test
  public void aHolidayReadsFromItsStoredValueAndIsSentAsNineBytes()
  {
    // 15.07.24 08:00 to 20.07.24 18:00 at 21.0 degrees
    final HeatingSettings holiday = new HeatingSettings("0F07180814071812" + "2a");
    // Byte by byte, 0F 07 18 08 is 15.7.24 at 8, 14 07 18 12 is 20.7.24 at 18, and 2a is 42; the
    // lower-case input comes back upper case.
    assertEquals(Arrays.asList(15, 7, 24, 8, 20, 7, 24, 18, 42), Arrays.asList(holiday.startDay, holiday.startMonth,
        holiday.startYear, holiday.startHour, holiday.endDay, holiday.endMonth, holiday.endYear, holiday.endHour,
        holiday.temperature));
    assertEquals("0F071808140718122A", holiday.encode());

    // 2025 comes out as 19, that is 25.
    holiday.endYear = 2025;
    assertEquals("0F07180814071912" + "2A", holiday.encode());

    // reset and a stored "#" both give all nine bytes FF; a cut value fills the fields it covers
    // and leaves the rest at 0xFF.
    holiday.reset();
    assertEquals("FFFFFFFFFFFFFFFFFF", holiday.encode());
    assertEquals("FFFFFFFFFFFFFFFFFF", new HeatingSettings("#").encode());
    final HeatingSettings cut = new HeatingSettings("0F07");
    assertEquals(15, cut.startDay);
    assertEquals(7, cut.startMonth);
    assertEquals(0xFF, cut.startYear);
    assertEquals(0xFF, cut.temperature);
  }

  @Test
  public void operatingFlagsParseFromTheReportAndEachChangeGoesIntoTheOnOrOffByte()
  {
    // By the assertions below, manual is 0x20, key lock 0x04, display rotation 0x02 and daylight
    // saving 0x01, so the first byte 0x25 sets all but rotation; the second byte 07 goes to c.
    final OperatingSettings flags = new OperatingSettings("2507");
    assertTrue(flags.manual);
    assertTrue(flags.keyLock);
    assertTrue(flags.daylightSaving);
    assertFalse(flags.displayRotated);
    assertEquals(7, flags.c);

    // unknown (FF) and "#" keep what is known; a new report replaces it
    flags.parse("FF00");
    flags.parse("#");
    assertTrue(flags.keyLock);
    flags.parse("0500");
    assertFalse(flags.manual);
    assertTrue(flags.keyLock && flags.daylightSaving);

    // the user unlocks the keys: lock goes into the off byte
    flags.keyLock = false;
    // The argument names the flag changed: 1 key lock, 2 daylight saving, 3 manual, 4 display
    // rotation. A flag switched off goes into b and one switched on into a, and switching it back
    // clears it from the other byte; locking again below moves 0x04 from b to a.
    flags.markChanged(1);
    assertEquals(0x00, flags.a);
    assertEquals(0x04, flags.b);
    // then rotates the display and locks again: both in the on byte, nothing left to switch off
    flags.displayRotated = true;
    flags.markChanged(4);
    flags.keyLock = true;
    flags.markChanged(1);
    assertEquals(0x06, flags.a);
    assertEquals(0x00, flags.b);
    // daylight saving off, manual on
    flags.daylightSaving = false;
    flags.markChanged(2);
    flags.manual = true;
    flags.markChanged(3);
    // 0x26 is manual 0x20 with lock 0x04 and rotation 0x02; 0x01 is daylight saving switched off.
    assertEquals(0x26, flags.a);
    assertEquals(0x01, flags.b);
  }

  @Test
  public void aTokenIsReusedOnlyWithMoreThanTenWholeMinutesLeft() throws Exception
  {
    final AuthToken token = new AuthToken("abc");
    assertTrue(token.hasEnoughTimeLeft());

    // expiresAt is private, so it is set by reflection: 11 min 5 s left is more than ten whole
    // minutes, while 10 min 55 s and a time already past are not.
    final Field expiresAt = AuthToken.class.getDeclaredField("expiresAt");
    expiresAt.setAccessible(true);
    expiresAt.setLong(token, System.currentTimeMillis() + 11 * 60_000L + 5_000L);
    assertTrue(token.hasEnoughTimeLeft());
    expiresAt.setLong(token, System.currentTimeMillis() + 10 * 60_000L + 55_000L);
    assertFalse(token.hasEnoughTimeLeft());
    expiresAt.setLong(token, System.currentTimeMillis() - 1_000L);
    assertFalse(token.hasEnoughTimeLeft());
  }
}
