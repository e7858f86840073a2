/*
 * Shows and edits one thermostat's settings, using the shared RoomSettingsManager. onAttach fills
 * the tick labels and onCreate registers for MQTT lines; both run before onCreateView builds the
 * seek bars. The seek bars write encoded values into manager.thermostatValues and set changed,
 * which decides whether onPause sends "A5". The switches and their colours start from
 * manager.status, and onMessage parses "A3" lines into it. The offset line shows
 * manager.thermostatValues.hour as degrees, and onDestroy drops the listener if it is still this
 * fragment.
 */
package app.ui;

import app.listener.ClickListener;
import app.account.OffsetDialog;
import app.callback.ConnectionListener;
import com.warkiz.widget.OnSeekChangeListener;
import app.settings.RoomSettingsManager;
import app.util.HexUtils;
import app.util.AppHelper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import org.fenbevio.cometwifidatabase.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings screen for one thermostat. The seek bars write straight into manager.thermostatValues and mark
 * the screen as changed, and the values go out as one "A5" command in onPause. Status lines that
 * reach onMessage update manager.status.
 */
public class ThermostatSettingsFragment extends Fragment implements OffsetDialog.OffsetListener, ConnectionListener {
    public RoomSettingsManager manager;
    public SwitchCompat lockSwitch, dstSwitch, rotateSwitch;
    public IndicatorSeekBar sensitivitySeekBar, durationSeekBar;
    public TextView offsetTextView;
    public String[] sensitivityLabels, durationLabels;
    /**
     * Only the two seek bar handlers set this flag. The switches and the offset dialog leave it
     * untouched.
     */
    public boolean changed = false;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = RoomSettingsManager.getInstance();

