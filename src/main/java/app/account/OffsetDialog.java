/*
 * Lets the user pick a temperature offset on a seek arc and passes the choice to the thermostat
 * settings screen. onCreate builds the view, finds the arc position that matches initialOffset
 * through the OffsetTable, and shows it there. OffsetSeekListener then calls updateOffsetText on
 * every arc move. The save button turns the final arc position into an offset code, shows it on
 * the fragment and hands it to the fragment's RoomSettingsManager.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.settings.RoomSettingsManager;
import app.ui.ThermostatSettingsFragment;
import app.util.AppHelper;
import app.util.HexUtils;

import com.triggertrap.seekarc.SeekArc;

import org.fenbevio.cometwifidatabase.R;

public final class OffsetDialog extends Dialog implements View.OnClickListener {
    /**
     * Typed as OffsetListener, but only the constructor fills it, and always with a
     * ThermostatSettingsFragment, which is why onClick can cast it back.
     */
    public final OffsetListener listener;
    public final int initialOffset;
    public final OffsetTable offsetTable;
    public SeekArc seekArc;
    public TextView offsetText;


    /**
     * Shows the table entry at this arc position followed by " °C"; a position past the end of the
     * table's data list leaves only the unit.
     */
    public final void updateOffsetText(int progress) {
        this.offsetText.setText((progress < this.offsetTable.data.size() ? "".concat(this.offsetTable.data.get(progress)) : "") + " °C");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.speichern_alert_text_view) {
            int progress = this.seekArc.getProgress();
            ThermostatSettingsFragment fragment = (ThermostatSettingsFragment) this.listener;
            // position on the seek arc -> hex code of the offset, "00" outside the table
            String offsetHex = (progress >= 0 && progress < 13) ? AppHelper.OFFSET_CODES[progress] : "00";
            // The code is read as base 16, so a code "0A" gives 10.
            int offset = Integer.parseInt(offsetHex, 16);
            fragment.showOffset(offset);
            RoomSettingsManager settingsManager = fragment.manager;
            // The parsed offset is stored in the hour field of the manager's thermostat values
            // before command "A2" is sent.
            settingsManager.thermostatValues.hour = offset;
            settingsManager.sendCommand("A2");
        } else if (v.getId() != R.id.abbrechen_alert_text_view) {
            return;
        }
        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_offset);
        this.seekArc = findViewById(R.id.offset_seek_arc);
        this.seekArc.setOnSeekArcChangeListener(new OffsetSeekListener(this));
        this.findViewById(R.id.abbrechen_alert_text_view).setOnClickListener(this);
        this.findViewById(R.id.speichern_alert_text_view).setOnClickListener(this);
        this.offsetText = ((TextView) this.findViewById(R.id.offset_text_view));

        //Seekbar für Offset festlegen
        //Defaultwert wird gesetzt, wenn aktueller Wert nicht verfügbar
        OffsetTable table = this.offsetTable;
        String offsetHex = HexUtils.padHex(Integer.toHexString(initialOffset)).toUpperCase();
        {
            // Makes sure the hexMap key has two characters, so "0" becomes "00".
            if (offsetHex.length() < 2) {
                offsetHex = "0" + offsetHex;
            }
            // Arc position used when the offset's text is not found in the table's data list.
            int position = 6;
            // A code missing from hexMap falls back to the text stored under "00".
            String text = "".concat(table.hexMap.get(offsetHex) != null ? table.hexMap.get(offsetHex) : table.hexMap.get("00"));
            // The first data entry with the same text decides the position.
            for (int index = 0; index < table.data.size(); index++) {
                if (TextUtils.equals(text, table.data.get(index))) {
                    position = index;
                    break;
                }
            }
            this.updateOffsetText(position);
            this.seekArc.setProgress(position);
        }
    }

    public OffsetDialog(Context context, ThermostatSettingsFragment listener, int offset) {
        super(context);
        this.listener = listener;
        this.initialOffset = offset;
        this.offsetTable = new OffsetTable();
    }

    public interface OffsetListener {
    }
}
