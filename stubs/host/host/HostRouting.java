// Host routing for runs and tests: sends the app's https://*.example URLs, unchanged in the app, to the cloud stand-in on 127.0.0.1.
package host;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HostRouting
{
  private static boolean installed;

  public static synchronized void install(final int pCloudPort)
  {
    if (installed)
    {
      return;
    }
    installed = true;
    URL.setURLStreamHandlerFactory(pProtocol -> !"https".equals(pProtocol) ? null : new URLStreamHandler()
    {
      @Override
      protected URLConnection openConnection(final URL pUrl) throws IOException
      {
        if (!pUrl.getHost().endsWith(".example"))
        {
          throw new IOException("no route to " + pUrl.getHost() + " from this machine");
        }
        return new URL("http", "127.0.0.1", pCloudPort, pUrl.getFile()).openConnection();
      }
    });
  }
}
