/*
 * Lists the room icons for the room-creation screen and passes a tap to AdapterClickListener. The
 * constructor keeps the activity as context and loads the item list once. Each bind decodes the
 * bundled resource named by the item's fileName, with no caching. It then attaches a type 0
 * listener that stores the item in AppState and may close the chooser sheet. Unlike
 * RoomIconFileAdapter, every item is treated as a resource, even one that has a path.
 */
package app.room.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageChooserSheet;
import app.room.model.RoomImageInfo;
import app.util.HexUtils;
import app.util.AppHelper;

import java.util.ArrayList;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity;

public final class RoomIconResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final ImageChooserSheet dialog;
    public final ArrayList<RoomImageInfo> items;

    /**
     * The activity is kept as the context, so this adapter lives only as long as that screen.
     */
    public RoomIconResAdapter(RaumErstellenActivity activity, ImageChooserSheet chooser) {
        context = activity;
        dialog = chooser;

        // Loaded once at construction, from the same source RoomIconFileAdapter uses.
        items = HexUtils.loadRoomImages(activity);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        RoomIconResHolder vh = (RoomIconResHolder) holder;
        // The item's path is ignored here; only fileName is resolved to a resource id and decoded.
        vh.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), AppHelper.getResourceIdByName(context, items.get(index).fileName)));
        // Type 0 makes AdapterClickListener cast back to this class and read items and dialog.
        vh.container.setOnClickListener(new AdapterClickListener(this, index, 0));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_raum_icon, parent, false);

        return new RoomIconResHolder(v);
    }

    public static
    final class RoomIconResHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout container;
        public final AppCompatImageView iconView;

        public RoomIconResHolder(View v) {
            super(v);

            container = v.findViewById(R.id.item_raum_relative_layout);
            iconView = v.findViewById(R.id.raum_icon_item_image_view);
        }
    }
}
