/*
 * Copies dstSwitch into daylightSaving on the shared OperatingSettings, marks it changed, recolors
 * the switches and sends "A3" through the manager.
 */
package app.ui;

import android.widget.CompoundButton;

import app.settings.OperatingSettings;

public final class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ThermostatSettingsFragment fragment;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        OperatingSettings operatingSettings = fragment.manager.status;
        // The value comes from dstSwitch, not from the isChecked argument.
        operatingSettings.daylightSaving = fragment.dstSwitch.isChecked();
        operatingSettings.markChanged(2);
        fragment.updateSwitchColors();
        fragment.manager.sendCommand("A3");
    }

    public OptionCheckedListener(ThermostatSettingsFragment thermostatSettingsFragment) {
        this.fragment = thermostatSettingsFragment;
    }
}
