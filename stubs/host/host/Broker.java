// The MQTT broker of runs and tests: Debian's mosquitto, started unless one already listens. The app's host
// mqtt.broker.example resolves to 127.0.0.3 through jdk.net.hosts.file; there it takes MQTT over TLS on 8883 (the
// port the app names) with a certificate for that name made here by openssl, which this JVM trusts. The thermostats
// and the legacy update broker's address use plain MQTT on 127.0.0.1:1883.
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

public final class Broker
{
  public static final int PORT = 1883;
  private static final String TLS_ADDRESS = "127.0.0.3";
  private static final int TLS_PORT = 8883;
  private static Process process;

  public static synchronized void start()
  {
    final File dir = new File(System.getProperty("java.io.tmpdir"), "broker-tls");
    final File cert = new File(dir, "cert.pem");
    final File key = new File(dir, "key.pem");
    try
    {
      if (!cert.exists() || !key.exists())
      {
        dir.mkdirs();
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj", "/CN=mqtt.broker.example",
          "-addext", "subjectAltName=DNS:mqtt.broker.example", "-keyout", key.getPath(), "-out", cert.getPath());
        key.setReadable(true, false);
      }
      trust(cert, new File(dir, "trust.p12"));
    }
    catch (final Exception pE)
    {
      throw new IllegalStateException("needs openssl (apt-get install openssl)", pE);
    }
    if (process != null || listening())
    {
      return;
    }
    final String binary = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
    try
    {
      final File config = new File(dir, "mosquitto.conf");
      Files.write(config.toPath(), ("allow_anonymous true\nlistener " + PORT + " 127.0.0.1\nlistener " + TLS_PORT + " " + TLS_ADDRESS
        + "\ncertfile " + cert.getPath() + "\nkeyfile " + key.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
      process = new ProcessBuilder(binary, "-c", config.getPath()).redirectErrorStream(true)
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
      throw new IllegalStateException("mosquitto did not start on ports " + PORT + " and " + TLS_PORT);
    }
  }

  /** Ends the broker this JVM started, as a broker that goes away does; start() brings it back. */
  public static synchronized void stop() throws InterruptedException
  {
    if (process != null)
    {
      process.destroy();
      process.waitFor();
      process = null;
    }
  }

  private static void run(final String... pCommand) throws Exception
  {
    final Process openssl = new ProcessBuilder(pCommand).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    if (openssl.waitFor() != 0)
    {
      throw new IllegalStateException(String.join(" ", pCommand));
    }
  }

  /** The broker's certificate becomes the trust store of this JVM's TLS connections. */
  private static void trust(final File pCert, final File pStore) throws Exception
  {
    final KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    try (InputStream in = new FileInputStream(pCert))
    {
      store.setCertificateEntry("broker", CertificateFactory.getInstance("X.509").generateCertificate(in));
    }
    try (OutputStream out = new FileOutputStream(pStore))
    {
      store.store(out, "changeit".toCharArray());
    }
    System.setProperty("javax.net.ssl.trustStore", pStore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
  }

  private static boolean listening()
  {
    return listening("127.0.0.1", PORT) && listening(TLS_ADDRESS, TLS_PORT);
  }

  private static boolean listening(final String pAddress, final int pPort)
  {
    try (Socket socket = new Socket())
    {
      socket.connect(new InetSocketAddress(pAddress, pPort), 200);
      return true;
    }
    catch (final Exception pE)
    {
      return false;
    }
  }
}
