/*
 * Turns the device's half-degree counts into display text, showing set temperatures outside 8–28
 * °C as the localized min and max strings.
 */
package app.util;

import android.content.Context;

import org.fenbevio.cometwifidatabase.R;

/**
 * Formats temperatures, which the device counts in half degrees Celsius (41 is 20.5 °C).
 */
public final class TemperatureFormatter
{
  public final Context context;

  public TemperatureFormatter(final Context pContext)
  {
    context = pContext;
  }

  /**
   * A temperature as it is, e.g. 41 gives "20.5 °C".
   */
  public final String format(final int pHalfDegrees)
  {
    // Dividing by 2D keeps the half: 41 gives "20.5 °C", while 40 gives "20.0 °C".
    return pHalfDegrees / 2D + " °C";
  }

  /**
   * A set temperature: below 8 °C the min text, above 28 °C the max text (the two ends of the
   * range), else as format() gives it.
   */
  public final String formatSetpoint(final int pHalfDegrees)
  {
    final double temperature = pHalfDegrees / 2D;
    // Both bounds are exclusive: 16 (8.0 °C) and 56 (28.0 °C) still show as numbers, while 15
    // shows the min text.
    if (temperature < 8)
    {
      return context.getResources().getString(R.string.min);
    }
    if (temperature > 28)
    {
      return context.getResources().getString(R.string.max);
    }
    return format(pHalfDegrees);
  }
}
