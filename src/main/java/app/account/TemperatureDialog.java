/*
 * Lets the user pick a setpoint temperature on a seek arc and returns it through
 * TemperatureCallback. TemperatureSeekListener rewrites the shared temperature field and the text
 * on each arc move, so save passes on the last arc value. Cancel closes the dialog without calling
 * the callback.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.TemperatureFormatter;

import com.triggertrap.seekarc.SeekArc;

import org.fenbevio.cometwifidatabase.R;

public final class TemperatureDialog extends Dialog implements View.OnClickListener {
    public AppCompatTextView temperatureText;
    public TemperatureCallback listener;
    public final TemperatureFormatter temperatureFormatter;
    public int temperature;
    public SeekArc seekArc;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_box_temperatur);
        this.seekArc = findViewById(R.id.temperatur_einstellung_alert_seek_arc);
        this.seekArc.setOnSeekArcChangeListener(new TemperatureSeekListener(this));
        ((TextView) findViewById(R.id.speichern_alert_text_view)).setOnClickListener(this);
        ((TextView) findViewById(R.id.abbrechen_alert_text_view)).setOnClickListener(this);
        this.temperatureText = findViewById(R.id.haupttemperatur_text_view);
        // The text is set before the 255 replacement below, so it is formatted from the value
        // passed to the constructor.
        this.temperatureText.setText(this.temperatureFormatter.formatSetpoint(this.temperature));

        //nicht eingetragene Werte anzeigen OFF, ON ersetzen
        if (temperature == 255) {
            // After this, 255 places the arc exactly where 32 would, at position 17.
            temperature = 32;
        }

        // The arc position is temperature minus 15, so 21 gives 6 and 16 gives 1;
        // TemperatureSeekListener applies the inverse.
        this.seekArc.setProgress(this.temperature + 1 - 16); //temperature + 1, da 0 gesetzt werden kann, aber dann nicht angezeigt wird
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.speichern_alert_text_view) {
            // Passes the value last written by onCreate or by the seek listener.
            this.listener.onTemperatureSelected(this.temperature);
        } else if (v.getId() != R.id.abbrechen_alert_text_view) {
            return;
        }
        dismiss();
    }

    public TemperatureDialog(Context context, TemperatureCallback listener, int temperature) {
        super(context);
        this.listener = listener;
        this.temperature = temperature;
        this.temperatureFormatter = new TemperatureFormatter(context);
    }

    public interface TemperatureCallback {
        void onTemperatureSelected(int temperature);
    }
}
