/*
 * Class of overridable platform hooks: one records a suppressed exception on its cause, the other
 * builds a DefaultProvider.
 */
package app.compat;

import app.provider.Provider;
import app.provider.impl.DefaultProvider;

/**
 * Platform-dependent helpers; subclasses may replace them.
 */
public class ThrowableCompat
{
  /**
   * Records pException as suppressed by pCause.
   */
  public void addSuppressed(final Throwable pCause, final Throwable pException)
  {
    // Throwable.addSuppressed throws when pException is null or is pCause itself.
    pCause.addSuppressed(pException);
  }

  /**
   * A new provider of the platform's default kind.
   */
  public Provider createProvider()
  {
    return new DefaultProvider();
  }
}
