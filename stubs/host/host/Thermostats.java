// Stand-in for the thermostats: each simulated thermostat is its own Paho client on the broker. It keeps its
// state, applies the app's S/<code> commands to it and publishes the matching V/<code> values.
package host;

import app.util.AppHelper;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class Thermostats
{
  /** One thermostat: its MAC, the prefix of its user's topics ("01/<mqtt user>/") and its data points. */
  public static final class Thermostat implements MqttCallback
  {
    public final String              mac;
    public final String              prefix;
    public final Map<String, String> values = new ConcurrentHashMap<>();
    /** The firmware commands (B8/B9, as text) received, in order. */
    public final java.util.List<String> firmwareCommands = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final CloudServer        cloud;
    /** The cloud's software entry whose image the thermostat was last told to fetch. */
    private org.json.JSONObject      fetched;
    private MqttClient               client;
    private final java.util.concurrent.ExecutorService outbox = java.util.concurrent.Executors.newSingleThreadExecutor(pTask ->
    {
      final Thread thread = new Thread(pTask, "thermostat out");
      thread.setDaemon(true);
      return thread;
    });

    Thermostat(final CloudServer pCloud, final String pMac, final String pPrefix)
    {
      cloud = pCloud;
      mac = pMac;
      prefix = pPrefix;
      values.put("A0", "28");
      values.put("A1", "2C");
      values.put("A2", "00");
      values.put("A3", "0100");
      values.put("A5", "800A");
      values.put("A6", "5A");
      values.put("B1", AppHelper.stringToHex("STM8 Basis 4.8"));
      values.put("B2", AppHelper.stringToHex("2.4.0.3"));
      values.put("B3", "-67");
    }

    public boolean isOnline()
    {
      return client != null && client.isConnected();
    }

    synchronized void connect(final String pBrokerUri) throws MqttException
    {
      client = new MqttClient(pBrokerUri, "thermostat_" + mac, new MemoryPersistence());
      client.setCallback(this);
      final MqttConnectOptions options = new MqttConnectOptions();
      options.setCleanSession(true);
      client.connect(options);
      client.subscribe(prefix + mac + "/S/#", 0);
      client.subscribe("01/" + mac + "/S/#", 0);
      publish("A0");
      publish("A1");
      publish("A3");
    }

    public synchronized void disconnect()
    {
      try
      {
        if (isOnline())
        {
          client.disconnect();
        }
      }
      catch (final MqttException pE)
      {
        // already gone
      }
    }

    /** The thermostat's own change of a data point (e.g. a new measured A1): kept and published. */
    public void report(final String pCode, final String pValue)
    {
      values.put(pCode, pValue);
      publish(pCode);
    }

    private void publish(final String pCode)
    {
      // the target stays on the broker (retained) for the app that connects later
      send(prefix + mac + "/V/" + pCode, values.get(pCode), "A0".equals(pCode));
    }

    private void send(final String pTopic, final String pValue)
    {
      send(pTopic, pValue, false);
    }

    private void send(final String pTopic, final String pValue, final boolean pRetained)
    {
      // sent from the thermostat's own thread: a blocking publish inside Paho's messageArrived never completes
      outbox.execute(() ->
      {
        try
        {
          client.publish(pTopic, ("#" + pValue).getBytes(StandardCharsets.UTF_8), 0, pRetained);
        }
        catch (final MqttException pE)
        {
          System.out.println("[thermostat " + mac + "] not sent " + pTopic + ": " + pE);
        }
      });
    }

    @Override
    public void messageArrived(final String pTopic, final MqttMessage pMessage)
    {
      String payload = new String(pMessage.getPayload(), StandardCharsets.UTF_8);
      payload = payload.startsWith("#") ? payload.substring(1) : payload;
      final String code = pTopic.substring(pTopic.lastIndexOf('/') + 1);
      final boolean legacy = pTopic.split("/").length == 4;
      final String answerTopic = legacy ? "01/" + mac + "/V/" : prefix + mac + "/V/";
      switch (code)
      {
        case "A3":
          // published only when the flags change
          if (applyFlags(payload))
          {
            publish("A3");
          }
          break;
        case "AF":
          request(payload);
          break;
        case "B8":
        case "B9":
          update(code, payload, answerTopic);
          break;
        default:
          values.put(code, payload);
          publish(code);
          break;
      }
    }

    /** Byte 0 switches flags on, byte 1 off; 0x10 in byte 2 resets the thermostat, which leaves the account. True when the flags changed. */
    private boolean applyFlags(final String pPayload)
    {
      final int on = Integer.parseInt(pPayload.substring(0, 2), 16);
      final int off = Integer.parseInt(pPayload.substring(2, 4), 16);
      final int flags = (Integer.parseInt(values.get("A3").substring(0, 2), 16) | on) & ~off;
      final String before = values.get("A3");
      values.put("A3", String.format("%02X", flags) + before.substring(2));
      if (pPayload.length() >= 6 && (Integer.parseInt(pPayload.substring(4, 6), 16) & 0x10) != 0)
      {
        new Thread(this::disconnect).start();
      }
      return !before.equals(values.get("A3"));
    }

    /** AF: byte 0 bit n asks for A<n>, byte 2 bit n for B<n>. */
    private void request(final String pPayload)
    {
      final int a = Integer.parseInt(pPayload.substring(0, 2), 16);
      final int b = Integer.parseInt(pPayload.substring(4, 6), 16);
      for (int bit = 0; bit < 8; bit++)
      {
        if ((a & (1 << bit)) != 0 && values.containsKey("A" + bit))
        {
          publish("A" + bit);
        }
        if ((b & (1 << bit)) != 0 && values.containsKey("B" + bit))
        {
          publish("B" + bit);
        }
      }
    }

    /** The software entry of the cloud that names pUrl as one of its images, or null. */
    private org.json.JSONObject offering(final String pUrl)
    {
      for (final org.json.JSONObject versions : cloud.softwareVersions.values())
      {
        for (final String key : new String[] { "radio_download", "radio_install", "base_download" })
        {
          if (pUrl.equals(versions.optString(key)))
          {
            return versions;
          }
        }
      }
      return null;
    }

    /** The firmware steps: each download or install command is answered; a base download answers twice (downloaded, installed). */
    private void update(final String pCode, final String pPayload, final String pAnswerTopic)
    {
      final String command = AppHelper.hexToString(pPayload);
      firmwareCommands.add(command);
      // a firmware step takes its time (the app arms the timeout of an install 200 ms after sending it)
      outbox.execute(() ->
      {
        try
        {
          Thread.sleep(300);
        }
        catch (final InterruptedException pE)
        {
          Thread.currentThread().interrupt();
        }
      });
      // a download fails when the cloud offers no image under its URL
      if (command.startsWith("AT+NWOTADWSTART") && (fetched = offering(command.substring(command.indexOf(',') + 1))) == null)
      {
        send(pAnswerTopic + pCode, AppHelper.stringToHex("+NWOTADWPROG:0x01"));
        return;
      }
      if (command.startsWith("AT+NWOTARENEW"))
      {
        if (fetched != null)
        {
          values.put("B2", AppHelper.stringToHex(fetched.optString("da16200_version")));
        }
        send(pAnswerTopic + pCode, AppHelper.stringToHex("+NWOTAFINAL:0x01"));
        return;
      }
      send(pAnswerTopic + pCode, AppHelper.stringToHex("+NWOTADWSTART:0x00"));
      if (command.contains("other_fw"))
      {
        values.put("B1", AppHelper.stringToHex("STM8 Basis " + fetched.optString("stm8_version")));
        send(pAnswerTopic + pCode, AppHelper.stringToHex("+NWOTAINSTALL:0x00"));
      }
    }

    @Override public void connectionLost(final Throwable pCause) { }
    @Override public void deliveryComplete(final IMqttDeliveryToken pToken) { }
  }

  private final Map<String, Thermostat> thermostats = new ConcurrentHashMap<>();
  private final CloudServer             cloud;

  public Thermostats(final CloudServer pCloud)
  {
    cloud = pCloud;
    cloud.online = pMac -> thermostats.containsKey(pMac) && thermostats.get(pMac).isOnline();
  }

  /** A thermostat of the account's user joins the broker. */
  public Thermostat plugIn(final String pMac, final String pMqttUsername)
  {
    final Thermostat thermostat = new Thermostat(cloud, pMac, "01/" + pMqttUsername + "/");
    try
    {
      // the broker another run started ends with that run: then this run starts its own
      Broker.start();
      thermostat.connect("tcp://127.0.0.1:" + Broker.PORT);
    }
    catch (final MqttException pE)
    {
      throw new IllegalStateException(pE);
    }
    final Thermostat old = thermostats.put(pMac, thermostat);
    if (old != null)
    {
      // paired again: it keeps the firmware versions it has
      thermostat.values.put("B1", old.values.get("B1"));
      thermostat.values.put("B2", old.values.get("B2"));
      old.disconnect();
    }
    return thermostat;
  }

  public Thermostat get(final String pMac)
  {
    return thermostats.get(pMac);
  }
}