        // Registering here lets onMessage receive lines from manager.mqttManager while the
        // fragment stays registered.
        manager.mqttManager.setListener(this);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thermostat_einstellungen, container, false);

        lockSwitch = view.findViewById(R.id.tastensperre_switch);
        dstSwitch = view.findViewById(R.id.dst_switch);
        rotateSwitch = view.findViewById(R.id.anzeige_drehen_switch);

        sensitivitySeekBar = view.findViewById(R.id.fenster_offen_sensibilitaet_seek_bar);
        // There are four labels, one for each of the positions 0 to 3 that the handler below
        // encodes.
        sensitivitySeekBar.customTickTexts(sensitivityLabels);
        sensitivitySeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Maps each position to its stored code: 1 gives 0x0C, 2 gives 0x08 and 3 gives
                // 0x04, while 0 and any other position give 0x80.
                switch (seekBar.getProgress()) {
                    case 0:
                        manager.thermostatValues.windowSensitivity = 0x80;
                        break;
                    case 1:
                        manager.thermostatValues.windowSensitivity = 0x0C;
                        break;
                    case 2:
                        manager.thermostatValues.windowSensitivity = 0x08;
                        break;
                    case 3:
                        manager.thermostatValues.windowSensitivity = 0x04;
                        break;
                    default:
                        manager.thermostatValues.windowSensitivity = 0x80;
                }

                // Only the seek bar handlers set this flag, so onPause sends nothing if the user
                // moved neither of them.
                changed = true;
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        durationSeekBar = view.findViewById(R.id.fenster_offen_dauer_seek_bar);
        durationSeekBar.customTickTexts(durationLabels);
        durationSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Stores the duration in minutes as the position times ten, so position 3 stores
                // 30.
                manager.thermostatValues.windowDuration = 10 * seekBar.getProgress();
                changed = true;
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        offsetTextView = view.findViewById(R.id.offset_einstellen_text_view);
        offsetTextView.setOnClickListener(new ClickListener(12, this));

        // The stored value goes through showOffset, which turns it into degrees.
        showOffset(manager.thermostatValues.hour);
        lockSwitch.setChecked(manager.status.keyLock);
        lockSwitch.setOnCheckedChangeListener(new ModeCheckedListener(0, this));

        dstSwitch.setChecked(manager.status.daylightSaving);
        dstSwitch.setOnCheckedChangeListener(new OptionCheckedListener(this));

        rotateSwitch.setChecked(manager.status.displayRotated);
        rotateSwitch.setOnCheckedChangeListener(new ModeCheckedListener(1, this));

        // The colours follow manager.status, not the state of the switches, so they agree only
        // while both match.
        updateSwitchColors();

        // Map the stored sensitivity value to the seek bar position
        HashMap<Integer, Integer> sensitivityIndexes = new HashMap<>();
        // Both 0 and 128 (0x80) map to position 0, so a stored value of 0 shows the same position
        // as the code the seek bar writes for 0.
        sensitivityIndexes.put(0, 0);
        sensitivityIndexes.put(128, 0);
        sensitivityIndexes.put(12, 1);
        sensitivityIndexes.put(8, 2);
        sensitivityIndexes.put(4, 3);
        sensitivitySeekBar.setProgress(sensitivityIndexes.get(manager.thermostatValues.windowSensitivity));

        // Map the stored duration in minutes to the seek bar position
        HashMap<Integer, Integer> durationIndexes = new HashMap<>();
        // A value of 0 shows at position 1, like 10. The other entries map minutes to minutes
        // divided by ten, which reverses the handler above.
        durationIndexes.put(0, 1);
        durationIndexes.put(10, 1);
        durationIndexes.put(20, 2);
        durationIndexes.put(30, 3);
        durationIndexes.put(40, 4);
        durationIndexes.put(50, 5);
        durationIndexes.put(60, 6);
        durationSeekBar.setProgress(durationIndexes.get(manager.thermostatValues.windowDuration));

        return view;
    }


    @Override
    public final void onPause() {
        super.onPause();

        // Send the settings only when the user has changed them
        if(changed) {
            manager.sendCommand("A5");
        }
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The shared manager keeps no reference to a closed screen.
        if(manager.mqttManager.session.listener == this) {
            manager.mqttManager.setListener(null);
        }
    }


    @Override
    public final void onMessage(String address, String message) {
        // Only lines whose address passes isValidDevicePath and contains "A3" update
        // manager.status. The switches and their colours are not redrawn here.
        if(AppHelper.isValidDevicePath(address) && address.contains("A3")) {
            manager.status.parse(message);
        }
    }


    public final void updateSwitchColors() {

        // Each of the three switches follows the same rule: tuerkies when its status flag is true,
        // and schriftfarbe_comet_wifi when false. The track and the thumb are both tinted with
        // MULTIPLY.
        if(manager.status.keyLock) {
            lockSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);
            lockSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);

        } else {
            lockSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);
            lockSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);

        }

        if(manager.status.displayRotated) {
            rotateSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);
            rotateSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);

        } else {
            rotateSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);
            rotateSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);

        }

        if(manager.status.daylightSaving) {
            dstSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);
            dstSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.tuerkies, null), PorterDuff.Mode.MULTIPLY);

        } else {
            dstSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);
            dstSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.schriftfarbe_comet_wifi, null), PorterDuff.Mode.MULTIPLY);
        }
    }

    public final void showOffset(int hex)
    {
        // Upper-casing makes the hex text match the upper-case keys of the map.
        String offset = HexUtils.padHex(Integer.toHexString(hex)).toUpperCase();

        ArrayList<String> list = new ArrayList<String>();
        HashMap<String, String> map = new HashMap<String, String>();

        // The keys read as signed bytes in half-degree steps, so FA is -6 and shows as -3.0, while
        // 06 is 6 and shows as 3.0.
        map.put("FA", "-3.0");
        map.put("FB", "-2.5");
        map.put("FC", "-2.0");
        map.put("FD", "-1.5");
        map.put("FE", "-1.0");
        map.put("FF", "-0.5");
        map.put("00", "0.0");
        map.put("01", "0.5");
        map.put("02", "1.0");
        map.put("03", "1.5");
        map.put("04", "2.0");
        map.put("05", "2.5");
        map.put("06", "3.0");

        list.add("-3.0");
        list.add("-2.5");
        list.add("-2.0");
        list.add("-1.5");
        list.add("-1.0");
        list.add("-0.5");
        list.add("0.0");
        list.add("0.5");
        list.add("1.0");
        list.add("1.5");
        list.add("2.0");
        list.add("2.5");
        list.add("3.0");

        // Pads a single digit to two characters, so "5" becomes "05" and finds its entry.
        if(offset.length() < 2) {
            offset = "0" + offset;
        }

        // Any text not in the map, such as "07" or a longer string, shows as 0.0 °C.
        if(!map.containsKey(offset))
        {
            offset = "00";
        }

        offsetTextView.setText(map.get(offset) + " °C");

    }


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateView, so these arrays already exist when the seek bars take
        // them as tick texts. There are four sensitivity labels and six duration labels.
        sensitivityLabels = new String[] {
                context.getResources().getString(R.string.aus),
                context.getResources().getString(R.string.fenster_offen_senibilitaet_niedrig),
                context.getResources().getString(R.string.fenster_offen_senibilitaet_mittel),
                context.getResources().getString(R.string.fenster_offen_senibilitaet_hoch)
        };

        durationLabels = new String[] { "10", "20", "30", "40", "50", "60" };
    }
}
