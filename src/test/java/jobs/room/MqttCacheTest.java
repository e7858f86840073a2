/*
 * Feeds MQTT messages straight into DeviceSession's callback handler, without a broker, to check
 * how the session caches reported A0 values per device. Messages that arrive while no listener is
 * set update session.devices. Once a listener is set, the payload goes to it instead and the cache
 * stays as it was.
 */
package jobs.room;

import static org.junit.Assert.assertEquals;

import app.callback.ConnectionListener;
import app.mqtt.DeviceSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MQTT cache the room jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MqttCacheTest
{
  @Test
  public void reportedTargetIsKeptPerThermostatOnlyWhileNoScreenListens() throws Exception
  {
    final DeviceSession session = new DeviceSession();
    final DeviceSession.MqttCallbackHandler handler = session.new MqttCallbackHandler();
    // The cache drops the leading # of each payload. A second A0 from the same MAC replaces that
    // device's value rather than adding an entry, and the A1 message adds none, so two devices
    // remain in arrival order.
    handler.messageArrived("01/a1b2c3000099/AABBCCDDEE01/V/A0", new MqttMessage("#28".getBytes()));
    handler.messageArrived("01/a1b2c3000099/AABBCCDDEE01/V/A0", new MqttMessage("#2A".getBytes()));
    handler.messageArrived("01/a1b2c3000099/AABBCCDDEE02/V/A0", new MqttMessage("#24".getBytes()));
    handler.messageArrived("01/a1b2c3000099/AABBCCDDEE01/V/A1", new MqttMessage("#2C".getBytes()));
    assertEquals(2, session.devices.size());
    assertEquals("2A", session.devices.get(0).value);
    assertEquals("24", session.devices.get(1).value);

    final List<String> heard = new ArrayList<>();
    session.listener = (ConnectionListener) (pTopic, pPayload) -> heard.add(pPayload);
    handler.messageArrived("01/a1b2c3000099/AABBCCDDEE01/V/A0", new MqttMessage("#30".getBytes()));
    // With a listener set, the stripped payload 30 reaches it and device 0 still holds 2A.
    assertEquals(Arrays.asList("30"), heard);
    assertEquals("2A", session.devices.get(0).value);
  }
}
