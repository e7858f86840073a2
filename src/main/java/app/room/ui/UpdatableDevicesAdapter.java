/*
 * Lists devices that can be updated, one row per UpdateItem showing its name. Each row's update
 * area gets a SwUpdateClickListener holding this adapter and the row position, so the handler can
 * look the device up in devices.
 */
package app.room.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.UpdateItem;
import app.model.UserAccount;

import org.fenbevio.cometwifidatabase.R;

public final class UpdatableDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    /**
     * Starts empty and is public, so it is filled or replaced from outside; the adapter must be
     * notified afterwards for rows to appear.
     */
    public ArrayList<UpdateItem> devices;

    public UserAccount softwareInfo;

    public static final class UpdatableDeviceViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView nameView;

        public final ConstraintLayout updateLayout;

        public UpdatableDeviceViewHolder(final View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.thermostat_name_text_view);
            this.updateLayout = itemView.findViewById(R.id.thermostat_update_constraint_layout);
        }
    }

    public UpdatableDevicesAdapter(final Context context) {
        super();

        this.context = context;
        this.devices = new ArrayList<>();
        this.softwareInfo = new UserAccount();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final UpdatableDevicesAdapter.UpdatableDeviceViewHolder viewHolder = (UpdatableDevicesAdapter.UpdatableDeviceViewHolder) holder;

        viewHolder.nameView.setText(this.devices.get(position).name);
        // The position captured at bind time stays valid only until the list changes without a
        // rebind.
        viewHolder.updateLayout.setOnClickListener(new SwUpdateClickListener(this, position, 1));
    }

    @Override
    public final int getItemCount() {
        return this.devices.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the parent's context rather than the stored one.
        return new UpdatableDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_updatable_devices, parent, false));
    }
}
