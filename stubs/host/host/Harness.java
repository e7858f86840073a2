// The host's part of runs and tests: starts the stand-ins once per JVM (cloud server, host routing,
// device key store, MQTT broker, thermostats) and lets the main looper run until the app has what it waits for.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Harness
{
  private static CloudServer cloud;
  private static Thermostats thermostats;

  public static synchronized CloudServer start()
  {
    if (cloud == null)
    {
      try
      {
        KeyStoreProvider.install();
        // the legacy broker of the firmware update (an address the app names) is the broker on this machine
        System.setProperty("legacy.broker.host", "127.0.0.1");
        cloud = new CloudServer();
        HostRouting.install(cloud.port());
        Broker.start();
        thermostats = new Thermostats(cloud);
      }
      catch (final Exception pE)
      {
        throw new IllegalStateException(pE);
      }
    }
    return cloud;
  }

  public static Thermostats thermostats()
  {
    return thermostats;
  }

  /** Runs the main looper, its clock kept in step with real time, until pDone holds; false after pMillis. */
  public static boolean waitFor(final BooleanSupplier pDone, final long pMillis)
  {
    final long end = System.currentTimeMillis() + pMillis;
    long last = System.currentTimeMillis();
    while (System.currentTimeMillis() < end)
    {
      final long now = System.currentTimeMillis();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
      last = now;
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
