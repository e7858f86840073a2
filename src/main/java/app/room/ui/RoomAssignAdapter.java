/*
 * Lists rooms for assignment. The first row opens room creation, and every other row has a
 * checkbox for choosing one room. The constructor copies the store's rooms, drops a lone
 * placeholder entry and inserts the creation row at index 0, so list indices equal adapter
 * positions. The inner click listener keeps selectedIndex and the shared AppState's roomName in
 * step and rebinds all rows. Tapping the selected room again clears the choice back to 0.
 */
package app.room.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.fenbevio.cometwifidatabase.R;

/** Adapter für die Raumzuweisung; Position 0 legt einen neuen Raum an. */
public final class RoomAssignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    public final app.settings.AppState appState;

    public final ArrayList<app.model.GroupEntry> rooms;

    /**
     * Position of the checked room; 0 means none, because row 0 is the creation row and hides its
     * checkbox.
     */
    public int selectedIndex = 0;

    public static final class RoomAssignViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout itemLayout;

        public final TextView nameView;

        public final ImageView iconView;

        public final CheckBox checkBox;

        public RoomAssignViewHolder(final View itemView) {
            super(itemView);

            this.itemLayout = itemView.findViewById(R.id.raum_ansicht_relative_layout);
            this.nameView = itemView.findViewById(R.id.raumname_card_view_text_view);
            this.iconView = itemView.findViewById(R.id.raum_icon_circle_image_view);
            this.checkBox = itemView.findViewById(R.id.raum_auswahl_check_box);
        }
    }

    public RoomAssignAdapter(final Context context) {
        super();

        this.context = context;
        this.appState = app.settings.AppState.getInstance();
        // A copy of the store's list, so the removal and insertion below leave the shared list
        // as it is.
        this.rooms = new ArrayList<>(app.settings.AppDataStore.getInstance().rooms);

        // A single entry carrying the new-device placeholder name counts as no rooms, so it is not
        // offered for assignment.
        if (this.rooms.size() == 1 && TextUtils.equals(this.rooms.get(0).name, context.getResources().getString(R.string.neues_geraet_einlernen))) {
            this.rooms.remove(0);
        }

        final app.model.GroupEntry createEntry = new app.model.GroupEntry();

        createEntry.name = context.getResources().getString(R.string.neu);
        // At index 0 the creation row shifts every real room to position 1 or later, so the
        // listener's position 0 branch always means create.
        this.rooms.add(0, createEntry);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RoomAssignAdapter.RoomAssignViewHolder viewHolder = (RoomAssignAdapter.RoomAssignViewHolder) holder;
        viewHolder.nameView.setText(this.rooms.get(position).name);

        if (position == 0) {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.iconView.setImageDrawable(this.context.getDrawable(R.drawable.add_12));
        }
        else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The room's iconName is resolved as a resource name and decoded into a bitmap on
            // every bind.
            viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), app.util.AppHelper.getResourceIdByName(this.context, this.rooms.get(position).iconName)));
        }

        // Each bind sets a new listener holding the current position; the full rebind after each
        // selection keeps these positions up to date.
        viewHolder.itemLayout.setOnClickListener(new RoomAssignAdapter.RoomAssignClickListener(position));
        viewHolder.checkBox.setChecked(position == this.selectedIndex);
    }

    @Override
    public final int getItemCount() {
        return this.rooms.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RoomAssignViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_raum_zuweisung, parent, false));
    }

    public final class RoomAssignClickListener implements View.OnClickListener {

        public final int position;

        public RoomAssignClickListener(final int position) {
            super();

            this.position = position;
        }

        @Override
        public final void onClick(final View view) {

            if (this.position == 0) {
                // Creating a room needs a device name in AppState first; without one, only the
                // thermostat_benennen message is shown as a long toast.
                if (!TextUtils.isEmpty(appState.deviceName)) {
                    context.startActivity(new Intent(context, org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity.class));
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.thermostat_benennen), Toast.LENGTH_LONG).show();
                }
            }
            else {
                // Example: with room 2 checked, tapping room 3 checks it and stores its name;
                // tapping room 3 again resets selectedIndex to 0 and roomName to empty.
                if (selectedIndex != this.position) {
                    selectedIndex = this.position;
                    appState.roomName = rooms.get(this.position).name;
                }
                else {
                    selectedIndex = 0;
                    appState.roomName = "";
                }

                // A full rebind is needed because both the old and the new checked row change.
                notifyDataSetChanged();
            }
        }
    }
}
