/*
 * Process-wide singleton that owns the single DeviceSession and routes listener, UI callback,
 * configuration and publish calls to it, each under this instance's lock. Publishing and
 * subscribing build topics from AppHelper.buildTopicPrefix, and subscribeAll is called back by the
 * session's handlers after every completed connection.
 */
package app.mqtt;

import android.annotation.SuppressLint;

import app.callback.ConnectionListener;
import app.callback.ConnectionStateListener;

import app.model.UserAccount;

import app.util.AppHelper;

@SuppressLint("StaticFieldLeak")
public final class MqttManager {
    public static MqttManager instance;

    /**
     * Created lazily on first use; the class lock around the second null check keeps concurrent
     * first callers from creating two instances.
     */
    public static MqttManager getInstance() {
        if (instance == null) {
            synchronized (MqttManager.class) {
                if (instance == null) {
                    instance = new MqttManager();
                }
            }
        }
        return instance;
    }

    public final DeviceSession session = new DeviceSession();

    public synchronized void setListener(ConnectionListener listener) {
        session.listener = listener;
    }

    public synchronized void setUiCallback(ConnectionStateListener callback) {
        session.callback = callback;
    }

    public synchronized void applyConfig(UserAccount acc) {
        session.applyConfig(acc);
    }

    public synchronized boolean isConnected() {
        return session.isConnected();
    }

    public synchronized void publish(String dataPoint, String deviceId, String value) {
        // With deviceId "d1" and dataPoint "A0", the topic is the prefix followed by "d1/S/A0".
        StringBuilder sb = new StringBuilder().append(AppHelper.buildTopicPrefix());
        sb.append(deviceId);
        sb.append("/S/");
        sb.append(dataPoint);
        String topic = sb.toString();

        // The value gets its hash prefix and is then uppercased as a whole before sending.
        String payload = AppHelper.withHashPrefix(value);
        if (session.isConnected()) {
            session.client.publish(topic, payload.toUpperCase().getBytes());
        } else {
            session.callback.onConnectionChanged(false);
        }
    }

    public synchronized void subscribeAll() {
        StringBuilder sb = new StringBuilder().append(AppHelper.buildTopicPrefix());
        // "#" is the MQTT multi-level wildcard, so one subscription covers every topic below the
        // prefix.
        sb.append("#");
        String topic = sb.toString();
        // Nothing is subscribed while disconnected; the subscription happens when connectComplete
        // calls here.
        if (session.client != null && session.isConnected()) {
            session.client.subscribe(topic);
        }
    }
}
