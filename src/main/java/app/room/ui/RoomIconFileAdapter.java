/*
 * Lists room icon images for a context-based chooser sheet and turns a tap into a profile icon
 * choice. The image list is loaded once in the constructor; each bind decodes one image, either
 * from a bundled resource named by the item's fileName or from the file at path/fileName in
 * storage. Decoding happens on every bind, with no caching, so scrolling back decodes again. A
 * failed load leaves the row blank instead of throwing. Each bind attaches a SwUpdateClickListener
 * of type 0 carrying the row index, and that listener reads items and dialog from this adapter.
 */
package app.room.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageChooserSheetForContext;
import app.room.model.RoomImageInfo;
import app.util.HexUtils;
import app.util.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.fenbevio.cometwifidatabase.R;

public final class RoomIconFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources and inflation; it is also the context the image list was loaded from.
     */
    public final Context context;
    /**
     * Read by SwUpdateClickListener to check its dirty flag and close it.
     */
    public final ImageChooserSheetForContext dialog;
    public final ArrayList<RoomImageInfo> items;

    public RoomIconFileAdapter(Context ctx, ImageChooserSheetForContext chooser) {
        context = ctx;
        dialog = chooser;

        // Loaded once; images added later do not appear until a new adapter is built.
        items = HexUtils.loadRoomImages(ctx);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int idx) {
        final RoomIconFileHolder vh = (RoomIconFileHolder) holder;

        final ImageView iconView = vh.iconView;
        final RoomImageInfo item = items.get(idx);

        // Without a path the image is a bundled resource, otherwise a file in app storage
        Bitmap bitmap;
        if (TextUtils.isEmpty(item.path)) {
            // An empty path, null or "", selects the bundled resource whose name is fileName.
            bitmap = BitmapFactory.decodeResource(context.getResources(), AppHelper.getResourceIdByName(context, item.fileName));
        } else {
            final String path = item.path;
            final String fileName = item.fileName;
            // Logged at error level on every file-based bind, even when loading succeeds.
            Log.e("SpeicherLadeBitmap", "yy ladeBitmapVonInternemSpeicher() param_path: " + path + " param_fileName: " + fileName);
            try {
                try {
                    // Here path is known to be non-empty, so this check only turns an empty
                    // fileName into a null bitmap.
                    if (!path.equals("") && !fileName.equals("")) {
                        final File file = new File(path, fileName);
                        final FileInputStream stream = new FileInputStream(file);
                        bitmap = BitmapFactory.decodeStream(stream);
                        // The stream is closed after decoding; if the file does not exist, the
                        // constructor throws first and nothing is opened.
                        stream.close();
                    } else {
                        bitmap = null;
                    }
                } catch (IOException ex) {
                    Log.e("SpeicherLadeBitmap",
                            "yy ladeBitmapVonInternemSpeicher() FileNotFoundException: " + ex.getMessage());
                    ex.printStackTrace();
                    bitmap = null;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                Log.e("SpeicherLadeBitmap", "yy ladeBitmapVonInternemSpeicher() OutOfMemoryError: " + ex.getMessage());
                bitmap = null;
            }
        }

        // A null bitmap clears the image, so a recycled row does not keep an earlier row's icon.
        iconView.setImageBitmap(bitmap);
        // Padding is in raw pixels, 25 on every side, and is not scaled by screen density.
        vh.iconView.setPadding(25, 25, 25, 25);
        // Type 0 makes the listener treat this adapter as a RoomIconFileAdapter; idx is the
        // position at bind time.
        vh.container.setOnClickListener(new SwUpdateClickListener(this, idx, 0));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_raum_icon, parent, false);

        return new RoomIconFileHolder(v);
    }

    public static
    final class RoomIconFileHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout container;
        public final ImageView iconView;

        public RoomIconFileHolder(View v) {
            super(v);

            container = v.findViewById(R.id.item_raum_relative_layout);
            iconView = v.findViewById(R.id.raum_icon_item_image_view);
        }
    }
}
