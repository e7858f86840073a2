/*
 * Argument check helper whose checkNotNull fails fast with a message naming the null parameter.
 */
package app.check;

/**
 * Argument checks.
 */
public final class Checks
{
  /**
   * Throws NullPointerException naming the parameter when pValue is null.
   */
  public static void checkNotNull(final Object pValue, final String pName)
  {
    // Only null throws; every other value returns without effect.
    if (pValue == null)
    {
      throw new NullPointerException("Parameter specified as non-null is null: " + pName);
    }
  }
}
