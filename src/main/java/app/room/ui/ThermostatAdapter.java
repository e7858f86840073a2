/*
 * Shows the user's thermostats by name and offers a menu icon for each one that has an id. The
 * list starts empty and may be replaced, since the field is not final and every call reads the
 * current list. Binding sets the title and then either hides the menu or shows it with an
 * AdapterClickListener of type 1. Tapping that listener opens the details activity for the device
 * at that index.
 */
package app.room.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Device;

import java.util.ArrayList;

import org.fenbevio.cometwifidatabase.R;

@SuppressWarnings({"Convert2Diamond", "ConstantConditions"})
public final class ThermostatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    // Not final: the list may be replaced, and getItemCount() reads whichever list is current.
    public ArrayList<Device> thermostats;

    public ThermostatAdapter(Context context) {
        this.context = context;
        // Starts empty, so getItemCount is 0 until the list is replaced or filled.
        this.thermostats = new ArrayList<Device>();
    }

    @Override
    public final int getItemCount() {
        return thermostats.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        final ThermostatHolder vh = (ThermostatHolder) holder;
        // The name is shown for every row, including rows without an id.
        vh.titleView.setText(thermostats.get(index).name);

        // The menu is only offered for devices that have an id
        if (TextUtils.isEmpty(thermostats.get(index).id)) {
            // INVISIBLE rather than GONE keeps the row layout the same width.
            vh.menuView.setVisibility(View.INVISIBLE);
            // A recycled holder may still hold a listener bound to another row's index; it is
            // removed here.
            vh.menuView.setOnClickListener(null);
            return;
        }

        // Visibility is set again because the holder may have been hidden by an earlier bind.
        vh.menuView.setVisibility(View.VISIBLE);
        // Type 1 makes the listener cast back to this adapter and start the details activity with
        // thermostats.get(index).
        vh.menuView.setOnClickListener(new AdapterClickListener(this, index, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_mein_thermostat, parent, false);

        return new ThermostatHolder(v);
    }

    public static
    final class ThermostatHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView titleView;
        public final AppCompatImageView menuView;

        public ThermostatHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.thermostat_titel_text_view);
            menuView = v.findViewById(R.id.mein_thermostat_menu_image_view);
        }
    }
}
