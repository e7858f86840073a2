/*
 * Shows the rooms of RoomOverviewActivity as rows with a name and an icon. setRooms replaces the
 * list and turns an empty one into a single placeholder row. Binding checks whether the first
 * entry is that placeholder. If so, the row gets the add icon and an IndexedClickListener.
 * Otherwise each row opens through AdapterClickListener on a click and in the room editor on a
 * long click.
 */
package app.room.ui;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.listener.IndexedClickListener;
import androidx.core.content.res.ResourcesCompat;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;

/** Adapter für die Raumübersicht. */
public final class RoomOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final RoomOverviewActivity activity;

    /**
     * Starts empty from the constructor; setRooms replaces it with the caller's list object rather
     * than copying it.
     */
    public ArrayList<app.model.GroupEntry> rooms;

    public final app.mqtt.MqttManager mqttManager;

    public static final class RoomOverviewViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout itemLayout;

        public final TextView nameView;

        public final AppCompatImageView iconView;

        public RoomOverviewViewHolder(final View itemView) {
            super(itemView);

            this.itemLayout = itemView.findViewById(R.id.raum_ansicht_relative_layout);
            this.nameView = itemView.findViewById(R.id.raumname_card_view_text_view);
            this.iconView = itemView.findViewById(R.id.raum_icon_circle_image_view);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RoomOverviewAdapter.RoomOverviewViewHolder viewHolder = (RoomOverviewAdapter.RoomOverviewViewHolder) holder;
        viewHolder.nameView.setText(this.rooms.get(position).name);

        // Checks entry 0, not the bound position; when setRooms has added the placeholder, it is
        // the only entry, so this branch then covers the single row.
        if (TextUtils.equals(this.rooms.get(0).name, this.activity.getResources().getString(R.string.neues_geraet_einlernen))) {
            final Resources resources = this.activity.getResources();
            viewHolder.iconView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.add_24, null));

            viewHolder.itemLayout.setOnClickListener(new IndexedClickListener(11, this));
            // Cleared so a recycled holder that showed a room does not keep its editor handler on
            // the placeholder row.
            viewHolder.itemLayout.setOnLongClickListener(null);
        }
        else {
            // The room's iconName is resolved as a resource name and decoded into a bitmap on
            // every bind.
            viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(this.activity.getResources(), app.util.AppHelper.getResourceIdByName(this.activity, this.rooms.get(position).iconName)));

            viewHolder.itemLayout.setOnClickListener(new AdapterClickListener(this, position, 2));
            // Both listeners capture the bind position, which the click and edit actions later use
            // to index rooms.
            viewHolder.itemLayout.setOnLongClickListener(new RoomLongClickListener(this, position));
        }
    }

    @Override
    public final int getItemCount() {
        return this.rooms.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RoomOverviewViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_room_overview, parent, false));
    }

    public final void setRooms(final ArrayList<app.model.GroupEntry> rooms) {
        this.rooms.clear();
        this.rooms = rooms;

        // An empty list becomes a single placeholder entry with role "10", so the view still
        // has one row.
        if (rooms.size() == 0) {
            final app.model.GroupEntry placeholder = new app.model.GroupEntry();

            placeholder.name = this.activity.getResources().getString(R.string.neues_geraet_einlernen);
            placeholder.role = "10";

            this.rooms.add(placeholder);
        }

        // A full refresh, because the whole list object may have changed length and content.
        notifyDataSetChanged();
    }
    public RoomOverviewAdapter(final RoomOverviewActivity activity) {
        super();

        this.activity = activity;
        this.rooms = new ArrayList<>();
        // Fetched once from the manager's shared instance when the adapter is built.
        this.mqttManager = app.mqtt.MqttManager.getInstance();
    }
}
