/*
 * Both fields start at 255, so a fresh instance is skipped by ScheduleEncoder until both have been
 * set.
 */
package app.schedule;

/**
 * One switch time of a day: from startTime (in 10-minute steps after midnight) the room is heated
 * to temperature (in half degrees). 255 marks a value that is not set yet.
 */
public final class SwitchTime
{
  public int startTime = 255;
  public int temperature = 255;
}
