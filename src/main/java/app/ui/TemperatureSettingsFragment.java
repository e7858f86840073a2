package app.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.triggertrap.seekarc.SeekArc;

import org.fenbevio.cometwifidatabase.R;

import app.callback.ConnectionListener;
import app.settings.RoomSettingsManager;
import app.util.AppHelper;
import app.util.TemperatureFormatter;

import java.util.List;

/**
 * Shows and edits the set value in controller.thermostatValues.setTemperature, the measured value in
 * controller.thermostatValues.measuredTemperature, and the auto/manual switch.
 */
public class TemperatureSettingsFragment extends Fragment implements ConnectionListener {
    public RoomSettingsManager controller;
    public TemperatureFormatter temperatureFormatter;
    public TextView mainTemperatureText;
    public TextView currentTemperatureText;
    public SeekArc seekArc;
    public SwitchCompat autoManuSwitch;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        temperatureFormatter = new TemperatureFormatter(requireActivity());
        controller = RoomSettingsManager.getInstance();
        // The fragment registers for onMessage updates as soon as it is created.
        controller.mqttManager.setListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle savedInstanceState) {
        final View rootView =
                layoutInflater
                        .inflate(R.layout.fragment_temperatur_einstellungen, viewGroup, false);

        // Getting the temperature text views and set them accordingly
        mainTemperatureText = rootView.findViewById(R.id.haupttemperatur_text_view);
        currentTemperatureText = rootView.findViewById(R.id.ist_temperatur_anzeige_text_view);

        // Getting the SeekArc and set it accordingly
        seekArc = rootView.findViewById(R.id.temperatur_einstellung_seek_arc);

        // Getting the switch and set it accordingly
        autoManuSwitch = rootView.findViewById(R.id.auto_manu_switch);

        // Initial values are applied before the listeners are attached, so these calls do not
        // reach them.
        mainTemperatureText.setText(temperatureFormatter.formatSetpoint(controller.thermostatValues.setTemperature));
        // Arc progress is setTemperature + 1 - 16; for example, a setTemperature of 20 gives progress 5.
        seekArc.setProgress((controller.thermostatValues.setTemperature + 1) - 16);
        autoManuSwitch.setChecked(!controller.status.manual);
        updateSwitchColors();

        // Set the listener for the SeekArc to react on interaction
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // This callback sends A0 and records it in the room profile, but only when
                // controller is set.
                if(controller != null) {
                    controller.sendCommand("A0");
                    controller.updateRoomProfile("A0");
                }
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // This is the inverse of the progress mapping: progress 5 gives 20, progress 0
                // stores 15 and progress 42 stores 57.
                int temperature = (progress - 1) + 16;
                // While setTemperature is 80, moving the arc changes neither the stored value nor the
                // text.
                if (controller.thermostatValues.setTemperature != 80) {
                    // both ends of the arc map to special values
                    if (progress == 0) {
                        controller.thermostatValues.setTemperature = 15;
                    } else if (progress == 42) {
                        controller.thermostatValues.setTemperature = 57;
                    } else {
                        controller.thermostatValues.setTemperature = temperature;
                    }
                    mainTemperatureText.setText(temperatureFormatter.formatSetpoint(controller.thermostatValues.setTemperature));
                }
            }
        });


        // Set the listener for the manual/auto switch to react on interaction
        autoManuSwitch.setOnCheckedChangeListener(new ModeCheckedListener(2, this));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.syncDevices();
        mainTemperatureText.setText(temperatureFormatter.formatSetpoint(controller.thermostatValues.setTemperature));
        seekArc.setProgress((controller.thermostatValues.setTemperature + 1) - 16);
        // The measured value is shown only when profiles exist and measuredTemperature is not 255; otherwise the
        // unknown-parameter text is shown.
        if(controller.thermostats.size() > 0){
            if(controller.thermostatValues.measuredTemperature != 255){
                currentTemperatureText.setText(temperatureFormatter.format(controller.thermostatValues.measuredTemperature));
            }else{
                // getContext() returns null once the fragment is detached, and the resulting
                // exception is caught and printed.
                try {
                    currentTemperatureText.setText(getContext().getResources().getString(R.string.unbekannter_parameter));
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
            }
        }else{
            try {
                currentTemperatureText.setText(getContext().getResources().getString(R.string.unbekannter_parameter));
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared manager keeps no reference to a closed screen.
        if (controller.mqttManager.session.listener == this) {
            controller.mqttManager.setListener(null);
        }
    }

    @Override
    public void onMessage(String path, String val) {
        // Only A0, A1 and A3 paths are handled; any other path is ignored.
        if (AppHelper.isValidDevicePath(path) && AppHelper.matchesCommand(path, "A0")) {
            List<String> rooms = controller.getDeviceIds();
            // The room name is the third "/" segment of the path. Updates for rooms not returned
            // by getDeviceIds are dropped.
            String room = path.split("/")[2];
            if (rooms.contains(room)) {
                // The value is read as hex after the prefix is stripped, so "28" becomes 40.
                // Non-hex text throws NumberFormatException.
                controller.thermostatValues.setTemperature = Integer.parseInt(AppHelper.stripHashPrefix(val), 16);
                mainTemperatureText.setText(temperatureFormatter.formatSetpoint(controller.thermostatValues.setTemperature));
                seekArc.setProgress((controller.thermostatValues.setTemperature + 1) - 16);
                controller.updateRoomProfile("A0");
            }
        } else if (AppHelper.isValidDevicePath(path) && AppHelper.matchesCommand(path, "A1")) {
            List<String> rooms = controller.getDeviceIds();
            String room = path.split("/")[2];
            if (rooms.contains(room)) {
                controller.thermostatValues.measuredTemperature = Integer.parseInt(AppHelper.stripHashPrefix(val), 16);
                currentTemperatureText.setText(temperatureFormatter.format(controller.thermostatValues.measuredTemperature));
            }
        } else if (AppHelper.isValidDevicePath(path) && AppHelper.matchesCommand(path, "A3")) {
            // A3 updates are applied without the room check used for A0 and A1.
            controller.status.parse(val);
            controller.updateRoomProfile("A3");
            // Checked means automatic. If this call changes the state, the attached
            // ModeCheckedListener fires and broadcasts A3 again.
            autoManuSwitch.setChecked(!controller.status.manual);
            updateSwitchColors();
        }
    }

    /**
     * Tints track and thumb with the tuerkies colour when checked and with the text colour
     * otherwise. It must be called after every state change.
     */
    public void updateSwitchColors() {
        if (autoManuSwitch.isChecked()) {
            autoManuSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);
            autoManuSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);
        } else {
            autoManuSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);
            autoManuSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);
        }
    }
}
