/*
 * Runnable posted with a delay that reads the fragment's shared AppState when it runs, so
 * credentials changed before then are the ones used.
 */
package app.thermostat.setup;

import app.account.ThermostatClient;

import android.text.TextUtils;

import app.settings.AppState;

/**
 * Posted with a delay by PairingFragment; mode 0 connects with the stored Wi-Fi credentials, any
 * other mode calls sendLoginPairing.
 */
public final class PairingRunnable implements Runnable {
    public final int mode;
    public final PairingFragment fragment;

    public PairingRunnable(PairingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ThermostatClient pairingClient = fragment.pairingClient;
                AppState deviceData = fragment.deviceData;

                String ssid = deviceData.ssidName;
                String password = deviceData.wifiPassword;
                // If either the SSID or the password is empty, mode 0 does nothing and no pairing
                // starts.
                if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password)) {
                    // WifiPairingTask is an inner class of ThermostatClient, so it is created
                    // through the client instance.
                    ThermostatClient.WifiPairingTask connectTask = pairingClient.new WifiPairingTask();
                    // The task receives the credentials as a two-element array in the order SSID,
                    // then password.
                    String credentials[] = { ssid, password };

                    connectTask.execute(credentials);
                }
                return;
            }
            default:
                // Unlike mode 0, there is no emptiness check here; the values are passed as they
                // are, with two empty strings for the last arguments.
                ThermostatClient client = this.fragment.pairingClient;
                AppState deviceData = this.fragment.deviceData;
                String ssid = deviceData.ssidName;
                String password = deviceData.wifiPassword;
                client.sendLoginPairing(ssid, password, "", "");
                return;
        }
    }
}
