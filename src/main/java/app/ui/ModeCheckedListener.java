/*
 * Handles a switch toggle for one of three settings chosen by mode. It writes the new value into
 * the shared OperatingSettings, marks it changed, recolors the switches and sends "A3". Modes 0
 * and 1 expect a ThermostatSettingsFragment; any other mode, such as the 2 that
 * TemperatureSettingsFragment passes, expects a TemperatureSettingsFragment, and a fragment of the
 * other type fails the cast.
 */
package app.ui;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import app.settings.OperatingSettings;

public final class ModeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Fragment fragment;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Modes 0 and 1 read the fragment's own switch, not the isChecked argument, so they copy
        // whatever state that switch shows.
        switch (mode) {
            case 0:
                ThermostatSettingsFragment thermostatSettingsFragment = (ThermostatSettingsFragment) fragment;
                OperatingSettings operatingSettings = thermostatSettingsFragment.manager.status;
                operatingSettings.keyLock = thermostatSettingsFragment.lockSwitch.isChecked();
                operatingSettings.markChanged(1);
                thermostatSettingsFragment.updateSwitchColors();
                thermostatSettingsFragment.manager.sendCommand("A3");
                break;
            case 1:
                thermostatSettingsFragment = (ThermostatSettingsFragment) fragment;
                operatingSettings = thermostatSettingsFragment.manager.status;
                operatingSettings.displayRotated = thermostatSettingsFragment.rotateSwitch.isChecked();
                operatingSettings.markChanged(4);
                thermostatSettingsFragment.updateSwitchColors();
                thermostatSettingsFragment.manager.sendCommand("A3");
                break;
            default:
                TemperatureSettingsFragment temperatureSettingsFragment = (TemperatureSettingsFragment) fragment;
                operatingSettings = temperatureSettingsFragment.controller.status;
                // Checked means automatic, so a checked switch stores manual as false.
                operatingSettings.manual = !isChecked;
                operatingSettings.markChanged(3);
                temperatureSettingsFragment.updateSwitchColors();
                // The value is chosen after the assignment above, so it follows the new switch
                // state.
                temperatureSettingsFragment.controller.broadcastValue("A3", temperatureSettingsFragment.controller.status.manual ? "2000000000" : "0020000000");
                temperatureSettingsFragment.controller.updateRoomProfile("A3");
                break;
        }
    }

    public ModeCheckedListener(int mode, Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
