package android.support.v4.media;

/**
 * Small app helpers that the build placed in this package.
 */
public final class b_2
{
  /**
   * (pEnd - pStart) * pFraction + pBase: with pBase = pStart, the value pFraction of the way from
   * pStart to pEnd.
   */
  public static float d(final float pEnd, final float pStart, final float pFraction, final float pBase)
  {
    return (pEnd - pStart) * pFraction + pBase;
  }

  public static String f(final String pFirst, final String pSecond)
  {
    return pFirst + pSecond;
  }

  /**
   * A builder that starts with pText, for the caller to append to.
   */
  public static StringBuilder g(final String pText)
  {
    return new StringBuilder(pText);
  }
}
