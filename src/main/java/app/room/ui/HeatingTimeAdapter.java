/*
 * Shows a fixed number of heating-time rows for a SwitchTimesFragment, filling each from the
 * heatingTimes list. Binding formats a set slot's start time as HH:MM with its temperature, or
 * shows placeholders for an unset slot. It also attaches the listeners: the temperature opens a
 * DialogClickListener, the start time opens the time picker through SettingsClickListener, and the
 * remove icon starts the delete flow in ActionClickListener. The start-time and remove listeners
 * write selectedPosition, so later callbacks know which row was meant.
 */
package app.room.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.SwitchTimesFragment;
import app.util.TemperatureFormatter;

import org.fenbevio.cometwifidatabase.R;

/** Adapter für die Heizzeiten. */
public final class HeatingTimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final SwitchTimesFragment host;

    /**
     * Row of the last remove or start-time click; -1 until a click sets it.
     */
    public int selectedPosition = -1;

    /**
     * getItemCount returns this rather than the list size, so rows past the end of heatingTimes
     * are created but left unfilled by onBindViewHolder.
     */
    public int itemCount = 4;

    public final app.account.PickerLauncher pickerLauncher;

    /**
     * Not set by the constructor; it must be assigned before the first bind, because
     * onBindViewHolder reads its size.
     */
    public ArrayList<app.schedule.SwitchTime> heatingTimes;

    public final TemperatureFormatter temperatureFormatter;

    public static final class HeatingTimeViewHolder extends RecyclerView.ViewHolder {

        public final Context context;

        public final AppCompatTextView startTimeView;

        public final AppCompatTextView temperatureView;

        public final AppCompatImageView removeButton;

        public HeatingTimeViewHolder(final Context context, final View view) {
            super(view);

            this.context = context;
            this.startTimeView = view.findViewById(R.id.heizzeit_text_view);
            this.temperatureView = view.findViewById(R.id.temperatur_text_view);
            this.removeButton = view.findViewById(R.id.entferne_heizzeit_image_view);
        }

        /**
         * Toggles the temperature view between the active and inactive background and text colour;
         * the temperature-change icon on the right is set in both states.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        public final void setActive(final boolean active) {

            if (active) {
                this.temperatureView.setBackgroundDrawable(this.context.getDrawable(R.drawable.abgerundete_ecken_weiss));
                this.temperatureView.setTextColor(this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null));
            }
            else {
                this.temperatureView.setBackgroundDrawable(this.context.getDrawable(R.drawable.abgerundete_ecken_button_inaktiv));
                this.temperatureView.setTextColor(this.context.getResources().getColor(R.color.hintergrund_hell_comet_wifi, null));
            }

            this.temperatureView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context.getDrawable(R.drawable.wechsel_temperatur), null);
        }
    }

    public HeatingTimeAdapter(final SwitchTimesFragment host) {
        super();

        this.host = host;
        this.pickerLauncher = new app.account.PickerLauncher(host, host.getChildFragmentManager(), host.getContext());
        this.temperatureFormatter = new TemperatureFormatter(host.getContext());
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final HeatingTimeAdapter.HeatingTimeViewHolder viewHolder = (HeatingTimeAdapter.HeatingTimeViewHolder) holder;

        // Rows whose index is past the list, possible when itemCount exceeds the list size, are
        // skipped and keep whatever the layout or an earlier bind of a recycled holder left.
        if (viewHolder.getBindingAdapterPosition() < this.heatingTimes.size() && this.heatingTimes.size() > 0) {

            final app.schedule.SwitchTime heatingTime = this.heatingTimes.get(viewHolder.getBindingAdapterPosition());

            // 255 = keine Heizzeit gesetzt
            if (heatingTime.startTime != 255) {

                viewHolder.setActive(true);

                // Startzeit ist in 10-Minuten-Schritten gespeichert
                final int startTimeMinutes = heatingTime.startTime * 10;

                // Example: startTime 51 gives 510 minutes, so 8 hours and 30 minutes, shown as
                // "08:30"; startTime 60 gives 600 minutes and "10:00".
                final int startTimeHours = (startTimeMinutes - (startTimeMinutes % 60)) / 60;
                final int startTimeRemainingMinutes = startTimeMinutes % 60;

                // Hours below 10 get a leading zero; minutes are always a multiple of ten, so they
                // need padding only when they are zero.
                if (startTimeHours < 10) {
                    viewHolder.startTimeView.setText(startTimeRemainingMinutes == 0 ? ("0" + startTimeHours + ":" + "0" + startTimeRemainingMinutes) : ("0" + startTimeHours + ":" + startTimeRemainingMinutes));
                }
                else {
                    viewHolder.startTimeView.setText(startTimeRemainingMinutes == 0 ? (startTimeHours + ":" + "0" + startTimeRemainingMinutes) : (startTimeHours + ":" + startTimeRemainingMinutes));
                }

                // Temperatur
                if (heatingTime.temperature != 255) {
                    // 255 in the temperature also means unset and shows the placeholder instead of
                    // the formatted setpoint.
                    viewHolder.temperatureView.setText(this.temperatureFormatter.formatSetpoint(heatingTime.temperature));
                }
                else {
                    viewHolder.temperatureView.setText(this.host.requireContext().getResources().getString(R.string.platzhalter_hp_temperatur));
                }

                viewHolder.temperatureView.setOnClickListener(new DialogClickListener(this, position, heatingTime, 0));
            }
            else {

                viewHolder.startTimeView.setText(this.host.requireContext().getResources().getString(R.string.platzhalter_urlaub_uhrzeit));
                viewHolder.temperatureView.setText(this.host.requireContext().getResources().getString(R.string.platzhalter_hp_temperatur));
                // Cleared because holders are recycled; otherwise a listener from a previously
                // bound set slot would stay on an unset one.
                viewHolder.temperatureView.setOnClickListener(null);

                viewHolder.setActive(false);
            }

            // Attached for set and unset rows alike, so tapping an unset slot's time still opens
            // the picker and its remove icon deletes it without a dialog.
            viewHolder.removeButton.setOnClickListener(new ActionClickListener(0, this, viewHolder));
            viewHolder.startTimeView.setOnClickListener(new SettingsClickListener(0, this, viewHolder));
        }
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The host's context serves both for inflation and for the holder's drawable and colour
        // lookups.
        return new HeatingTimeViewHolder(this.host.getContext(), LayoutInflater.from(this.host.getContext()).inflate(R.layout.item_wochentag, parent, false));
    }
}
