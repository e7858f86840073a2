/*
 * A simpler MQTT wrapper that logs every event under the "OldBroker" tag and forwards to its
 * listener only four-segment value topics. Its client field starts out null and is public, so
 * isConnected stays false and publish fails until some caller assigns a connected client.
 * Publishing uppercases the payload, and a completed connection reuses MqttManager's subscribeAll
 * for subscriptions.
 */
package app.mqtt;

import android.text.TextUtils;
import android.util.Log;

import app.callback.ConnectionListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

import mqttservice.BrokerClient;

import app.util.AppHelper;

import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

public final class LegacyBrokerClient {
    public BrokerClient client = null;
    public final String clientId;
    public ConnectionListener listener = null;

    public LegacyBrokerClient(NeuesThermostatEinlernenActivity activity) {
        // The nanosecond clock makes each instance's client id distinct, so two instances created
        // in turn don't share a broker session.
        clientId = "paho" + System.nanoTime();
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void publish(String topic, String payload) {
        // Throwing null raises a NullPointerException, so callers must check isConnected before
        // publishing.
        if (!isConnected()) throw null;

        Log.e("OldBroker", "yy " + "publishMessage()"
                + " topic: " + topic
                + " message: " + payload.toUpperCase());

        client.publish(topic, payload.toUpperCase().getBytes());
    }

    public final class LegacyCallback implements MqttCallbackExtended {
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            Log.e("OldBroker", "yy " + "messageArrived()"
                    + " topic: " + topic
                    + " daten: " + new String(message.getPayload()));

            if (listener != null) {
                // Only topics like "p/dev1/V/A0" pass here: four segments with "V" at index 2, one
                // segment fewer than the value topics DeviceSession accepts.
                if (topic.split("/").length == 4
                        && TextUtils.equals(topic.split("/")[2], "V")) {
                    listener.onMessage(topic, AppHelper.stripHashPrefix(new String(message.getPayload())));
                }
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            Log.e("OldBroker", "yy " + "connectionLost()");
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            try {
                Log.e("OldBroker", "yy " + "deliveryComplete() " + token.getMessage().toString());
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Log.e("OldBroker", "yy MyIMqttActionListener connectComplete()");
            MqttManager.getInstance().subscribeAll();
        }
    }

    public final class LegacyActionListener implements IMqttActionListener {
        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            Log.e("OldBroker", "yy MyIMqttActionListener onFailure()" + exception.getMessage());
        }

        @Override
        public void onSuccess(IMqttToken token) {
            Log.e("OldBroker", "yy MyIMqttActionListener onSuccess()");
        }
    }
}
