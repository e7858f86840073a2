// The MQTT broker of runs and tests: Debian's mosquitto, started on 127.0.0.1:1883 (the port the app names)
// unless one already listens there. The app's host mqtt.broker.example resolves here through jdk.net.hosts.file.
package host;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class Broker
{
  public static final int PORT = 1883;
  private static Process process;

  public static synchronized void start()
  {
    if (process != null || listening())
    {
      return;
    }
    final String binary = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
    try
    {
      process = new ProcessBuilder(binary, "-p", String.valueOf(PORT)).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
      for (int i = 0; i < 100 && !listening(); i++)
      {
        Thread.sleep(50);
      }
    }
    catch (final Exception pE)
    {
      throw new IllegalStateException("needs mosquitto (apt-get install mosquitto)", pE);
    }
    if (!listening())
    {
      throw new IllegalStateException("mosquitto did not start on port " + PORT);
    }
  }

  private static boolean listening()
  {
    try (Socket socket = new Socket())
    {
      socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
      return true;
    }
    catch (final Exception pE)
    {
      return false;
    }
  }
}
