// The host's part of runs and tests: starts the stand-ins once per JVM (cloud server, host routing,
// device key store) and lets the main looper run until the app has what it waits for.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Harness
{
  private static CloudServer cloud;

  public static synchronized CloudServer start()
  {
    if (cloud == null)
    {
      try
      {
        KeyStoreProvider.install();
        cloud = new CloudServer();
        HostRouting.install(cloud.port());
      }
      catch (final Exception pE)
      {
        throw new IllegalStateException(pE);
      }
    }
    return cloud;
  }

  /** Runs the main looper until pDone holds; false after pMillis. */
  public static boolean waitFor(final BooleanSupplier pDone, final long pMillis)
  {
    final long end = System.currentTimeMillis() + pMillis;
    while (System.currentTimeMillis() < end)
    {
      shadowOf(Looper.getMainLooper()).idle();
      if (pDone.getAsBoolean())
      {
        return true;
      }
      try
      {
        Thread.sleep(10);
      }
      catch (final InterruptedException pE)
      {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    return pDone.getAsBoolean();
  }
}
