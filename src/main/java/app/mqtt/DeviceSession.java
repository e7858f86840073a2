/*
 * Keeps one MQTT broker connection per account username and caches the latest values that devices
 * report on "A0" value topics. applyConfig decides whether to keep, replace or refuse the
 * connection based on the username and HexUtils.isValidName, and connect builds a BrokerClient
 * whose client id carries a stored random suffix. The nested handlers report connection results to
 * callback and route incoming messages either to listener or, when no listener is set, into the
 * devices list. MqttManager holds the only instance, sets listener and callback, and wraps calls
 * in its own lock; connectComplete calls back into it to subscribe.
 */
package app.mqtt;

import android.text.TextUtils;

import app.callback.ConnectionListener;
import app.callback.ConnectionStateListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

import mqttservice.BrokerClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.security.CryptoException;
import app.security.SecureStorage;
import app.util.AppHelper;

import app.model.UserAccount;

import app.util.HexUtils;

import org.fenbevio.wifiSmartLiving.AppApplication;

import java.util.ArrayList;
import java.util.Random;

public final class DeviceSession {
    public BrokerClient client = null;

    public ConnectionListener listener = null;

    public ConnectionStateListener callback = null;

    public String currentUsername = "";

    public ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    public void applyConfig(UserAccount acc) {
        // Work is done only when no client exists yet or the account changed; an existing client
        // with the same username is kept and no callback fires.
        if (client == null || !TextUtils.equals(acc.username, currentUsername)) {
            if (TextUtils.equals(acc.username, currentUsername)) {
                if (isConnected()) {
                    if (callback != null) {
                        callback.onConnectionChanged(isConnected());
                    }
                } else if (HexUtils.isValidName(acc.username)) {
                    connect(acc);
                } else if (callback != null) {
                    callback.onConnectionUnavailable();
                }
            } else if (HexUtils.isValidName(acc.username)) {
                if (client != null) {
                    disconnect();
                }

                currentUsername = acc.username;
                connect(acc);
            } else if (callback != null) {
                callback.onConnectionUnavailable();
            }
        }
    }

