package app.dialog;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.room.ui.RoomIconResAdapter;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity;

/**
 * Bottom sheet for RaumErstellenActivity that lists room icons in a one-column grid from
 * RoomIconResAdapter. The adapter is given this sheet, and the owner activity is kept in a field
 * once setup is done.
 */
public final class ImageChooserSheet extends com.google.android.material.bottomsheet.BottomSheetDialog {
    /**
     * Starts false and is not changed in this class.
     */
    public boolean dirty = false;
    public final RaumErstellenActivity owner;

    /**
     * The first activity supplies the context for the sheet, the layout manager and the adapter.
     * The second is only stored as owner.
     */
    public ImageChooserSheet(RaumErstellenActivity raumErstellenActivity, RaumErstellenActivity owner) {
        super(raumErstellenActivity);
        setContentView(R.layout.item_image_auswahl);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.image_view_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(raumErstellenActivity, 1));
        recyclerView.setAdapter(new RoomIconResAdapter(raumErstellenActivity, this));
        // The adapter is created before this assignment, so if its constructor reads owner from
        // the sheet, it sees null.
        this.owner = owner;
    }
}
