/*
 * Bottom sheet that lists room icons in a one-column grid from RoomIconFileAdapter. The adapter is
 * given this sheet, and the RoomImageFragment is kept as callback after setup.
 */
package app.dialog;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.RoomImageFragment;
import app.room.ui.RoomIconFileAdapter;

import org.fenbevio.cometwifidatabase.R;

public final class ImageChooserSheetForContext extends com.google.android.material.bottomsheet.BottomSheetDialog {
    public boolean dirty = false;
    public final RoomImageFragment callback;

    public ImageChooserSheetForContext(Context context, RoomImageFragment roomImageFragment) {
        super(context);
        setContentView(R.layout.item_image_auswahl);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.image_view_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setAdapter(new RoomIconFileAdapter(context, this));
        // The adapter is built before this assignment, so if its constructor reads callback from
        // the sheet, it gets null.
        this.callback = roomImageFragment;
    }
}
