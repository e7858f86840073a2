/*
 * Holds a bearer token string with an expiry fixed 30 minutes after construction, and reports
 * whether more than ten whole minutes remain.
 */
package app.cloud;

public final class AuthToken
{
  public final long   expiresAt;
  public final String token;

  public AuthToken(final String pToken)
  {
    token = pToken;
    // valid for 30 minutes from creation
    expiresAt = System.currentTimeMillis() + 30 * 60 * 1000;
  }

  public final String getToken()
  {
    return token == null ? "" : token;
  }

  public final boolean hasEnoughTimeLeft()
  {
    final long millis = System.currentTimeMillis();

    // Whole minutes are rounded down and must exceed 10: at 10 minutes 59 seconds left this is 10,
    // so the token already counts as too close to expiry.
    return expiresAt > millis && getTimeLeftInMinutes(millis) > 10;
  }

  @SuppressWarnings("NumericCastThatLosesPrecision")
  private long getTimeLeftInMinutes(final long pNow)
  {
    final long millis = expiresAt - pNow;

    // A past expiry gives 0 rather than a negative count.
    return millis > 0 ? (millis / (1000 * 60)) : 0;
  }
}
