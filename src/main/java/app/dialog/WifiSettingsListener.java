/*
 * Click handler for a dialog that offers to open the system Wi-Fi settings. If the dialog's
 * checkbox is ticked, it first stores the current time under "keinPopupIdentifier" in the
 * fragment's preferences. It then starts the Wi-Fi settings screen and closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.callback.SettingsHost;
import app.thermostat.setup.DeviceConnectionFragment;

public final class WifiSettingsListener implements View.OnClickListener {
    public final SettingsHost host;
    public final AppCompatCheckBox checkBox;
    public final AlertDialog dialog;

    /**
     * The constructor takes the concrete DeviceConnectionFragment and stores it as a SettingsHost,
     * and onClick casts it back.
     */
    public WifiSettingsListener(DeviceConnectionFragment deviceConnectionFragment, AppCompatCheckBox appCompatCheckBox, AlertDialog alertDialog) {
        this.host = deviceConnectionFragment;
        this.checkBox = appCompatCheckBox;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        DeviceConnectionFragment fragment = (DeviceConnectionFragment) this.host;
        if (this.checkBox.isChecked()) {
            // apply() writes asynchronously, so the click isn't blocked while the timestamp is
            // saved.
            fragment.deviceHelper.prefs.edit().putLong("keinPopupIdentifier", System.currentTimeMillis()).apply();
        }
        // The settings screen is started through requireActivity() before the dialog is closed.
        fragment.requireActivity().startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        this.dialog.dismiss();
    }
}
