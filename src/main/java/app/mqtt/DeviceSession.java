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

    public String currentHost = "";

    public ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    public void applyConfig(UserAccount acc) {
        if (client == null || !TextUtils.equals(acc.username, currentHost)) {
            if (TextUtils.equals(acc.username, currentHost)) {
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

                currentHost = acc.username;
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
            secClientId = String.valueOf(1000 + new Random().nextInt(9000));

            try {
                SecureStorage.putSecureValue(AppApplication.getAppContext(), "mqttSecuredClient", secClientId);
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }

        String clientId = username + "_" + secClientId;

        client = new BrokerClient(AppApplication.getAppContext(), "ssl://mqtt.broker.example:8883", clientId);

        MqttCallbackHandler callbackHandler = new MqttCallbackHandler();

        client.callbacks.clear();
        client.callbacks.add(callbackHandler);

        if (!client.receiverRegistered) {
            BrokerClient clientRef = client;
            clientRef.registerReceiver(clientRef);
        }

        BrokerClient bridge = client;
        MqttConnectOptions builder = new MqttConnectOptions();
        builder.setCleanSession(false);
        builder.setAutomaticReconnect(true);
        builder.setKeepAliveInterval(30);

        if (!TextUtils.isEmpty(acc.username) && !TextUtils.isEmpty(acc.password)) {
            builder.setUserName(acc.username);
            builder.setPassword(acc.password.toCharArray());
        }

        bridge.connect(builder, AppApplication.getAppContext(), new MqttActionHandler());
    }

    public void disconnect() {
        if (client != null) {
            // release the broadcast receiver and the service binding before closing
            BrokerClient clientRef = client;
            if (clientRef.receiverRegistered) {
                synchronized (clientRef) {
                    LocalBroadcastManager.getInstance(clientRef.context).unregisterReceiver(clientRef);
                    clientRef.receiverRegistered = false;
                }
                if (clientRef.serviceBound) {
                    try {
                        clientRef.context.unbindService(clientRef.serviceConnection);
                        clientRef.serviceBound = false;
                    } catch (IllegalArgumentException e) {
                        // service is not bound any more; ignored
                    }
                }
            }
            client.close();
            client.release();
            client = null;
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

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
        public void messageArrived(String param_topic, MqttMessage param_message) {
            String param_data = new String(param_message.getPayload());
            if (listener == null) {
                boolean searchForV = false;
                if (param_topic.split("/").length == 5 && TextUtils.equals(param_topic.split("/")[3], "V")) {
                    searchForV = true;
                }

                if (searchForV && TextUtils.equals(param_topic.split("/")[4], "A0")) {
                    DeviceInfo foundDevice =
                            new DeviceInfo(param_topic.split("/")[2], param_topic.split("/")[4], AppHelper.stripHashPrefix(new String(param_message.getPayload())));

                    ArrayList<DeviceInfo> devicesCopy = devices;
                    boolean exists = false;
                    int existsId = -1;

                    for (int i = 0; i < devicesCopy.size(); i++) {
                        if (TextUtils.equals(devicesCopy.get(i).deviceId, foundDevice.deviceId)) {
                            exists = true;
                            break;
                        }
                    }

                    if (exists) {
                        for (int i = 0; i < devicesCopy.size(); i++) {
                            if (TextUtils.equals(devicesCopy.get(i).deviceId, foundDevice.deviceId)
                                    && TextUtils.equals(devicesCopy.get(i).channel, foundDevice.channel)) {
                                existsId = i;
                                break;
                            }
                        }

                        if (existsId != -1) {
                            if (HexUtils.isValidChannel(foundDevice.channel)) {
                                DeviceInfo di = devicesCopy.get(existsId);
                                di.value = foundDevice.value;
                            }
                        } else {
                            if (HexUtils.isValidChannel(foundDevice.channel)) {
                                devicesCopy.add(foundDevice);
                            }
                        }
                    } else {
                        if (HexUtils.isValidChannel(foundDevice.channel)) {
                            devicesCopy.add(foundDevice);
                        }
                    }

                    devices = devicesCopy;
                }
            } else {
                listener.onMessage(param_topic, AppHelper.stripHashPrefix(new String(param_message.getPayload())));
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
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
        public void connectComplete(boolean b, String s) {
            MqttManager.getInstance().subscribeAll();
            if (b && callback != null) {
                callback.onConnectionChanged(true);
            }
        }
    }
}
