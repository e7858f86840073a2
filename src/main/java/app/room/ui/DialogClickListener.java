/*
 * Handles clicks from two dialogs, with type choosing how target and payload are read. Type 0
 * records which heating-time row was tapped on the adapter and opens a temperature dialog seeded
 * with that switch time's temperature. Any other type treats target as the thermostat pairing
 * activity and payload as the Wi-Fi choice dialog, where position selects the action. In that
 * branch the dialog is dismissed whatever the position is.
 */
package app.room.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.account.TemperatureDialog;
import app.schedule.SwitchTime;
import app.security.CryptoException;
import app.security.SecureStorage;

import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

/**
 * type decides how target and payload are cast. A mismatch throws ClassCastException.
 */
public final class DialogClickListener implements View.OnClickListener {

    // 0: heating time entry, otherwise: Wi-Fi choice dialog
    public final int type;
    /**
     * Either a HeatingTimeAdapter or a NeuesThermostatEinlernenActivity, depending on type.
     */
    public final Object target;
    public final int position;
    /**
     * The tapped SwitchTime for type 0, the AlertDialog to close otherwise.
     */
    public final Object payload;

    @Override
    public final void onClick(View v) {

        switch (type) {

            case 0:
            {
                final HeatingTimeAdapter adapter = (HeatingTimeAdapter) target;
                final SwitchTime switchTime = (SwitchTime) this.payload;

                // The row index is stored on the adapter before the dialog is shown; the dialog
                // gets the fragment host and the current temperature.
                adapter.selectedPosition = position;
                new TemperatureDialog(adapter.host.requireContext(), adapter.host, switchTime.temperature).show();
                break;
            }

            default:
            {
                final AlertDialog dialog = (AlertDialog) this.payload;

                final NeuesThermostatEinlernenActivity activity = (NeuesThermostatEinlernenActivity) target;

                // 1 keeps the entered network, 2 opens the system Wi-Fi settings
                if (position == 1) {
                    // SSID and password are stored as two separate secure values; if the first
                    // write throws, the second is skipped.
                    try {
                        SecureStorage.putSecureValue(activity, "wlanNameEigenesSsidNetzwerk", activity.wifiCredentials.ssid);
                        SecureStorage.putSecureValue(activity, "wlanPasswortEigenesNetzwerk", activity.wifiCredentials.password);
                    } catch (CryptoException ex) {
                        // A crypto failure is only printed, and onWifiSaved below still runs.
                        ex.printStackTrace();
                    }
                    activity.onWifiSaved();
                } else if (position == 2) {
                    // This action string is the system Wi-Fi settings screen, the same value as
                    // Settings.ACTION_WIFI_SETTINGS.
                    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
                // Reached for every position, including values other than 1 and 2, which only
                // close the dialog.
                dialog.dismiss();
            }
        }
    }

    public DialogClickListener(Object target, int position, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.position = position;
        this.payload = payload;
    }
}
