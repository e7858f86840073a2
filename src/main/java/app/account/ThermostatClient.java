/*
 * sendLoginPairing starts a LoginPairingTask, which opens a TCP socket on a background thread and
 * schedules a LoginPairingSendTask to run one second later with the task and the message.
 * onPostExecute then tells the PairingResultListener, through the shared connectionFailed flag,
 * whether the socket opened. WifiPairingTask follows the same path on another port with an
 * uppercased message. SocketWriter is a thread that writes a message to a socket's output stream.
 */
package app.account;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.callback.PairingResultListener;
import app.context.WifiConnectionInfo;
import app.util.AppHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;

/**
 * Talks to the thermostat over the joined Wi-Fi. It sends a hashed request to the DHCP server
 * address over TCP and reports the outcome to its PairingResultListener.
 */
public final class ThermostatClient {
    /**
     * Written by either task on its background thread and read in onPostExecute on the main
     * thread; each successful socket open resets it to false.
     */
    public boolean connectionFailed = false;
    public final WifiConnectionInfo wifiInfo;
    public final PairingResultListener listener;

    /**
     * Returns the BSSID as 12 uppercase hex digits with its last byte lowered by 1. It returns ""
     * when there is no BSSID, when the BSSID does not split into six parts, or when the result is
     * not 12 characters.
     */
    public final String getDeviceMac() {
        if (this.wifiInfo.wifiManager.getConnectionInfo().getBSSID() == null) return "";
        String[] macAddress = this.wifiInfo.wifiManager.getConnectionInfo().getBSSID().split(":");
        if (macAddress.length == 6) {
            int i = macAddress.length - 1;
            // Die letzte Stelle der BSSID wird um 1 vermindert.
            String lastByte = Integer.toHexString((Integer.parseInt(macAddress[macAddress.length - 1], 16) - 1) & 0xFF);
            macAddress[i] = lastByte.length() == 1 ? "0".concat(lastByte) : lastByte;
            StringBuilder sb = new StringBuilder();
            for (String str : macAddress) sb.append(str);
            String mac = sb.toString().toUpperCase();
            // Any part that is not two characters long changes the total length, for example to
            // 11, and leads to "".
            if (mac.length() == 12) {
                return mac;
            }
        }
        return "";
    }

    public final String getGatewayAddress() {
        // DhcpInfo holds the IPv4 address with its first octet in the lowest byte, so the shifts
        // print the bytes from low to high; 0x01020304 gives 4.3.2.1.
        int gatewayIP = this.wifiInfo.wifiManager.getDhcpInfo().serverAddress;
        return (gatewayIP & 255) + "." + ((gatewayIP >> 8) & 255) + "." + ((gatewayIP >> 16) & 255) + "." + ((gatewayIP >> 24) & 255);
    }

    public ThermostatClient(WifiConnectionInfo wifiInfo, PairingResultListener listener) {
        this.wifiInfo = wifiInfo;
        this.listener = listener;
    }

    /**
     * Does nothing, and tells the listener nothing, when any argument is null or empty; the task
     * reads the four values in this order.
     */
    public final void sendLoginPairing(String ssid, String password, String mqttUser, String mqttPassword) {
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(mqttUser) && !TextUtils.isEmpty(mqttPassword)) {
            LoginPairingTask pairingTask = new LoginPairingTask();
            pairingTask.execute(ssid, password, mqttUser, mqttPassword);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class WifiPairingTask extends AsyncTask<String, Void, String> {
        public Socket socket;

        @Override
        public final String doInBackground(String... strings) {
            try {
                InetAddress remoteAddr = InetAddress.getByName(ThermostatClient.this.getGatewayAddress());
                InetAddress localAddr = InetAddress.getByName(ThermostatClient.this.wifiInfo.getLocalIpAddress());
                String message = AppHelper.buildWifiPairingMessage(strings[0], strings[1]).toUpperCase();
                // Both ends use port 1234. With a fixed local port, only one WifiPairingTask socket can
                // be open at a time.
                this.socket = new Socket(remoteAddr, 1234, localAddr, 1234);
                ThermostatClient.this.connectionFailed = false;
                // The socket stays in this field for WifiPairingSendTask, which runs once on a new
                // Timer thread after 1000 ms; doInBackground returns without waiting for it.
                new Timer().schedule(new WifiPairingSendTask(this, message), 1000L);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Verbindungsaufbau", "yy doInBackground() socket  Exception: " + e.getMessage());
                // Any failure, such as an unresolvable address or a port already bound, sets the
                // flag so that onPostExecute calls showUnsupportedDevice.
                ThermostatClient.this.connectionFailed = true;
            }
            return null;
        }

        /**
         * Runs on the main thread and reports only whether the socket opened, not whether the
         * delayed message was delivered; with a null listener nothing is reported.
         */
        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (ThermostatClient.this.listener != null) {
                if (!ThermostatClient.this.connectionFailed) {
                    ThermostatClient.this.listener.onConnectionEstablished();
                } else {
                    ThermostatClient.this.listener.showUnsupportedDevice();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class LoginPairingTask extends AsyncTask<String, Void, String> {
        public Socket socket;

        @Override
        public final String doInBackground(String... strings) {
            try {
                InetAddress remoteAddr = InetAddress.getByName(ThermostatClient.this.getGatewayAddress());
                InetAddress localAddr = InetAddress.getByName(ThermostatClient.this.wifiInfo.getLocalIpAddress());
                // Unlike the Wi-Fi pairing message, this one is sent without uppercasing.
                String message = AppHelper.buildLoginPairingMessage(strings[0], strings[1], strings[2], strings[3]);
                // Both ends use port 1233. With a fixed local port, only one LoginPairingTask
                // socket can be open at a time.
                this.socket = new Socket(remoteAddr, 1233, localAddr, 1233);
                ThermostatClient.this.connectionFailed = false;
                new Timer().schedule(new LoginPairingSendTask(this, message), 1000L);
            } catch (Exception e) {
                e.printStackTrace();
                ThermostatClient.this.connectionFailed = true;
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            // Reports the same way as WifiPairingTask.onPostExecute.
            super.onPostExecute(result);
            if (ThermostatClient.this.listener != null) {
                if (!ThermostatClient.this.connectionFailed) {
                    ThermostatClient.this.listener.onConnectionEstablished();
                } else {
                    ThermostatClient.this.listener.showUnsupportedDevice();
                }
            }
        }
    }

    public static final class SocketWriter extends Thread {
        public DataOutputStream output;
        public String message;

        /**
         * Only opens the stream and keeps the message; nothing is written until the thread runs.
         */
        public SocketWriter(Socket socket, final String message) {
            try {
                this.output = new DataOutputStream(socket.getOutputStream());
                this.message = message;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void run() {
            try {
                super.run();
                // getBytes uses the platform's default charset.
                this.output.write(this.message.getBytes());
                this.output.flush();
                // Closing this stream also closes the socket it came from, so a socket can take
                // only one SocketWriter.
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    this.output.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }
}
