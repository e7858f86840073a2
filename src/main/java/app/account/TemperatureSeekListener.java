/*
 * Keeps TemperatureDialog's temperature and text in step with the seek arc by turning each
 * reported arc position back into a temperature; touch start and stop do nothing.
 */
package app.account;

import com.triggertrap.seekarc.SeekArc;

public final class TemperatureSeekListener implements SeekArc.OnSeekArcChangeListener {
    public final TemperatureDialog dialog;

    @Override
    public final void onStartTrackingTouch(SeekArc seekArc) {
    }

    public TemperatureSeekListener(TemperatureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onStopTrackingTouch(SeekArc seekArc) {
    }


    @Override
    public final void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        // Arc position 6 gives 21, and position 0 gives 15.
        this.dialog.temperature = progress - 1 + 16; //progress -1, da 0 gesetzt werden kann
        dialog.temperatureText.setText(this.dialog.temperatureFormatter.formatSetpoint(this.dialog.temperature));
    }
}