    public void connect(UserAccount acc) {
        String username = acc.username;
        String secClientId = SecureStorage.getSecureValue(AppApplication.getAppContext(), "mqttSecuredClient");

        if (TextUtils.isEmpty(secClientId)) {
            // nextInt(9000) gives 0..8999, so the suffix is always a four-digit number from 1000
            // to 9999; a draw of 234 gives "1234".
            secClientId = String.valueOf(1000 + new Random().nextInt(9000));

            try {
                // The suffix is stored so that later connections reuse the same client id, which
                // with a persistent session lets the broker match the returning client; if the
                // write fails, the next connect draws a new suffix.
                SecureStorage.putSecureValue(AppApplication.getAppContext(), "mqttSecuredClient", secClientId);
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }

        // For example, username "u1" with suffix "1234" gives the client id "u1_1234".
        String clientId = username + "_" + secClientId;

        client = new BrokerClient(AppApplication.getAppContext(), "ssl://mqtt.broker.example:8883", clientId);

        MqttCallbackHandler callbackHandler = new MqttCallbackHandler();

        // Clearing first leaves this handler as the only callback, even if the client already held
        // others.
        client.callbacks.clear();
        client.callbacks.add(callbackHandler);

        if (!client.receiverRegistered) {
            client.registerReceiver(client);
        }

        MqttConnectOptions options = new MqttConnectOptions();
        // A persistent session keeps subscriptions and queued messages across reconnects, and
        // automatic reconnect is what leads to connectComplete being called with reconnect set to
        // true.
        options.setCleanSession(false);
        options.setAutomaticReconnect(true);
        options.setKeepAliveInterval(30);

        // Credentials are sent only when both username and password are non-empty; otherwise the
        // connection is attempted without them.
        if (!TextUtils.isEmpty(acc.username) && !TextUtils.isEmpty(acc.password)) {
            options.setUserName(acc.username);
            options.setPassword(acc.password.toCharArray());
        }

        // The call returns at once; success or failure of this first attempt arrives later in
        // MqttActionHandler.
        client.connect(options, AppApplication.getAppContext(), new MqttActionHandler());
    }

    public void disconnect() {
        if (client != null) {
            // release the broadcast receiver and the service binding before closing
            if (client.receiverRegistered) {
                synchronized (client) {
                    LocalBroadcastManager.getInstance(client.context).unregisterReceiver(client);
                    client.receiverRegistered = false;
                }
                // Unbinding is attempted only inside the branch where the receiver was still
                // registered.
                if (client.serviceBound) {
                    try {
                        client.context.unbindService(client.serviceConnection);
                        client.serviceBound = false;
                    } catch (IllegalArgumentException e) {
                        // service is not bound any more; ignored
                    }
                }
            }
            client.close();
            client.release();
            // Clearing the field makes isConnected false and makes the next applyConfig create a
            // fresh client.
            client = null;
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Reports only the outcome of the connect call in connect; later reconnects are reported
     * through MqttCallbackHandler instead.
     */
    public final class MqttActionHandler implements IMqttActionListener {
        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            exception.getMessage();
            if (callback != null) {
                callback.onConnectionChanged(false);
            }
        }

        @Override
        public void onSuccess(IMqttToken token) {
            if (callback != null) {
                callback.onConnectionChanged(true);
            }
        }
    }

    public final class MqttCallbackHandler implements MqttCallbackExtended {
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            if (listener == null) {
                boolean isValueTopic = false;
                if (topic.split("/").length == 5 && TextUtils.equals(topic.split("/")[3], "V")) {
                    isValueTopic = true;
                }

                if (isValueTopic && TextUtils.equals(topic.split("/")[4], "A0")) {
                    DeviceInfo foundDevice =
                            new DeviceInfo(topic.split("/")[2], topic.split("/")[4], AppHelper.stripHashPrefix(new String(message.getPayload())));

                    boolean exists = false;
                    int existsId = -1;

                    // The first pass only asks whether the device id is known; the second pass
                    // looks for the same device and channel, and a miss there appends a new entry.
                    for (int i = 0; i < devices.size(); i++) {
                        if (TextUtils.equals(devices.get(i).deviceId, foundDevice.deviceId)) {
                            exists = true;
                            break;
                        }
                    }

                    if (exists) {
                        for (int i = 0; i < devices.size(); i++) {
                            if (TextUtils.equals(devices.get(i).deviceId, foundDevice.deviceId)
                                    && TextUtils.equals(devices.get(i).channel, foundDevice.channel)) {
                                existsId = i;
                                break;
                            }
                        }

                        if (existsId != -1) {
                            // Both updates and additions require a valid channel, so messages
                            // failing HexUtils.isValidChannel are dropped silently.
                            if (HexUtils.isValidChannel(foundDevice.channel)) {
                                devices.get(existsId).value = foundDevice.value;
                            }
                        } else {
                            if (HexUtils.isValidChannel(foundDevice.channel)) {
                                devices.add(foundDevice);
                            }
                        }
                    } else {
                        if (HexUtils.isValidChannel(foundDevice.channel)) {
                            devices.add(foundDevice);
                        }
                    }
                }
            } else {
                listener.onMessage(topic, AppHelper.stripHashPrefix(new String(message.getPayload())));
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Automatic reconnect follows a loss, and a successful reconnect is reported back
            // through connectComplete.
            if (callback != null) callback.onConnectionChanged(false);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            try {
                token.getMessage().toString();
            } catch (MqttException brokerException) {
                brokerException.printStackTrace();
            }
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // The subscription is renewed on every connect, first or repeated; true is reported
            // only on reconnect because the first success already went through
            // MqttActionHandler.onSuccess.
            MqttManager.getInstance().subscribeAll();
            if (reconnect && callback != null) {
                callback.onConnectionChanged(true);
            }
        }
    }
}
